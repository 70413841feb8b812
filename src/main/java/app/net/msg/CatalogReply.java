/*
 * Decodes the owned-item list from a fixed 788-byte reply. parse checks the length, reads result,
 * then the entry count and flags from the tail, and then fills nine parallel arrays, one index per
 * entry. A failed parse can leave the arrays from an earlier reply, so callers should read them
 * only after parse returns true.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * Owned-item list, reply to SlotSelectRequest (612). The layout follows ItemTableReply (696).
 */
public final class CatalogReply extends RequestPacket
{
  public int result;
  public int entryCount;
  public int flags;
  public int[] ids;
  public String[] names;
  public String[] tags;
  public int[] times;
  public int[] hitCounts;
  public int[] ranks;
  public int[] costs;
  public int[] sizes;
  public int[] scores;

  public CatalogReply()
  {
    this.command = 613;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 788)) {
      return false;
    }
    // i tracks the read position. It starts after the 16-byte header and, once result is read,
    // stands at 20, where the first entry begins.
    int i = 16;
    this.result = GameUtil.readInt(buf, i);
    i += 4;
    this.entryCount = GameUtil.readInt(buf, 780);
    this.flags = GameUtil.readInt(buf, 784);
    // At most 10 entries of 76 bytes (4+32+16+6*4): 20 + 760 = 780, where entryCount starts.
    if ((this.entryCount < 0) || (this.entryCount > 10)) {
      return false;
    }
    this.ids = new int[this.entryCount];
    this.names = new String[this.entryCount];
    this.tags = new String[this.entryCount];
    this.times = new int[this.entryCount];
    this.hitCounts = new int[this.entryCount];
    this.ranks = new int[this.entryCount];
    this.costs = new int[this.entryCount];
    this.sizes = new int[this.entryCount];
    this.scores = new int[this.entryCount];
    // Each pass advances i by 76, so entry j starts at 20 + 76*j; for example, entry 2 begins at
    // 172. Bytes past the last counted entry are not read.
    for (int j = 0; j < this.entryCount; j++)
    {
      this.ids[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.names[j] = GameUtil.bytesToString(buf, i, 32);
      i += 32;
      this.tags[j] = GameUtil.bytesToString(buf, i, 16);
      i += 16;
      this.times[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.hitCounts[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.ranks[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.costs[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.sizes[j] = GameUtil.readInt(buf, i);
      i += 4;
      this.scores[j] = GameUtil.readInt(buf, i);
      i += 4;
    }
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
