package app.res;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** GameUtil's byte readers, called directly. */
public class GameUtilTest {

    /** A name field is read where the caller says, up to its length or its first zero byte. */
    @Test
    public void readNameFieldReadsTheFieldAsked() {
        byte[] packet = new byte[40];
        System.arraycopy("Mai".getBytes(), 0, packet, 16, 3);
        System.arraycopy("Tuan12345".getBytes(), 0, packet, 24, 9);
        assertEquals("Mai", GameUtil.readNameField(packet, 16, 8));
        assertEquals("Tuan1234", GameUtil.readNameField(packet, 24, 8));
    }
}
