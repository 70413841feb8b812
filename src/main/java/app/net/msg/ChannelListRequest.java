/*
 * Builds the outgoing message with command 2305: type at 0 and command at 12, channel ids from
 * byte 16, then the channel field at 32, 36 bytes in all. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.ServerPacket;

/**
 * 频道列表请求
 * 频道ID从偏移16起依次写入，偏移32处写入固定值2
 */
public final class ChannelListRequest extends ServerPacket {

    private int channel;
    private int[] channels;
    private int channelBase = 2;

    public ChannelListRequest() {
        command = 2305;
        channel = channelBase;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final void setChannels(int[] channels) {
        this.channels = new int[channels.length];
        this.channels = channels;
    }

    /** 设置单个频道ID */
    public final void setChannel(int ch) {
        channels = new int[2];
        channels[0] = ch;
        channels[1] = 0;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        // Channel i goes to 16 + 4i. setChannels or setChannel must run first, and only four ids
        // fit in 16..31 before the write at 32.
        for (int i = 0; i < channels.length; i++) {
            GameUtil.writeInt(channels[i], data, 16 + (i << 2));
        }
        GameUtil.writeInt(channel, data, 32);
        return 36;
    }
}
