/*
 * Drains SocketClient's sendQueue on its own thread, writing the oldest packet to the client's
 * output stream and removing it once flushed. It waits on the queue's monitor while the queue is
 * empty and stops once client.closed is set.
 */
package net2;

import app.ui.BaseScreen;
import app.ui.OptionList;
import dance.DanceCanvas;

import java.io.IOException;

final class SocketWriter implements Runnable {

	// SocketClient来源
	private final SocketClient client;

	SocketWriter(SocketClient c) {
		client = c;
	}

	public final void run() {

		while (!client.closed) {

			if (!client.sendQueue.isEmpty()) {

				client.currentPacket = (byte[]) client.sendQueue
						.elementAt(0);

				try {
					// While output is null the packet stays queued.
					if (client.output != null) {
						// 发送数据
						client.output.write(client.currentPacket);

						client.output.flush();

						// 已经将数据发送，从vector中删除
						client.sendQueue.removeElement(client.currentPacket);
					}

					client.currentPacket = null;

				} catch (IOException e) {
					// Also ends SocketClient's read loop at its next check.
					client.closed = true;

					SocketClient.online = false;

					if (DanceCanvas.currentScreen instanceof OptionList) {
						DanceCanvas.popScreen();
					}
					// post the message
					BaseScreen.postEvent(5, 103);
				}
			}

			synchronized (client.sendQueue) {
				// The size is checked while holding the monitor that send holds, so a notify
				// between the check and the wait cannot be lost.
				if (client.sendQueue.size() == 0) {
					try {
						client.sendQueue.wait();
					} catch (InterruptedException e) {

					}

				}

			}
		}

	}

}
