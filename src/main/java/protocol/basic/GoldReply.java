/*
 * Decodes a fixed 20-byte reply holding one int, the gold value, at offset 16. Other lengths or a
 * null buffer return false and leave gold unchanged.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class GoldReply extends ClientPacket
{
  public int gold;

  public GoldReply()
  {
    this.command = 1300;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 20))
    {
      flag = true;
      this.gold = GameUtil.readInt(buf, 16);
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
