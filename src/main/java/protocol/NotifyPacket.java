/*
 * Abstract base whose constructor sets the packet type to 4 for subclasses.
 */
package protocol;

public abstract class NotifyPacket extends Packet
{
  public NotifyPacket()
  {
    this.type = 4;
  }
}
