/*
 * Builds a request from the target id, slot and label given to setTarget, which must run first.
 * serialize writes the id at 24, the label from 28 and the slot at 60, returning 64.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class TargetRequest extends RequestPacket
{
  private int targetId;
  private int slot;
  private byte[] label;

  public TargetRequest()
  {
    this.command = 539;
  }

  public final void setTarget(int id, int idx, String s)
  {
    this.targetId = id;
    this.slot = idx;
    this.label = GameUtil.toBytes(s);
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    int i = 24;
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    GameUtil.writeInt(this.targetId, buf, i);
    i += 4;
    System.arraycopy(this.label, 0, buf, i, this.label.length);
    // The cursor always steps 32 bytes, whatever the label's length, so the slot lands at 60.
    i += 32;
    GameUtil.writeInt(this.slot, buf, i);
    i += 4;
    return i;
  }
}
