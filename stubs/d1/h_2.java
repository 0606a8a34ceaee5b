// Stand-in for the bundled XML library's content list under its minified name (a renamed copy of
// JDOM2's org.jdom2.ContentList, with its FilterList as c_2): the same live lists as
// xmldom.NodeLists.
package d1;

import xmldom.NodeLists;

public class h_2 extends NodeLists.ContentList {

    h_2(NodeLists.ContentList same) {
        super(same);
    }

    /** A live list of child elements. */
    public static class c_2<E> extends NodeLists.ElementList<E> {

        c_2(NodeLists.NodeList<?> same) {
            super(same);
        }
    }
}
