/*
 * Decodes the 1192-byte mail page reply, command 656: a result at 16, up to ten 116-byte records
 * from 20, then total, page number and page size at 1180, 1184 and 1188. parse checks the length
 * and the trailer before it allocates parallel arrays sized to the total. It then fills one slot
 * of each array per record.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 邮件列表响应
 */
public final class MailList extends RequestPacket {

    public int result;
    public int mailTotal;
    public int pageNo;
    public int pageSize;
    public int[] mailIds;
    public String[] senders;
    public String[] subjects;
    public int[] mailTypes;
    public int[] sendTimes;
    private String[] bodies;
    public int[] readFlags;
    public int[] attachments;

    public MailList() {
        command = 656;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 1192) {
            return false;
        }

        result = GameUtil.readInt(data, 16);
        mailTotal = GameUtil.readInt(data, 16 + 1164);
        pageNo = GameUtil.readInt(data, 16 + 1168);
        pageSize = GameUtil.readInt(data, 16 + 1172);

        // 1160 / 116 = 10 records fit between 20 and 1180. A negative total or page size fails,
        // and a total of 0 gives empty arrays.
        if (mailTotal < 0 || mailTotal > 1160 / 116 || pageSize < 0) {
            return false;
        }

        mailIds = new int[mailTotal];
        senders = new String[mailTotal];
        subjects = new String[mailTotal];
        mailTypes = new int[mailTotal];
        sendTimes = new int[mailTotal];
        bodies = new String[mailTotal];
        readFlags = new int[mailTotal];
        attachments = new int[mailTotal];

        // Records start at 20, after the result. Each holds id 4, sender 16, subject 64, type 4,
        // time 4, body 16, read flag 4 and attachment 4, 116 bytes in all, so record 1 starts at
        // 136.
        int offset = 20;
        for (int i = 0; i < mailTotal; i++) {
            mailIds[i] = GameUtil.readInt(data, offset);
            offset += 4;
            senders[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            subjects[i] = GameUtil.bytesToString(data, offset, 64);
            offset += 64;
            mailTypes[i] = GameUtil.readInt(data, offset);
            offset += 4;
            sendTimes[i] = GameUtil.readInt(data, offset);
            offset += 4;
            bodies[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            readFlags[i] = GameUtil.readInt(data, offset);
            offset += 4;
            attachments[i] = GameUtil.readInt(data, offset);
            offset += 4;
        }
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
