/*
 * Abstract base whose constructor sets the packet type to 8 for subclasses.
 */
package protocol;

public abstract class ServerPacket extends Packet
{
  public ServerPacket()
  {
    this.type = 8;
  }
}
