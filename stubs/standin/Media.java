/*
 * Stand-in for the media files the game's hosts serve: the song files behind the download links
 * (a small valid Standard MIDI File, "MThd" first, as net2/HttpRequest.downloadFile demands) and
 * the PNG images inside the game server's replies (the shop icon sheet of reply 2307, the avatar
 * part image of reply 2306). Everything is generated in code; nothing is read from disk.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    private Media() {
    }

    /** A format-0 MIDI file: tempo, one instrument and a short tune whose notes follow the seed. */
    static byte[] midi(int seed) {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // tempo 500000 us per quarter note
        track.write(0);
        write(track, new int[] {0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20});
        // program change on channel 0
        track.write(0);
        write(track, new int[] {0xC0, Math.abs(seed) % 8});
        int[] scale = {0, 2, 4, 5, 7, 9, 11, 12};
        int x = Math.abs(seed) * 7 + 3;
        for (int i = 0; i < 32; i++) {
            x = (x * 1103515245 + 12345) & 0x7fffffff;
            int note = 60 + scale[(x >> 8) % scale.length];
            track.write(0);
            write(track, new int[] {0x90, note, 0x60});
            writeVarLen(track, 48);
            write(track, new int[] {0x80, note, 0x00});
        }
        track.write(0);
        write(track, new int[] {0xFF, 0x2F, 0x00});
        byte[] t = track.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('M');
        out.write('T');
        out.write('h');
        out.write('d');
        write(out, new int[] {0, 0, 0, 6, 0, 0, 0, 1, 0, 96});
        out.write('M');
        out.write('T');
        out.write('r');
        out.write('k');
        writeBE32(out, t.length);
        out.write(t, 0, t.length);
        return out.toByteArray();
    }

    /** A w x h RGBA PNG split into 22x22 tiles of different colours (the shop's icon size). */
    static byte[] tiles(int w, int h, int seed) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int tile = (x / 22) + 7 * (y / 22) + seed;
                boolean border = x % 22 == 0 || y % 22 == 0 || x % 22 == 21 || y % 22 == 21;
                int r = 80 + (tile * 53) % 170;
                int g = 80 + (tile * 97) % 170;
                int b = 80 + (tile * 31) % 170;
                argb[y * w + x] = border ? 0xFF303030 : (0xFF000000 | (r << 16) | (g << 8) | b);
            }
        }
        return png(w, h, argb);
    }

    static byte[] png(int w, int h, int[] argb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                raw.write((p >> 16) & 0xff);
                raw.write((p >> 8) & 0xff);
                raw.write(p & 0xff);
                raw.write((p >>> 24) & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int guard = 0; guard < 10000 && !d.finished(); guard++) {
            int n = d.deflate(buf);
            z.write(buf, 0, n);
        }
        d.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, new int[] {0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeBE32(ihdr, w);
        writeBE32(ihdr, h);
        write(ihdr, new int[] {8, 6, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeBE32(out, data.length);
        byte[] t = new byte[4];
        for (int i = 0; i < 4; i++) {
            t[i] = (byte) type.charAt(i);
        }
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeBE32(out, (int) crc.getValue());
    }

    private static void write(ByteArrayOutputStream out, int[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            out.write(bytes[i]);
        }
    }

    private static void writeBE32(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }

    private static void writeVarLen(ByteArrayOutputStream out, int v) {
        if (v >= 0x80) {
            out.write(0x80 | ((v >> 7) & 0x7f));
        }
        out.write(v & 0x7f);
    }
}
