package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ZoneRequest extends RequestPacket
{
  public int mailId = 0;

  public ZoneRequest()
  {
    this.command = 556;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    // The mail id goes at 24, not 16; bytes 16..23 are left unwritten.
    GameUtil.writeInt(this.mailId, buf, 24);
    return 28;
  }
}
