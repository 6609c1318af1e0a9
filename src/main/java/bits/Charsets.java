/*
 * Loads the charsets once, when the class is initialized, into two static fields.
 */
package bits;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Holds the platform default charset and Shift_JIS, when the platform supports it.
 *
 */
public abstract class Charsets {

    public static final Charset defaultCharset;
    public static final Charset shiftJis;
    static {
        defaultCharset = Charset.defaultCharset();

        Charset tmp;
        // shiftJis holds the charset found under the name "SJIS", or null when the runtime lacks
        // it, so readers must check for null. defaultCharset is the platform default.
        try {
            tmp = Charset.forName("SJIS");
        } catch (UnsupportedCharsetException e) {
            tmp = null;
        }
        shiftJis = tmp;
        try {
            Charset.forName("GB2312");
        } catch (UnsupportedCharsetException e) {
        }
        tmp = null;
        try {
            tmp = Charset.forName("EUC_JP");
        } catch (UnsupportedCharsetException e) {
            tmp = null;
        }

        if ((shiftJis == null || !shiftJis.equals(defaultCharset)) && tmp != null) {
            tmp.equals(defaultCharset);
        }
    }

}
