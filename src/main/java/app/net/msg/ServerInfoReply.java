/*
 * Decodes a fixed 160-byte reply into an id at 24 and three fixed-width strings: a 64-byte host at
 * 28, the 16-byte token2 at 92 and a 48-byte motd at 108. serialize writes nothing.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ServerInfoReply extends RequestPacket
{
  public int id;
  public String host;
  public String token2;
  public String motd;

  public ServerInfoReply()
  {
    this.command = 557;
  }

  public final boolean parse(byte[] buf)
  {
    if ((buf == null) || (buf.length != 160)) {
      return false;
    }
    this.id = GameUtil.readInt(buf, 24);
    this.host = GameUtil.bytesToString(buf, 28, 64);
    this.token2 = GameUtil.bytesToString(buf, 92, 16);
    this.motd = GameUtil.bytesToString(buf, 108, 48);
    return true;
  }

  public final int serialize(byte[] buf)
  {
    return 0;
  }
}
