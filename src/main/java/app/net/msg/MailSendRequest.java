/*
 * Builds the 40-byte mail message, command 643: header, mail id at 16, text from 20 and mail type
 * at 36. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 邮件发送请求
 */
public final class MailSendRequest extends RequestPacket {

    private int mailId;
    private byte[] mailText;
    private int mailType;

    public MailSendRequest() {
        command = 643;
    }

    public final void setMail(int id, int type, String text) {
        // 传入的id未使用，固定写0
        this.mailId = 0;
        // The parameter named type only sets mailType. The header type written at 0 is the
        // inherited field.
        this.mailType = type;
        this.mailText = GameUtil.toBytes(text);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        GameUtil.writeInt(mailId, data, 16);
        // setMail must run first. The text is copied uncapped and must fit 16 bytes, or the type
        // written at 36 replaces its end.
        System.arraycopy(mailText, 0, data, 20, mailText.length);
        GameUtil.writeInt(mailType, data, 36);
        return 40;
    }
}
