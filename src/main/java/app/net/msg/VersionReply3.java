/*
 * Receive-only reply: parse accepts exactly 24 bytes, the header plus major at 16 and minor at 20,
 * and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.ClientPacket;

/**
 * Reply to AuthRequest (1295); same two fields as VersionReply (626).
 */
public final class VersionReply3 extends ClientPacket
{
  public int major;
  public int minor;

  public VersionReply3()
  {
    this.command = 1296;
  }

  public final boolean parse(byte[] buf)
  {
    // A null or wrongly sized buffer leaves both fields unchanged.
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
