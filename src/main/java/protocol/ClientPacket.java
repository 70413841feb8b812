/*
 * Abstract base whose constructor sets the packet type to 6 for every subclass.
 */
package protocol;

public abstract class ClientPacket extends Packet
{
  public ClientPacket()
  {
    this.type = 6;
  }
}
