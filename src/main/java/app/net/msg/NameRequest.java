/*
 * Sends a name set through setName, which must be called before serialize. serialize copies the
 * name into bytes 20..51 and reports 52 bytes.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class NameRequest extends RequestPacket
{
  private byte[] name;

  public NameRequest()
  {
    this.command = 678;
  }

  public final void setName(String s)
  {
    this.name = GameUtil.toBytes(s);
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    int i = 20;
    // Longer names are cut to 32 bytes, so the copy ends at byte 51 at the latest.
    int j = this.name.length > 32 ? 32 : this.name.length;
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    System.arraycopy(this.name, 0, buf, i, j);
    return 52;
  }
}
