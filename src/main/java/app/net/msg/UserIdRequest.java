/*
 * Sends the device code held in Dance.deviceCodeA. loadUserId converts it to bytes and logs it,
 * and serialize copies those bytes from offset 16, reporting 40 bytes.
 */
package app.net.msg;

import app.res.GameUtil;
import midlet.Dance;
import protocol.RequestPacket;

public final class UserIdRequest extends RequestPacket
{
  /**
   * The initial 24-byte array fills bytes 16..39 exactly, matching the 40-byte length that
   * serialize returns.
   */
  private byte[] userId = new byte[24];

  public UserIdRequest()
  {
    this.command = 701;
  }

  public final void loadUserId()
  {
    this.userId = GameUtil.toBytes(Dance.deviceCodeA);
    System.out.println("userId=>" + Dance.deviceCodeA);
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    System.arraycopy(this.userId, 0, buf, 16, this.userId.length);
    System.out.println("userId=>" + this.userId);
    return 40;
  }
}
