/*
 * Root type declaring the type and command header fields and abstract serialize and parse methods.
 */
package protocol;

public abstract class Packet
{
  public int type;
  public int command;

  public abstract int serialize(byte[] buf);

  public abstract boolean parse(byte[] buf);
}
