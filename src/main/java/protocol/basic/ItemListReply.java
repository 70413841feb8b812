/*
 * Decodes a fixed 352-byte reply: a selected id at 16, up to ten 32-byte item entries from 20, and
 * a trailer at 340 holding the type, group and item counts. Each entry gives an id, a 16-byte
 * name, a 32-bit stamp and an 8-byte code.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class ItemListReply extends ClientPacket
{
  public int selectedId = -1;
  public int[] ids;
  public String[] names;
  public long[] stamps;
  public String[] codes;
  public int typeCount;
  public int groupCount;
  public int itemCount;

  public ItemListReply()
  {
    this.command = 1286;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 352))
    {
      flag = true;
      this.selectedId = GameUtil.readInt(buf, 16);
      int i = 20;
      // The trailer is read first because itemCount bounds the entry loop; ten entries starting at
      // 20 end at 340. Only itemCount has an upper bound.
      this.typeCount = GameUtil.readInt(buf, 340);
      this.groupCount = GameUtil.readInt(buf, 344);
      this.itemCount = GameUtil.readInt(buf, 348);
      if ((this.typeCount < 0) || (this.groupCount < 0) || (this.itemCount < 0) || (this.itemCount > 10)) {
        return false;
      }
      // No items returns true without rebuilding arrays, so they keep values from an earlier
      // parse.
      if (this.itemCount == 0) {
        return true;
      }
      if (this.itemCount > 0)
      {
        this.ids = new int[this.itemCount];
        this.names = new String[this.itemCount];
        this.stamps = new long[this.itemCount];
        this.codes = new String[this.itemCount];
        for (int j = 0; j < this.itemCount; j++)
        {
          this.ids[j] = GameUtil.readInt(buf, i);
          this.names[j] = GameUtil.bytesToString(buf, i + 4, 16);
          // For example, a stored word of 0xFFFFFFFF reads as -1 and becomes 4294967295 after 2^32
          // is added below.
          this.stamps[j] = GameUtil.readInt(buf, i + 20);
          // the stamp is an unsigned 32-bit value
          if (this.stamps[j] < 0L) {
            this.stamps[j] += 4294967296L;
          }
          this.codes[j] = GameUtil.bytesToString(buf, i + 24, 8);
          i += 32;
        }
      }
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
