/*
 * Decodes a fixed 672-byte reply listing up to ten items after a version word. Count, flags and
 * limit sit in a trailer at 660..671. parse reads that trailer first so it can validate before
 * allocating the parallel arrays, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ItemTableReply extends RequestPacket
{
  public int[] ids;
  public String[] names;
  public int[] levels;
  public int version;
  public int count;
  public int flags;
  public int limit;
  private String[] labels;
  private int[] costs;
  private int[] times;

  public ItemTableReply()
  {
    this.command = 696;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 672)) {
      return false;
    }
    int i = 16;
    this.version = GameUtil.readInt(buf, i);
    i += 4;
    // The trailer is read before the entries because count decides how many 64-byte entries to
    // walk. Ten entries starting at 20 end at 660, where the trailer begins; a negative limit also
    // rejects the reply.
    this.count = GameUtil.readInt(buf, 660);
    this.flags = GameUtil.readInt(buf, 664);
    this.limit = GameUtil.readInt(buf, 668);
    if ((this.count < 0) || (this.count > 10) || (this.limit < 0)) {
      return false;
    }
    this.ids = new int[this.count];
    this.names = new String[this.count];
    this.labels = new String[this.count];
    this.levels = new int[this.count];
    this.costs = new int[this.count];
    this.times = new int[this.count];
    for (int j = 0; j < this.count; j++)
    {
      this.ids[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.names[j] = GameUtil.bytesToString(buf, i, 32);
      i += 32;
      this.labels[j] = GameUtil.bytesToString(buf, i, 16);
      i += 16;
      this.levels[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.costs[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.times[j] = GameUtil.readInt(buf, i);
      i += 4;
    }
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
