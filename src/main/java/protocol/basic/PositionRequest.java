/*
 * Writes a 20-byte request with type at 0, command at 12 and the position given to setPosition at
 * 16. It is send-only, so parse returns false.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class PositionRequest extends ClientPacket
{
  private int position;

  public PositionRequest()
  {
    this.command = 1299;
  }

  public final void setPosition(int pos)
  {
    this.position = pos;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    GameUtil.writeInt(this.position, buf, 16);
    return 20;
  }
}
