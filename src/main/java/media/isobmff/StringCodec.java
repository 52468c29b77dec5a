package media.isobmff;

import java.nio.charset.Charset;

/** Text in box data: UTF-8, cut at the first NUL. */
final class StringCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StringCodec() {
    }

    static String decode(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, UTF8);
    }
}
