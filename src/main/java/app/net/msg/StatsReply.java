/*
 * Decodes a fixed 36-byte reply into five consecutive ints starting at 16: level, exp, gold, rank
 * and power. The class only receives; serialize returns -1 and writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class StatsReply extends RequestPacket
{
  public int level;
  public int exp;
  public int gold;
  public int rank;
  public int power;

  public StatsReply()
  {
    this.command = 702;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 36)) {
      return false;
    }
    this.level = GameUtil.readInt(buf, 16);
    this.exp = GameUtil.readInt(buf, 20);
    this.gold = GameUtil.readInt(buf, 24);
    this.rank = GameUtil.readInt(buf, 28);
    this.power = GameUtil.readInt(buf, 32);
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return -1;
  }
}
