package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class SlotRequest extends ClientPacket
{
  private int page;

  public SlotRequest()
  {
    this.command = 1293;
  }

  public final void setPage(int page)
  {
    this.page = page;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    // Layout is type at 0, command at 12 and page at 16, for 20 bytes. Bytes 4..11 are not
    // written.
    GameUtil.writeInt(this.page, buf, 16);
    return 20;
  }
}
