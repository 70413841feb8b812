/*
 * Decodes a fixed 20-byte reply holding one int, the score, at offset 16. A null or mismatched
 * buffer returns false and leaves score unchanged.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class ScoreReply extends ClientPacket
{
  public int score;

  public ScoreReply()
  {
    this.command = 1292;
  }

  public final boolean parse(byte[] buf)
  {
    boolean flag = false;
    if ((buf != null) && (buf.length == 20))
    {
      flag = true;
      this.score = GameUtil.readInt(buf, 16);
    }
    return flag;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
