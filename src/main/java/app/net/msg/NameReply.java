/*
 * Decodes a fixed 96-byte reply into a 64-byte name at 16 and a 16-byte code at 80. A null buffer
 * or any other length fails, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class NameReply extends RequestPacket
{
  public String name;
  public String code;

  public NameReply()
  {
    this.command = 545;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 96)) {
      return false;
    }
    this.name = GameUtil.bytesToString(buf, 16, 64);
    this.code = GameUtil.bytesToString(buf, 80, 16);
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
