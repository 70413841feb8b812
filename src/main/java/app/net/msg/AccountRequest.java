package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class AccountRequest extends RequestPacket
{
  private int accountId = 0;
  private byte[] accountName;

  public AccountRequest()
  {
    this.command = 563;
  }

  public final void setAccount(int id, String name)
  {
    this.accountId = id;
    this.accountName = GameUtil.toBytes(name);
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    // Name fills 24..39 and the id goes at 40, for 44 bytes. Bytes 4..11 and 16..23 are not
    // written.
    int i = 24;
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    System.arraycopy(this.accountName, 0, buf, i, this.accountName.length);
    GameUtil.writeInt(this.accountId, buf, i + 16);
    return 44;
  }
}
