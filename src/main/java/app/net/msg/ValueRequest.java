/*
 * Writes a 24-byte request with type at 0, command at 12, the value given to setValue at 16 and an
 * explicit zero at 20. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ValueRequest extends RequestPacket
{
  private int value;

  public ValueRequest()
  {
    this.command = 695;
  }

  public final void setValue(int v)
  {
    this.value = v;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    GameUtil.writeInt(this.value, buf, 16);
    GameUtil.writeInt(0, buf, 20);
    return 24;
  }
}
