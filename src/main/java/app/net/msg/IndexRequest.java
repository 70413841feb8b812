/*
 * Writes a 20-byte request with type at 0, command at 12 and the public index field at 16. parse
 * always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class IndexRequest extends RequestPacket
{
  public int index = 0;

  public IndexRequest()
  {
    this.command = 625;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    GameUtil.writeInt(this.index, buf, 16);
    return 20;
  }
}
