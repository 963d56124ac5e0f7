/*
 * Push-server stand-in (the vendor's push server can't be had here), on loopback. It reads the
 * request frame that HK_GetPushMessageThread sends (9-byte head: type, sign, 4-byte sequence,
 * state, 2-byte length, then the GB2312 body with the phone's id) and sends back each message of
 * its input file (one "com#type#tag" line each, numbered from 1) whose number is above the
 * requested sequence. A body longer than the chunk size goes out in several frames; the last has
 * sign 1. The file is read anew for every connection, which stays open until the phone closes it.
 *
 * Usage: java stubs.PushServer PORT MESSAGES_FILE [CHUNK_BYTES]
 */
package stubs;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class PushServer extends LoopbackServer {
	private static final Charset GB2312 = Charset.forName("GB2312");

	private final File messages;
	private final int chunk;
	/** The sequence that the last request asked from, -1 before any. */
	public volatile int lastRequestedSeque = -1;
	public volatile String lastPhoneId = null;

	public PushServer(int port, File messages, int chunk) throws IOException {
		super(port);
		this.messages = messages;
		this.chunk = chunk;
	}

	@Override
	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// buffered, so that a head never reaches the phone in pieces
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		byte[] head = new byte[9];
		in.readFully(head);
		int seque = ((head[2] & 0xff) << 24) | ((head[3] & 0xff) << 16) | ((head[4] & 0xff) << 8) | (head[5] & 0xff);
		byte[] body = new byte[((head[7] & 0xff) << 8) | (head[8] & 0xff)];
		in.readFully(body);
		lastPhoneId = new String(body, GB2312);
		lastRequestedSeque = seque;
		List<String> lines = Files.readAllLines(messages.toPath(), StandardCharsets.UTF_8);
		for (int n = seque + 1; n <= lines.size(); n++) {
			send(out, n, lines.get(n - 1).getBytes(GB2312));
			out.flush();
		}
		// hold the connection until the phone drops it
		while (in.read() != -1) {
		}
	}

	private void send(DataOutputStream out, int seque, byte[] body) throws IOException {
		int off = 0;
		do {
			int len = Math.min(chunk, body.length - off);
			out.write(2);
			out.write(off + len >= body.length ? 1 : 0);
			out.writeInt(seque);
			out.write(0);
			out.writeShort(len);
			out.write(body, off, len);
			off += len;
		} while (off < body.length);
	}

	public static void main(String[] args) throws IOException {
		PushServer s = new PushServer(Integer.parseInt(args[0]), new File(args[1]),
				args.length > 2 ? Integer.parseInt(args[2]) : 1024);
		System.out.println("push server on 127.0.0.1:" + s.getPort());
		s.run();
	}
}
