/*
 * Decodes the 688-byte quest list reply, command 672: up to five 132-byte quest records from 16,
 * then min id, max id and count at 676, 680 and 684. parse checks the trailer before it allocates
 * parallel arrays. It fills one slot of each array per quest.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 任务列表响应（固定688字节）
 * 末尾为ID范围和条目数
 */
public final class QuestList extends RequestPacket {

    private int count;
    private int minId;
    private int maxId;
    private int[] questIds;
    private String[] questNames;
    private int[] questTypes;
    private int[] targets;
    private int[] progress;
    private int[] rewardGold;
    private int[] rewardExp;
    private int[] rewardItems;
    private int[] statuses;
    private int[] steps;
    private String[] descriptions;
    private int[] timeLimits;
    private String[] icons;
    private String[] extras;
    private int[] orders;

    public QuestList() {
        command = 672;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 688) {
            return false;
        }

        int offset = 16;
        minId = GameUtil.readInt(data, offset + 660);
        maxId = GameUtil.readInt(data, offset + 664);
        count = GameUtil.readInt(data, offset + 668);

        // 660 / 132 = 5 records fit in 16..675. Both ids must be zero or more, with min not above
        // max, so min 3 with max 2 fails.
        if (count < 0 || count > 660 / 132 || minId < 0 || maxId < 0 || minId > maxId) {
            return false;
        }

        // A count of 0 returns before allocation, so the arrays keep values from an earlier parse
        // or stay null.
        if (count == 0) {
            return true;
        }

        if (count > 0) {
            questIds = new int[count];
            questNames = new String[count];
            questTypes = new int[count];
            targets = new int[count];
            progress = new int[count];
            rewardGold = new int[count];
            rewardExp = new int[count];
            rewardItems = new int[count];
            statuses = new int[count];
            steps = new int[count];
            descriptions = new String[count];
            timeLimits = new int[count];
            icons = new String[count];
            extras = new String[count];
            orders = new int[count];

            offset = 16;
            // Each record holds id 4, name 16, seven ints 28, steps 4, description 32, time limit
            // 4, icon 8, extra 32 and order 4, 132 bytes in all. Record 1 starts at 148.
            for (int i = 0; i < count; i++) {
                questIds[i] = GameUtil.readInt(data, offset);
                questNames[i] = GameUtil.bytesToString(data, offset + 4, 16);
                offset += 4 + 16;
                // The seven ints are read at fixed steps from the current offset, which then moves
                // by 28 at once.
                questTypes[i] = GameUtil.readInt(data, offset);
                targets[i] = GameUtil.readInt(data, offset + 4);
                progress[i] = GameUtil.readInt(data, offset + 8);
                rewardGold[i] = GameUtil.readInt(data, offset + 12);
                rewardExp[i] = GameUtil.readInt(data, offset + 16);
                rewardItems[i] = GameUtil.readInt(data, offset + 20);
                statuses[i] = GameUtil.readInt(data, offset + 24);
                offset += 4 * 7;
                steps[i] = GameUtil.readInt(data, offset);
                offset += 4;
                descriptions[i] = GameUtil.bytesToString(data, offset, 32);
                offset += 32;
                timeLimits[i] = GameUtil.readInt(data, offset);
                offset += 4;
                icons[i] = GameUtil.bytesToString(data, offset, 8);
                offset += 8;
                extras[i] = GameUtil.bytesToString(data, offset, 32);
                offset += 32;
                orders[i] = GameUtil.readInt(data, offset);
                offset += 4;
            }
        }
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
