package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class MessageRequest extends ClientPacket
{
  private int channel;
  private byte[] text;
  private int flags;

  public MessageRequest()
  {
    this.command = 1285;
  }

  /**
   * i becomes the channel and j the flags.
   */
  public final void setMessage(String s, int i, int j)
  {
    this.channel = i;
    this.text = GameUtil.toBytes(s);
    this.flags = j;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    // Text occupies 16..31 (cut to it); channel and flags are written after it at 32 and 36.
    System.arraycopy(this.text, 0, buf, 16, this.text.length > 16 ? 16 : this.text.length);
    GameUtil.writeInt(this.channel, buf, 32);
    GameUtil.writeInt(this.flags, buf, 36);
    return 40;
  }
}
