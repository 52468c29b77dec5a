/*
 * Static helpers that read values from an ISO base media file format ByteBuffer, each advancing
 * the buffer's position by the bytes consumed. Multi-byte values are big-endian, with readUInt32
 * and readUInt64 following the buffer's byte order, which is big-endian by default. They cover
 * four-character codes, unsigned 8-, 16-, 24-, 32- and 64-bit integers, three fixed-point formats,
 * packed language codes and strings of a given length. A buffer with too few remaining bytes makes
 * ByteBuffer throw BufferUnderflowException.
 */
package media.isobmff;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class BoxDataReader {
    
    public static String readString4(ByteBuffer data) {
        byte[] buf = new byte[4];
        data.get(buf);
        try {
            // ISO-8859-1 maps every byte to one char, so any four bytes decode without loss; the
            // charset is always present, so the catch does not fire in practice.
            return new String(buf, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static double readFixed230(ByteBuffer data) {
        int n = 0;
        byte[] buf = new byte[4];
        data.get(buf);
        // The four bytes form a signed 32-bit int, and dividing by 2^30 reads it as 2.30 fixed
        // point: 0x40000000 gives 1.0 and 0xC0000000 gives -1.0.
        n = n | (((int) buf[0] << 24) & 0xFF000000);
        n = n | (((int) buf[1] << 16) & 0x00FF0000);
        n = n | (((int) buf[2] << 8) & 0x0000FF00);
        n = n | ((int) buf[3] & 0x000000FF);
        double d = n;
        return (d / 0x40000000);
    }

    public static double readFixed1616(ByteBuffer data) {
        int n = 0;
        byte[] buf = new byte[4];
        data.get(buf);
        n = n | (((int) buf[0] << 24) & 0xFF000000);
        n = n | (((int) buf[1] << 16) & 0x00FF0000);
        n = n | (((int) buf[2] << 8) & 0x0000FF00);
        n = n | ((int) buf[3] & 0x000000FF);
        double d = n;
        // 16.16 fixed point: 0x00018000 gives 1.5.
        return (d / 0x10000);
    }

    public static float readFixed88(ByteBuffer data) {
        short s = 0;
        byte[] buf = new byte[2];
        data.get(buf);
        // The mask keeps the sign-extended high byte, so the value is signed 8.8 fixed point:
        // 0x0180 gives 1.5 and 0xFF80 gives -0.5.
        s = (short) (s | (((int) buf[0] << 8) & 0xFFFFFF00));
        s = (short) (s | ((int) buf[1] & 0x000000FF));
        float d = s;
        return (d / 0x100);
    }

    public static String readLanguage(ByteBuffer data) {
        String result = "";
        int uint = readUInt16(data);

        for (int i = 0; i < 3; i++) {
            // Multiplication binds before the shift and & comes last, so i = 0, 1 and 2 take bits
            // 14–10, 9–5 and 4–0. Adding 0x60 turns a field value of 1 into 'a', and bit 15 is
            // ignored.
            char acc = (char) (uint >> (2 - (i)) * 5 & 0x1f);
            char ch = (char) (acc + 0x60);
            result += ch;
        }
        return result;
    }

    public static String readString(ByteBuffer data, int charNumber) {
        byte[] buf = new byte[charNumber];
        data.get(buf);
        return StringCodec.decode(buf);
    }

    public static int readUInt16(ByteBuffer data) {
        int Ret = 0;
        Ret += toUnsigned(data.get()) << 8;
        Ret += toUnsigned(data.get());
        return Ret;
    }

    public static int readUInt24(ByteBuffer data) {
        int Ret = 0;
        // The first two bytes form the high 16 bits, so bytes 01 02 03 give 0x010203.
        Ret += readUInt16(data) << 8;
        Ret += toUnsigned(data.get());
        return Ret;
    }

    /**
     * Reads an unsigned 32-bit integer.
     *
     * @param data source bytebuffer
     * @return the value as a non-negative long
     */
    public static long readUInt32(ByteBuffer data) {
        long Ret = data.getInt();
        if (Ret < 0) {
            // getInt yields a negative number for values at or above 2^31, and adding 2^32
            // restores them, so 0xFFFFFFFF reads 4294967295.
            Ret += 0x100000000L;
        }
        return Ret;
    }

    public static long readUInt64(ByteBuffer data) {
        long Ret = 0;
        Ret += readUInt32(data) << 32;
        // A high word of 2^31 or more shifts into the sign bit, so only values below 2^63 are
        // accepted.
        if (Ret < 0) {
            throw new RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }
        Ret += readUInt32(data);
        return Ret;
    }

    public static int readUInt8(ByteBuffer data) {
        return toUnsigned(data.get());
    }

    public static int toUnsigned(byte b) {
        int i = b;
        if (i < 0) {
            // The same correction for one byte: -1 becomes 255.
            i += 0x100;
        }
        return i;
    }
}
