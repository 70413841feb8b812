package protocol.msg;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class WearRequest extends ClientPacket
{
  private int itemId;

  public WearRequest()
  {
    // Command unknown: 1291 is unused and pairs with the reply 1292 (basic.ScoreReply) that the
    // same screen waits for (request N -> reply N+1).
    this.command = 1291;
  }

  public final void setItem(int id)
  {
    this.itemId = id;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    // Same layout as basic.ItemRequest: item id at 16, 20 bytes.
    GameUtil.writeInt(this.itemId, buf, 16);
    return 20;
  }
}
