/*
 * Writes a 20-byte request holding type at 0, command at 12 and the id given to setItemId at 16.
 * parse always returns false.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class ItemRequest extends ClientPacket
{
  private int itemId;

  public ItemRequest()
  {
    this.command = 1283;
  }

  public final void setItemId(int id)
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
    GameUtil.writeInt(this.itemId, buf, 16);
    return 20;
  }
}
