/*
 * Abstract base whose constructor sets the packet type to 5 for subclasses.
 */
package protocol;

public abstract class EventPacket extends Packet
{
  public EventPacket()
  {
    this.type = 5;
  }
}
