package protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.net.msg.LevelResult;
import app.net.msg.NickRequest;
import app.res.GameUtil;

public class WireFormatTest {

    @Test
    public void requestSerializesLittleEndianHeaderAndUtf16Name() {
        NickRequest request = new NickRequest();
        request.setLabel("Ana");
        byte[] buf = new byte[64];
        assertEquals(44, request.serialize(buf));
        assertEquals(3, buf[0]);
        assertEquals(551 & 0xFF, buf[12] & 0xFF);
        assertEquals(551 >> 8, buf[13]);
        assertEquals('A', buf[16]);
        assertEquals(0, buf[17]);
        assertEquals("Ana", GameUtil.bytesToString(buf, 16, 16));
    }

    @Test
    public void replyParsesOnlyItsExactLength() {
        byte[] payload = new byte[20];
        GameUtil.writeInt(3, payload, 0);
        GameUtil.writeInt(547, payload, 12);
        GameUtil.writeInt(0x01020304, payload, 16);
        assertEquals(4, payload[16]);
        LevelResult reply = new LevelResult();
        assertTrue(reply.parse(payload));
        assertEquals(0x01020304, reply.level);
        assertFalse(new LevelResult().parse(new byte[24]));
    }
}
