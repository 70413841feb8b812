/*
 * Checks for a fixed 148-byte reply and reads only the status int at 144, the final word. This
 * parse decodes nothing in bytes 0..143.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class StatusReply extends ClientPacket
{
  public int status;

  public StatusReply()
  {
    this.command = 1282;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 148))
    {
      flag = true;
      this.status = GameUtil.readInt(buf, 144);
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
