// Stand-in for the bundled XML library's writer under its minified name (a renamed copy of JDOM2's
// org.jdom2.output.XMLOutputter); a_5 holds its settings and JDOM2 writes.
package i1;

import d1.k_2;

import xmldom.JdomAdapter;

public class d_2 {

    public b_2 a_5 = new b_2();

    public d_2() {
    }

    /** The document as a string. */
    public String a(k_2 document) {
        return JdomAdapter.output(a_5.jdom(), document);
    }
}
