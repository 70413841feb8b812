/*
 * Decodes a fixed 600-byte reply. It holds a kind word at 24, up to ten entries of label, value,
 * weight and cost starting at 28, and a trailer at 588 with min level, max level and count.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class RangeTableReply extends RequestPacket
{
  public int count = 0;
  public int minLevel = 0;
  public int maxLevel = 0;
  private int kind;
  public String[] labels;
  private String[] values;
  public int[] weights;
  public int[] costs;

  public RangeTableReply()
  {
    this.command = 564;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 600)) {
      return false;
    }
    int i = 24;
    this.kind = GameUtil.readInt(buf, i);
    i += 4;
    this.minLevel = GameUtil.readInt(buf, 588);
    this.maxLevel = GameUtil.readInt(buf, 592);
    this.count = GameUtil.readInt(buf, 596);
    // Kind 1 accepts the reply after only the trailer is read. This skips validation and leaves
    // the entry arrays as they were.
    if (this.kind == 1) {
      return true;
    }
    if ((this.count < 0) || (this.count > 10) || (this.minLevel < 0) || (this.maxLevel < 0) || (this.minLevel > this.maxLevel)) {
      return false;
    }
    // A valid zero count also returns before allocation, so the arrays keep their earlier
    // contents. Each entry is 56 bytes, so ten entries run from 28 to 588.
    if (this.count == 0) {
      return true;
    }
    if (this.count > 0)
    {
      this.labels = new String[this.count];
      this.values = new String[this.count];
      this.weights = new int[this.count];
      this.costs = new int[this.count];
      for (int j = 0; j < this.count; j++)
      {
        this.labels[j] = GameUtil.bytesToString(buf, i, 16);
        i += 16;
        this.values[j] = GameUtil.bytesToString(buf, i, 32);
        i += 32;
        this.weights[j] = GameUtil.readInt(buf, i);
        i += 4;
        this.costs[j] = GameUtil.readInt(buf, i);
        i += 4;
      }
    }
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
