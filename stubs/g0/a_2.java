// Stand-in for an unidentified minified library (the step the NFC-e layout applies to the QR-code text
// before the DASCOM bitmap is drawn). What the library does is unknown; this stand-in only carries the
// value it is given.
package g0;

public class a_2<T> {

    final T value;

    public a_2(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
