/*
 * Decodes a fixed 208-byte reply of up to five id and 32-byte name pairs starting at 16. Count,
 * max rank and min rank are stored at 196, 200 and 204.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class RankNameListReply extends RequestPacket
{
  private int count;
  private int maxRank;
  private int minRank;
  private int[] ids;
  private String[] names;

  public RankNameListReply()
  {
    this.command = 689;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 208))
    {
      flag = true;
      int i = 16;
      this.count = GameUtil.readInt(buf, 196);
      if ((this.count < 0) || (this.count > 5)) {
        return false;
      }
      // Zero entries succeed before the rank bounds are read or checked, so those fields and the
      // arrays keep their earlier values. Five 36-byte entries end at 196, the count's slot.
      if (this.count == 0) {
        return true;
      }
      this.maxRank = GameUtil.readInt(buf, 200);
      this.minRank = GameUtil.readInt(buf, 204);
      if ((this.minRank < 0) || (this.maxRank < 0) || (this.minRank > this.maxRank)) {
        return false;
      }
      this.ids = new int[this.count];
      this.names = new String[this.count];
      for (int j = 0; j < this.count; j++)
      {
        this.ids[j] = GameUtil.readInt(buf, i);
        i += 4;
        this.names[j] = GameUtil.bytesToString(buf, i, 32);
        i += 32;
      }
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
