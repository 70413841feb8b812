/*
 * Writes a header-only 16-byte request with type at 0 and command at 12. It has no payload, and
 * parse always returns false.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class LogoutRequest extends ClientPacket
{
  public LogoutRequest()
  {
    this.command = 1297;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    return 16;
  }
}
