/*
 * Abstract base whose constructor sets the packet type to 7 for subclasses.
 */
package protocol;

public abstract class ReplyPacket extends Packet
{
  public ReplyPacket()
  {
    this.type = 7;
  }
}
