/*
 * Decodes a fixed 1580-byte reply with a count at 16 and up to ten 156-byte entries from 20. Each
 * entry is a 128-byte name, a 20-byte code, a level and a rank. The arrays are preallocated for
 * ten and reused across parses.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class PlayerListReply extends ClientPacket
{
  public String[] names = new String[10];
  public String[] codes = new String[10];
  public int[] levels = new int[10];
  private int[] ranks = new int[10];
  public int count;

  public PlayerListReply()
  {
    this.command = 1302;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 1580))
    {
      flag = true;
      int i = 16;
      this.count = GameUtil.readInt(buf, 16);
      // A count of 0 or above ten fails. Slots past count keep their values from earlier parses.
      if ((this.count <= 0) || (this.count > this.names.length)) {
        return false;
      }
      i += 4;
      for (int j = 0; j < this.count; j++)
      {
        this.names[j] = GameUtil.bytesToString(buf, i, 128);
        i += 128;
        this.codes[j] = GameUtil.bytesToString(buf, i, 20);
        i += 20;
        this.levels[j] = GameUtil.readInt(buf, i);
        i += 4;
        this.ranks[j] = GameUtil.readInt(buf, i);
        i += 4;
      }
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
