package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class CostRequest extends RequestPacket
{
  public int page = 0;

  public CostRequest()
  {
    this.command = 517;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    // Layout is type at 0, command at 12 and page at 16, for 20 bytes.
    GameUtil.writeInt(this.page, buf, 16);
    return 20;
  }
}
