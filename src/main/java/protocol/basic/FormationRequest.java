/*
 * Sends a formation of ints given to setFormation, which must run first. serialize writes them as
 * consecutive ints from offset 16 and reports 32 bytes, which is room for four values.
 */
package protocol.basic;

import app.res.GameUtil;
import protocol.ClientPacket;

public final class FormationRequest extends ClientPacket
{
  private int[] formation;

  public FormationRequest()
  {
    this.command = 1281;
  }

  public final void setFormation(int[] nums)
  {
    // A copy is taken, so later changes to the caller's array do not alter what gets sent.
    this.formation = new int[nums.length];
    for (int i = 0; i < nums.length; i++) {
      this.formation[i] = nums[i];
    }
  }

  public final boolean parse(byte[] buf)
  {
    return false;
  }

  public final int serialize(byte[] buf)
  {
    GameUtil.writeInt(this.type, buf, 0);
    GameUtil.writeInt(this.command, buf, 12);
    for (int i = 0; i < this.formation.length; i++) {
      GameUtil.writeInt(this.formation[i], buf, 16 + i * 4);
    }
    return 32;
  }
}
