/*
 * Stand-in helper (no real counterpart): the byte layout of the game socket, as the client's
 * app/res/GameUtil reads and writes it — int32/int16 little-endian, strings as fixed-width
 * UTF-16LE fields that end at the first 0x0000 char. Kept here so the stand-ins do not depend on
 * src/main/java and can run before the client builds.
 */
package standin;

final class Wire {

    private Wire() {
    }

    static int getInt(byte[] b, int off) {
        if (b == null || off < 0 || off + 4 > b.length) {
            return 0;
        }
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /** Reads a fixed field of len bytes (len/2 chars); stops at the first 0 char or the buffer end. */
    static String getStr(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < len && off + i + 1 < b.length; i += 2) {
            char c = (char) ((b[off + i] & 0xff) | ((b[off + i + 1] & 0xff) << 8));
            if (c == 0) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Writes s into a fixed field of len bytes, cut to len/2 chars; the rest stays zero. */
    static void putStr(byte[] b, int off, int len, String s) {
        if (s == null) {
            return;
        }
        int n = Math.min(s.length(), len / 2);
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            b[off + 2 * i] = (byte) c;
            b[off + 2 * i + 1] = (byte) (c >> 8);
        }
    }

    /** A zeroed payload of the given length with the module id at 0 and the command at 12. */
    static byte[] payload(int module, int command, int length) {
        byte[] p = new byte[length];
        putInt(p, 0, module);
        putInt(p, 12, command);
        return p;
    }

    /** Rounds n up to a multiple of 4 (every length the client uses is one). */
    static int pad4(int n) {
        return (n + 3) & ~3;
    }

    /** The frame around a payload: int32 word0 = 0, int32 length, then the payload. */
    static byte[] frame(byte[] payload) {
        byte[] f = new byte[8 + payload.length];
        putInt(f, 0, 0);
        putInt(f, 4, payload.length);
        System.arraycopy(payload, 0, f, 8, payload.length);
        return f;
    }
}
