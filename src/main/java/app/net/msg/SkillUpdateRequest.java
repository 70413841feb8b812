/*
 * Builds the 108-byte skill message, command 679. It writes five records of id, level and cooldown
 * from 16 to 75, then up to 32 bytes of text from 76. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 技能更新请求
 * 发送5组技能数据（每组3个整数），之后附加最多32字节字符串
 */
public final class SkillUpdateRequest extends RequestPacket {

    private int[] skillIds = new int[5];
    private int[] skillLevels = new int[5];
    private int[] skillCooldowns = new int[5];
    private byte[] extra;

    public SkillUpdateRequest() {
        command = 679;
    }

    public final void setSkills(int[] ids, int[][] pairs, String extraStr) {
        // ids may hold at most five entries. pairs needs at least as many rows as ids, each with
        // two values. Slots beyond ids keep earlier values, or zero.
        for (int i = 0; i < ids.length; i++) {
            skillIds[i] = ids[i];
            skillLevels[i] = pairs[i][0];
            skillCooldowns[i] = pairs[i][1];
        }
        this.extra = GameUtil.toBytes(extraStr);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        int offset = 16;
        for (int i = 0; i < skillIds.length; i++) {
            GameUtil.writeInt(skillIds[i], data, offset);
            GameUtil.writeInt(skillLevels[i], data, offset + 4);
            GameUtil.writeInt(skillCooldowns[i], data, offset + 8);
            offset += 12;
        }
        // offset is 16 + 5 * 12 = 76 here. Capping at 32 keeps the text within 76..107, which
        // matches the returned 108.
        System.arraycopy(extra, 0, data, offset, extra.length > 32 ? 32 : extra.length);
        return 108;
    }
}
