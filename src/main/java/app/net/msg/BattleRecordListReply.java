/*
 * Decodes a fixed 432-byte reply holding up to ten records plus a page and a page count. Each
 * record is an id, level, exp, rank, power, 16-byte name and cost. parse fills parallel arrays
 * sized to the record count, and serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class BattleRecordListReply extends RequestPacket
{
  public int count;
  public int page;
  public int pageCount;
  public int[] ids;
  public int[] levels;
  private int[] exps;
  private int[] ranks;
  public int[] powers;
  public String[] names;
  public int[] costs;

  public BattleRecordListReply()
  {
    this.command = 518;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 432)) {
      return false;
    }
    // Records start at 24, right after the count. Each takes 40 bytes (five ints, a 16-byte name
    // and a cost), so ten records end exactly at 424.
    int i = 20;
    this.count = GameUtil.readInt(buf, i);
    // A count outside 1..10 fails before the arrays are replaced, so arrays from an earlier parse
    // stay untouched.
    if ((this.count <= 0) || (this.count > 10)) {
      return false;
    }
    i += 4;
    this.ids = new int[this.count];
    this.levels = new int[this.count];
    this.exps = new int[this.count];
    this.ranks = new int[this.count];
    this.powers = new int[this.count];
    this.names = new String[this.count];
    this.costs = new int[this.count];
    for (int j = 0; j < this.count; j++)
    {
      this.ids[j] = GameUtil.readInt(buf, i);
      this.levels[j] = GameUtil.readInt(buf, i + 4);
      this.exps[j] = GameUtil.readInt(buf, i + 8);
      this.ranks[j] = GameUtil.readInt(buf, i + 12);
      this.powers[j] = GameUtil.readInt(buf, i + 16);
      i += 20;
      this.names[j] = GameUtil.bytesToString(buf, i, 16);
      i += 16;
      this.costs[j] = GameUtil.readInt(buf, i);
      i += 4;
    }
    // Page and page count have their fixed slot after the tenth entry, whatever the count.
    this.page = GameUtil.readInt(buf, 424);
    this.pageCount = GameUtil.readInt(buf, 428);
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
