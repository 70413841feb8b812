/*
 * Decodes a fixed 20-byte reply holding the level int at 16. A null or mismatched buffer returns
 * false and leaves level unchanged.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class LevelReply extends ClientPacket
{
  public int level;

  public LevelReply()
  {
    this.command = 1284;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 20))
    {
      flag = true;
      this.level = GameUtil.readInt(buf, 16);
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
