/*
 * Abstract base whose constructor sets type 3; the app.net.msg messages extend it.
 */
package protocol;

public abstract class RequestPacket extends Packet
{
  public RequestPacket()
  {
    this.type = 3;
  }
}
