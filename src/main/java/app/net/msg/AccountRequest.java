/*
 * Builds an outgoing request carrying a nickname and a page number. setPage must be called before
 * serialize, because serialize copies the stored nick bytes and writes type, command and page into
 * the caller's buffer, then returns 44 as the length.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class AccountRequest extends RequestPacket
{
  private int page = 0;
  private byte[] nick;

  public AccountRequest()
  {
    this.command = 563;
  }

  public final void setPage(int page, String nick)
  {
    this.page = page;
    this.nick = GameUtil.toBytes(nick);
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    // Nick fills 24..39 and the page goes at 40, for 44 bytes. Bytes 4..11 and 16..23 are not
    // written.
    int i = 24;
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    System.arraycopy(this.nick, 0, buf, i, this.nick.length);
    GameUtil.writeInt(this.page, buf, i + 16);
    return 44;
  }
}
