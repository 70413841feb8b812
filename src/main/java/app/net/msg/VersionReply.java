/*
 * Decodes a fixed 24-byte reply into major and minor ints at 16 and 20. Until a parse succeeds,
 * major holds its default of 2 and minor holds 0.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class VersionReply extends RequestPacket
{
  public int major = 2;
  public int minor;

  public VersionReply()
  {
    this.command = 626;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 24)) {
      return false;
    }
    this.major = GameUtil.readInt(buf, 16);
    this.minor = GameUtil.readInt(buf, 20);
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
