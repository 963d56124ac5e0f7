/*
 * Message-server stand-in (a server that commands phones; the vendor's can't be had here), on
 * loopback, speaking HK_Message_XS_Util's packets: a 7-byte head (type, function, status, body
 * length as 4 bytes big-endian) and a GB2312 body. It answers a login (type 11) and each beat
 * (type 9) with a packet of the same type carrying the phone's id, then sends the phone the
 * commands of its input file, one "type#status#body" line each, and any given through send().
 * Every packet it gets is kept as "type#body".
 *
 * Usage: java stubs.MessageServer PORT [COMMANDS_FILE]
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageServer extends LoopbackServer {
	private static final Charset GB2312 = Charset.forName("GB2312");

	private final File commands;
	private volatile Socket phone;
	public final List<String> received = new CopyOnWriteArrayList<String>();
	public volatile int logins = 0;

	public MessageServer(int port, File commands) throws IOException {
		super(port);
		this.commands = commands;
	}

	/** Sends one packet to the phone that is logged in; false when none is. */
	public boolean send(int type, int status, String body) {
		Socket s = phone;
		if (s == null) {
			return false;
		}
		try {
			byte[] b = body.getBytes(GB2312);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			synchronized (s) {
				out.write(new byte[] { (byte) type, 1, (byte) status });
				out.writeInt(b.length);
				out.write(b);
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Closes the phone's connection, as a server that drops it would. */
	public void dropPhone() throws IOException {
		Socket s = phone;
		phone = null;
		if (s != null) {
			s.close();
		}
	}

	@Override
	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] head = new byte[7];
		while (true) {
			in.readFully(head);
			byte[] b = new byte[(head[3] & 0xff) << 24 | (head[4] & 0xff) << 16 | (head[5] & 0xff) << 8 | (head[6] & 0xff)];
			in.readFully(b);
			String body = new String(b, GB2312);
			received.add(head[0] + "#" + body);
			if (head[0] == 11) {
				phone = socket;
				logins++;
				send(11, 0, body);
				if (commands != null) {
					for (String line : Files.readAllLines(commands.toPath(), StandardCharsets.UTF_8)) {
						String[] f = line.split("#", 3);
						send(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f.length > 2 ? f[2] : "");
					}
				}
			} else if (head[0] == 9) {
				send(9, 0, body);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		MessageServer s = new MessageServer(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("message server on 127.0.0.1:" + s.getPort());
		s.run();
	}
}
