/*
 * Decodes a command-2307 tile map. parse reads a count and a data length, then two shorts per
 * count from offset 24 into tiles, and dataLength raw bytes from offset 192 into data.
 */
package app.net.msg;

import protocol.ServerPacket;
import app.res.GameUtil;

public final class TileMapReply extends ServerPacket {
	public int count;
	private int dataLength;
	public short[] tiles;
	public byte[] data;

	public TileMapReply() {
		this.command = 2307;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data == null || data.length < 24) {
			return false;
		} else {
			this.count = GameUtil.readInt(data, 16);
			this.dataLength = GameUtil.readInt(data, 20);
			// Rejects a count whose 4*count tile bytes would overrun the packet, and any data
			// block running past its end. A packet under 192 bytes rejects every length.
			if (this.count < 0 || this.count > (data.length - 24) / 4
					|| this.dataLength < 0 || this.dataLength > data.length - 192) {
				return false;
			}
			int pos = 0;
			this.tiles = new short[this.count << 1];

			for(int i = 0; i < this.tiles.length; ++i) {
				// With count 3, six shorts are read from bytes 24 to 35.
				this.tiles[i] = GameUtil.readShort(data, pos + 24);
				pos += 2;
			}

			this.data = new byte[this.dataLength];
			System.arraycopy(data, 192, this.data, 0, this.dataLength);
			return true;
		}
	}
}
