/*
 * Abstract base whose constructor sets the packet type to 1 for subclasses.
 */
package protocol;

public abstract class HeaderPacket extends Packet
{
  public HeaderPacket()
  {
    this.type = 1;
  }
}
