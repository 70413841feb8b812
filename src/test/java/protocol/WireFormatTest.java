/*
 * Checks the client's message classes against the wire layout they share. Ints are little-endian,
 * the module is at 0, the command at 12 and the body starts at 16. Strings are UTF-16 in
 * fixed-width fields. serialize returns the byte count it wrote, and parse accepts only a payload
 * of its exact length.
 */
package protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.net.msg.ActionRequest;
import app.net.msg.BattleRecordListReply;
import app.net.msg.LevelResult;
import app.net.msg.NickRequest;
import app.net.msg.RegisterRequest;
import app.net.msg.SetNameRequest;
import app.net.msg.ToggleRequest;
import app.res.GameUtil;
import protocol.basic.MessageRequest;

public class WireFormatTest {

    @Test
    public void requestSerializesLittleEndianHeaderAndUtf16Name() {
        NickRequest request = new NickRequest();
        request.setLabel("Ana");
        byte[] buf = new byte[64];
        // The 44 that serialize returns is the whole payload, header and body together.
        assertEquals(44, request.serialize(buf));
        assertEquals(3, buf[0]);
        // 551 is 0x227, so the low byte 0x27 sits at 12 and 0x02 at 13.
        assertEquals(551 & 0xFF, buf[12] & 0xFF);
        assertEquals(551 >> 8, buf[13]);
        // Each character takes two bytes with the low byte first, so 'A' is followed by a zero
        // byte.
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
        // writeInt puts the lowest byte first, so 0x04 of 0x01020304 lands at offset 16.
        assertEquals(4, payload[16]);
        LevelResult reply = new LevelResult();
        assertTrue(reply.parse(payload));
        assertEquals(0x01020304, reply.level);
        // Parsing a 24-byte payload fails even though it holds the 20 bytes the reply reads.
        assertFalse(new LevelResult().parse(new byte[24]));
    }

    @Test
    public void requestsWriteTheCallersValuesEachStringCutToItsField() {
        ActionRequest action = new ActionRequest();
        action.reset(2, 9, 1);
        byte[] buf = new byte[28];
        assertEquals(28, action.serialize(buf));
        assertEquals(2, GameUtil.readInt(buf, 16));
        assertEquals(9, GameUtil.readInt(buf, 20));
        assertEquals(1, GameUtil.readInt(buf, 24));
        ToggleRequest off = new ToggleRequest();
        off.setEnabled(0);
        buf = new byte[20];
        assertEquals(20, off.serialize(buf));
        assertEquals(0, GameUtil.readInt(buf, 16));

        RegisterRequest line = new RegisterRequest();
        line.setLine("a line of forty characters, said to all!", "Tuan");
        buf = new byte[4096];
        // The request stays 96 bytes however long the line is, and the sender fills the last
        // 16-byte field at 80.
        assertEquals(96, line.serialize(buf));
        assertEquals("Tuan", GameUtil.bytesToString(buf, 80, 16));
        SetNameRequest name = new SetNameRequest();
        name.setNameAndType("a name of twenty chars", 5);
        buf = new byte[36];
        assertEquals(36, name.serialize(buf));
        assertEquals(5, GameUtil.readInt(buf, 32));
        MessageRequest rank = new MessageRequest();
        rank.setMessage("a nickname too long", 2, 3);
        buf = new byte[40];
        assertEquals(40, rank.serialize(buf));
        // A 16-byte field holds eight two-byte characters, so "a nickname too long" comes back as
        // "a nickna".
        assertEquals("a nickna", GameUtil.bytesToString(buf, 16, 16));
        assertEquals(2, GameUtil.readInt(buf, 32));
        assertEquals(3, GameUtil.readInt(buf, 36));
    }

    @Test
    public void roomListReadsPageAndPagesFromTheirFixedSlot() {
        byte[] payload = new byte[432];
        GameUtil.writeInt(1, payload, 20); // one room of ten
        // Page and page count sit after ten 40-byte entries starting at 24 (24 + 10 × 40 = 424),
        // whatever count is written at 20.
        GameUtil.writeInt(2, payload, 424);
        GameUtil.writeInt(3, payload, 428);
        BattleRecordListReply rooms = new BattleRecordListReply();
        assertTrue(rooms.parse(payload));
        assertEquals(2, rooms.page);
        assertEquals(3, rooms.pageCount);
    }
}
