/*
 * Checks for a fixed 216-byte reply and decodes four strings at 36, 52, 84 and 148. None of them
 * are stored, so parse only reports whether the length matched.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class AccountInfoReply extends ClientPacket
{
  public AccountInfoReply()
  {
    this.command = 1288;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 216))
    {
      flag = true;
      GameUtil.bytesToString(buf, 36, 16);
      GameUtil.bytesToString(buf, 52, 32);
      GameUtil.bytesToString(buf, 84, 64);
      GameUtil.bytesToString(buf, 148, 64);
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
