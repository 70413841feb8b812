/*
 * Decodes the 336-byte profile reply, command 521, and rejects any other length. It reads fixed
 * fields from 16 in order: seven ints, a 32-byte nickname and three more ints, ending at 88. Two
 * 124-byte slot records follow, filling 88..335 exactly. Each slot record holds seven ints and six
 * 16-byte strings. The two-entry slot arrays are created with the object and overwritten by each
 * parse.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 玩家档案响应（固定336字节）
 * 基础字段之后为2个槽位的数据
 */
public final class PlayerProfile extends RequestPacket {

    public int serverId;
    public int userId2;
    public int level;
    public int gold;
    public int gems;
    public int energy;
    public int exp;
    public String nickname;
    public int vipLevel;
    public int rank;
    public int flags;

    // 2个槽位数据
    public int[] slotIds = new int[2];
    public String[] slotNames = new String[2];
    public String[] slotDescs = new String[2];
    private String[] slotTags = new String[2];
    public int[] slotCounts = new int[2];
    private String[] slotSounds = new String[2];
    public int[] slotStars = new int[2];
    public int[] slotValues = new int[2];
    public int[] slotLevels = new int[2];
    private String[] slotIcons = new String[2];
    public int[] slotTypes = new int[2];
    private String[] slotModels = new String[2];
    public int[] slotExtras = new int[2];

    public PlayerProfile() {
        command = 521;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 336) {
            return false;
        }
        // offset moves forward after each read, so a field's position is 16 plus the sizes of all
        // fields read before it.
        int offset = 16;
        // 基础字段
        serverId = GameUtil.readInt(data, offset);
        offset += 4;
        userId2 = GameUtil.readInt(data, offset);
        offset += 4;
        level = GameUtil.readInt(data, offset);
        offset += 4;
        gold = GameUtil.readInt(data, offset);
        offset += 4;
        gems = GameUtil.readInt(data, offset);
        offset += 4;
        energy = GameUtil.readInt(data, offset);
        offset += 4;
        exp = GameUtil.readInt(data, offset);
        offset += 4;
        // The nickname spans 44..75, after seven 4-byte ints.
        nickname = GameUtil.bytesToString(data, offset, 32);
        offset += 32;
        vipLevel = GameUtil.readInt(data, offset);
        offset += 4;
        rank = GameUtil.readInt(data, offset);
        offset += 4;
        flags = GameUtil.readInt(data, offset);
        offset += 4;

        // 2个槽位循环读取
        for (int i = 0; i < 2; i++) {
            slotIds[i] = GameUtil.readInt(data, offset);
            offset += 4;
            slotNames[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            slotDescs[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            slotLevels[i] = GameUtil.readInt(data, offset);
            offset += 4;
            slotIcons[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            slotCounts[i] = GameUtil.readInt(data, offset);
            offset += 4;
            slotTags[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            slotStars[i] = GameUtil.readInt(data, offset);
            offset += 4;
            slotSounds[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            slotTypes[i] = GameUtil.readInt(data, offset);
            offset += 4;
            slotModels[i] = GameUtil.bytesToString(data, offset, 16);
            offset += 16;
            slotValues[i] = GameUtil.readInt(data, offset);
            offset += 4;
            slotExtras[i] = GameUtil.readInt(data, offset);
            offset += 4;
        }
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
