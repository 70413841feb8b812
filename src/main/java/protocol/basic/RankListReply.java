/*
 * Decodes a fixed 344-byte reply: a count at 16, a total at 20, then up to ten 32-byte entries
 * starting at 24. Each entry is a player id, score, level, timestamp and 16-byte name, read into
 * arrays preallocated for ten.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class RankListReply extends ClientPacket
{
  public int count;
  public int total;
  public int[] playerIds = new int[10];
  public int[] scores = new int[10];
  public int[] levels = new int[10];
  public int[] timestamps = new int[10];
  public String[] names = new String[10];

  public RankListReply()
  {
    this.command = 1298;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 344))
    {
      flag = true;
      int i = 16;
      this.count = GameUtil.readInt(buf, i);
      i += 4;
      this.total = GameUtil.readInt(buf, i);
      i += 4;
      // The bound comes from the array length, which is ten. A count of zero succeeds with no
      // entries read, and slots past count keep values from earlier parses.
      if ((this.count < 0) || (this.count > this.playerIds.length)) {
        return false;
      }
      for (int j = 0; j < this.count; j++)
      {
        this.playerIds[j] = GameUtil.readInt(buf, i);
        i += 4;
        this.scores[j] = GameUtil.readInt(buf, i);
        i += 4;
        this.levels[j] = GameUtil.readInt(buf, i);
        i += 4;
        this.timestamps[j] = GameUtil.readInt(buf, i);
        i += 4;
        this.names[j] = GameUtil.bytesToString(buf, i, 16);
        i += 16;
      }
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
