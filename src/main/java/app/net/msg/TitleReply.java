/*
 * Decodes a fixed 36-byte reply whose only field is a 16-byte title at offset 20. Other lengths or
 * a null buffer fail, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class TitleReply extends RequestPacket
{
  public String title;

  public TitleReply()
  {
    this.command = 560;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 36)) {
      return false;
    }
    this.title = GameUtil.bytesToString(buf, 20, 16);
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
