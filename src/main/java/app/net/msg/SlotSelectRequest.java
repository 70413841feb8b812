/*
 * Writes a 20-byte request with type at 0, command at 12 and the public slot field at 16. It is
 * send-only, so parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class SlotSelectRequest extends RequestPacket
{
  public int slot = 0;

  public SlotSelectRequest()
  {
    this.command = 612;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    GameUtil.writeInt(this.slot, buf, 16);
    return 20;
  }
}
