/*
 * Base of the server stand-ins in stubs/: a server socket on loopback that serves each connection
 * on its own daemon thread until it is closed.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class LoopbackServer extends Thread {
	private final ServerSocket server;

	protected LoopbackServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Serves one connection; the socket is closed after it returns. */
	protected abstract void serve(Socket socket) throws IOException;

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> {
					try (Socket socket = s) {
						serve(socket);
					} catch (IOException e) {
						// the phone went away
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}
}
