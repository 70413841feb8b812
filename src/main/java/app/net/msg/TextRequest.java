/*
 * Sends text stored by setText, which must run before serialize. Its bytes are copied in full from
 * offset 16, and the method always reports 32 bytes, which is a 16-byte field after the header.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class TextRequest extends RequestPacket
{
  private byte[] text;

  public TextRequest()
  {
    this.command = 673;
  }

  public final void setText(String s)
  {
    this.text = GameUtil.toBytes(s);
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    int i = 16;
    int j = this.text.length;
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    System.arraycopy(this.text, 0, buf, i, j);
    return 32;
  }
}
