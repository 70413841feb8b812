/*
 * Sends a nickname, page and category set by setMessage, which must run before serialize. The
 * result is a 40-byte message with type at 0, command at 12 and the payload starting at 16.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class MessageRequest extends ClientPacket
{
  private int page;
  private byte[] nick;
  private int category;

  public MessageRequest()
  {
    this.command = 1285;
  }

  /**
   * The nick is stored whole as bytes here, and serialize later trims it to 16.
   */
  public final void setMessage(String nick, int page, int category)
  {
    this.page = page;
    this.nick = GameUtil.toBytes(nick);
    this.category = category;
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    // Nick occupies 16..31 (cut to it); page and category are written after it at 32 and 36.
    System.arraycopy(this.nick, 0, buf, 16, this.nick.length > 16 ? 16 : this.nick.length);
    GameUtil.writeInt(this.page, buf, 32);
    GameUtil.writeInt(this.category, buf, 36);
    return 40;
  }
}
