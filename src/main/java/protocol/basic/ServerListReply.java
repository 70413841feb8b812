/*
 * Decodes a fixed 128-byte reply of up to five 20-byte entries, each an id and a name, starting at
 * 16. Revision, flags and count are stored in a trailer at 116.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class ServerListReply extends ClientPacket
{
  public int revision;
  public int flags;
  public int count;
  public int[] ids;
  public String[] names;

  public ServerListReply()
  {
    this.command = 1294;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 128))
    {
      flag = true;
      int i = 16;
      this.revision = GameUtil.readInt(buf, 116);
      this.flags = GameUtil.readInt(buf, 120);
      this.count = GameUtil.readInt(buf, 124);
      // Count must be 1..5, and five entries end exactly at 116, the start of the trailer. A
      // failure leaves earlier arrays in place.
      if ((this.count <= 0) || (this.count > 5)) {
        return false;
      }
      this.ids = new int[this.count];
      this.names = new String[this.count];
      for (int j = 0; j < this.count; j++)
      {
        this.ids[j] = GameUtil.readInt(buf, i);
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
