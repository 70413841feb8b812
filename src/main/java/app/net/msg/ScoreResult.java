/*
 * Reads the 60-byte reply for command 559. Only the score at 24 is read, and bytes 16..23 and
 * 28..59 are skipped. Any other length fails.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 积分结果（固定60字节）
 */
public final class ScoreResult extends RequestPacket {

    public int score;

    public ScoreResult() {
        command = 559;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 60) {
            return false;
        }
        score = GameUtil.readInt(data, 24);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
