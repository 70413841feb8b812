/*
 * Keeps one socket connection to a game server and frames packets in both directions. start runs
 * run on a new thread. run opens the socket and its streams, posts a BaseScreen event for the
 * outcome, starts a SocketWriter, then reads the socket four bytes at a time into a shared buffer.
 * send wraps outgoing data in an 8-byte header and queues it on sendQueue for the writer thread.
 * appendChunk notifies Dance.lock once a whole packet is buffered, and readPacket hands out
 * buffered payloads. The closed flag ends both loops.
 */
package net2;

import app.res.GameUtil;
import app.ui.BaseScreen;
import app.ui.OptionList;
import dance.DanceCanvas;
import midlet.Dance;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient implements Runnable {

	// SocketConnection
	private SocketConnection socket = null;

	// InputStream,OutputStream
	private InputStream input = null;
	OutputStream output = null;
	/**
	 * Set only when a connection to serverAddress succeeds; failures and disconnect clear it.
	 */
	public static boolean defaultServer = false;
	public static boolean connected = false;
	// 服务器地址
	private String host;

	private byte[] outgoingPacket;

	// 端口
	private static String[] ports = { "30001", "30002" };

	/**
	 * Taken from the dance.server system property when set, otherwise a fixed host with a port
	 * picked from ports by GameUtil.randomInt(0, 1) when the class loads.
	 */
	public static final String serverAddress = System.getProperty("dance.server", "203.0.113.49:"
			+ ports[GameUtil.randomInt(0, 1)]);

	// 数据包缓冲区，存放所有的数据，10K
	private byte[] buffer = new byte[10240];

	// 缓冲区长度
	private int bufferLength;

	// 判断Socket是否已关闭
	boolean closed;

	public static boolean online;// 判断是否在线

	/**
	 * Holds each 4-byte word read from the socket until appendChunk copies it into buffer.
	 */
	private byte[] header = new byte[4];

	/**
	 * Set by start and cleared on the first read failure, so the screen pop and event 5/103 happen
	 * once per start.
	 */
	private boolean reconnectPending;

	byte[] currentPacket;
	/**
	 * Its monitor is shared with SocketWriter, which waits on it while the queue is empty.
	 */
	final Vector sendQueue = new Vector();

	public SocketClient() {

		// 默认为本台服务器
		setHost(serverAddress);
	}
	
	/**
	 * Call after any setHost, because run reads host only when it opens the connection.
	 */
	public final void start() {
		reconnectPending = true;
		new Thread(this).start();
	}

	// 设置服务器地址
	public final void setHost(String h) {
		this.host = h.toString();
	}

	// 重新设置缓冲区（清除之前的内容）
	public final synchronized void resetBuffer() {

		buffer = null;

		System.gc(); // 释放数据空间

		buffer = new byte[10240];

		bufferLength = 0;
	}

	// 为缓冲区填写数据
	// 新的数据包排在缓冲区尾端
	private synchronized boolean appendChunk(byte[] data, int len) {

		// 剩下的空间不足4字节时放弃写入
		if ((bufferLength + 4) > buffer.length) {
			// Nothing is copied and bufferLength is unchanged, so this word is lost.
			return false;
		}

		System.arraycopy(data, 0, buffer, bufferLength, 4);

		bufferLength += 4;

		// For a 4-byte payload, the length sits at offsets 4 to 7; after the third word
		// bufferLength is 12, which equals 4 + 8, so the waiter is woken.
		int payloadLength = readBufferLength();

		// 收到完整数据包(8字节HEADER+数据)时通知等待者
		if (bufferLength == (payloadLength + 8)) {
			DanceCanvas.connected = true;
			synchronized (Dance.lock) {
				Dance.lock.notify();
			}
		}

		return true;
	}

	// 读取缓冲区中数据包长度
	private synchronized int readBufferLength() {
		// 包内数据长度
		int length;

		// Offsets 0 to 3 hold the first header word, which send fills with zero.
		length = GameUtil.readInt(buffer, 4);

		return length;
	}

	// 将数据从缓冲区中拷贝出来
	private synchronized byte[] takePacket(int length) {
		// Returns null and leaves the buffer untouched until the header and the whole payload have
		// arrived; otherwise the bytes after the packet move to offset 0, so the next header
		// starts there.
		byte[] packet = null;

		// 确保拷贝的长度在有效范围之内，防止数组下标越界
		if ((8 + length) <= bufferLength) {
			// 分配数据空间
			packet = new byte[length];

			// 拷贝有用数据
			System.arraycopy(buffer, 8, packet, 0, length);

			// 修改缓冲区大小
			bufferLength -= (8 + length);

			// 将剩余数据移到缓冲区开头
			System.arraycopy(buffer, (8 + length), buffer, 0, bufferLength);

		}

		return packet;
	}

	// 返回数据包
	// 调用readBufferLength()获得长度
	public final synchronized byte[] readPacket() {

		byte[] readVal = null;

		int len = readBufferLength();

		// A length of zero or less, or of 10240 and up, cannot fit the buffer, so everything
		// buffered is dropped and null is returned.
		if (len > 0 && len < 10240) {
			readVal = takePacket(len);
		} else {
			// 长度非法时重置缓冲区，将多余、非法的数据全部清掉
			resetBuffer();
		}

		return readVal;
	}

	// Socket发送数据
	public final void send(byte[] data, int len) {
		if (len <= 0) {
			return;
		}

		// 建立Socket网络包,包括8位的HEADER
		outgoingPacket = new byte[8 + len];
		// Example: send(data, 3) builds 11 bytes, with a zero int at 0, the value 3 at 4, and the
		// data at 8 to 10.
		GameUtil.writeInt(0, outgoingPacket, 0);
		GameUtil.writeInt(len, outgoingPacket, 4);

		System.arraycopy(data, 0, outgoingPacket, 8, len);

		// 同步访问发送队列，队列过长时清空
		synchronized (sendQueue) {
			// With more than 10 packets still waiting, all of them are discarded before this one
			// is queued.
			if (sendQueue.size() > 10) {
				sendQueue.removeAllElements();
			}

			sendQueue.addElement(outgoingPacket);

			sendQueue.notify();
		}

		outgoingPacket = null;

		System.gc();
	}

	/**
	 * Setting closed ends the read loop and the writer loop; the notify is needed so a writer
	 * waiting on an empty queue wakes and sees it.
	 */
	public final synchronized void disconnect() {

		try {

			closed = true;

			online = false;

			defaultServer = false;
			connected = false;
			synchronized (sendQueue) {
				sendQueue.notify();
			}

			if (output != null) {

				output.close();

				synchronized (this) {
					output = null;
				}
			}
			if (input != null) {

				input.close();

				synchronized (this) {
					input = null;
				}
			}
			if (socket != null) {

				socket.close();
			}
		} catch (IOException ioe) {
		}

	}

	// 启动Socket
	public final void run() {

		try {
			try {
				String url = new StringBuffer("socket://").append(host)
						.toString();

				socket = (SocketConnection) Connector.open(url,
						Connector.READ_WRITE, true);
			} catch (Exception e) {
				
				if (socket != null) {
					String info = new StringBuffer(" kết nối thành công :")
							.append(socket.getAddress()).append(":")
							.append(socket.getPort()).toString();
				}
				// The event depends on flags left by earlier connections: 10005 when only
				// connected is set, no event when both are set, otherwise 10004.
				if (defaultServer && !connected) {
					BaseScreen.postEvent(7, 10004);
				} else if (!defaultServer && connected) {
					BaseScreen.postEvent(7, 10005);
				} else if (!defaultServer && !connected) {
					BaseScreen.postEvent(7, 10004);
				}
				online = false;

				defaultServer = false;
				connected = false;
				DanceCanvas.connected = false;

				// Wakes threads waiting on Dance.lock so they can see that DanceCanvas.connected
				// is false.
				synchronized (Dance.lock) {
					Dance.lock.notify();
				}
				return;
			}
			if (socket != null) {
				try {
					if (output == null) {
						output = socket.openOutputStream();
					}
					if (input == null) {
						input = socket.openInputStream();
					}
				} catch (Exception addressErr) {
					// closes the socket and any stream already opened
					disconnect();
					online = false;
					
					defaultServer = false;
					connected = false;
					DanceCanvas.connected = false;
					synchronized (Dance.lock) {
						Dance.lock.notify();
					}
					return;
				}
			}

			// Only a connection to serverAddress itself sets defaultServer and posts 10000; any
			// other host posts 10001.
			if (host.equals(serverAddress)) {
				// 本台服务器链接
				defaultServer = true;
				BaseScreen.postEvent(7, 10000);

			} else {
				connected = true;
				BaseScreen.postEvent(7, 10001);
			}
			connected = true;
			online = true;
			closed = false;

			// The writer starts only after closed is cleared, because its loop exits at once while
			// closed is true.
			Runnable writer = new SocketWriter(this);

			Thread t = new Thread(writer);

			t.start();

			while (!closed) {// 循环读取服务端发来的数据

				if (input != null) {

					int read = 0;

					try {

						// A short read keeps its bytes and reads on to the word's end; the end of
						// the stream is a read failure.
						while (read < 4) {
							int n = input.read(header, read, 4 - read);
							if (n == -1) {
								throw new IOException("end of stream");
							}
							read += n;
						}
						// The false result, returned when fewer than 4 bytes are free, is not
						// checked here.
						appendChunk(header, 4);
					} catch (Exception e) {

						String failure = e.toString() + "//读失败！\n";

						try {

							Thread.sleep(80);

						} catch (Exception ex) {
							String sleepFailure = "t" + ex.toString();
						}
						// 不在线
						online = false;

						// Ends this loop and also the writer's loop.
						closed = true;

						if (reconnectPending) {
							reconnectPending = false;

							if (DanceCanvas.currentScreen instanceof OptionList) {
								DanceCanvas.popScreen();
							}

							// post the message
							BaseScreen.postEvent(5, 103);
						}
					}
				}

			}

		} catch (Exception ce) {
		}
	}
}
