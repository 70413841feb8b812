/*
 * Decodes a fixed 96-byte reply with the same two fields as NameReply but in the opposite order: a
 * 16-byte code at 16, then a 64-byte name at 32.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ProfileReply extends RequestPacket
{
  public String name;
  public String code;

  public ProfileReply()
  {
    this.command = 548;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 96)) {
      return false;
    }
    this.code = GameUtil.bytesToString(buf, 16, 16);
    this.name = GameUtil.bytesToString(buf, 32, 64);
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
