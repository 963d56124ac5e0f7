/*
 * Sign-in stand-in (the vendor's login and registration servers can't be had here), on loopback.
 * It knows the accounts of its input file, one "user#password#reply" line each, and checks every
 * request against them: a request body starts with "user#password".
 *
 * xp: '@', four ASCII digits, then the Base64 of type, function, state and the GB2312 body, as
 *     HK_Message_XP_Util.mEnMsgData builds it. Function 1 is a login: a match is answered in
 *     state 2 with the account's reply as body, an unknown user in state 4, a wrong password in
 *     state 5. Function 8 registers: a new user is added and answered in state 2, a known one in
 *     state 4. Answers are plain '@' frames with type and function echoed.
 * wf-login, wf-reg: an 8-byte head (1, 1, type, 1, then the frame length, head included, as 4 bytes
 *     big-endian) and a UTF-8 body; the answer is framed the same way. A login match is answered
 *     "[0]" and the account's reply, an unknown user "[1]", a wrong password "[2]". A registration
 *     of a new user is answered "[9]" and the user, of a known one "[1]".
 *
 * Usage: java stubs.SignInServer xp|wf-login|wf-reg PORT ACCOUNTS_FILE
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
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer extends LoopbackServer {
	private static final Charset GB2312 = Charset.forName("GB2312");

	private final String protocol;
	/** user to {password, reply} */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	/** The body of the last request, as the phone sent it. */
	public volatile String lastRequest = null;

	public SignInServer(String protocol, int port, File accountsFile) throws IOException {
		super(port);
		this.protocol = protocol;
		for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("#", 3);
			if (f.length >= 2) {
				accounts.put(f[0], new String[] { f[1], f.length > 2 ? f[2] : "" });
			}
		}
	}

	/** 0 a match, 1 an unknown user, 2 a wrong password. */
	private int check(String body) {
		String[] f = body.split("#");
		String[] account = accounts.get(f[0]);
		if (account == null) {
			return 1;
		}
		return f.length > 1 && account[0].equals(f[1]) ? 0 : 2;
	}

	/** Adds the user of body; false when it is known already. */
	private boolean register(String body) {
		String[] f = body.split("#");
		return accounts.putIfAbsent(f[0], new String[] { f.length > 1 ? f[1] : "", "" }) == null;
	}

	@Override
	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		if (protocol.equals("xp")) {
			byte[] head = new byte[5];
			in.readFully(head);
			byte[] encoded = new byte[Integer.parseInt(new String(head, 1, 4, StandardCharsets.US_ASCII))];
			in.readFully(encoded);
			byte[] frame = Base64.getMimeDecoder().decode(encoded);
			String body = lastRequest = new String(frame, 3, frame.length - 3, GB2312);
			byte state;
			String reply = null;
			if (frame[1] == 8) {
				state = (byte) (register(body) ? 2 : 4);
			} else {
				int c = check(body);
				state = (byte) (c == 0 ? 2 : c == 1 ? 4 : 5);
				reply = c == 0 ? accounts.get(body.split("#")[0])[1] : null;
			}
			byte[] b = reply == null ? new byte[0] : reply.getBytes(GB2312);
			out.write(String.format("@%04d", b.length + 3).getBytes(StandardCharsets.US_ASCII));
			out.write(new byte[] { frame[0], frame[1], state });
			out.write(b);
		} else {
			byte[] head = new byte[8];
			in.readFully(head);
			byte[] b = new byte[((head[4] & 0xff) << 24 | (head[5] & 0xff) << 16 | (head[6] & 0xff) << 8 | (head[7] & 0xff)) - 8];
			in.readFully(b);
			String body = lastRequest = new String(b, StandardCharsets.UTF_8);
			String reply;
			if (protocol.equals("wf-reg")) {
				reply = register(body) ? "[9]" + body.split("#")[0] : "[1]";
			} else {
				int c = check(body);
				reply = c == 0 ? "[0]" + accounts.get(body.split("#")[0])[1] : "[" + c + "]";
			}
			byte[] r = reply.getBytes(StandardCharsets.UTF_8);
			out.write(new byte[] { 1, 1, head[2], 1 });
			out.writeInt(r.length + 8);
			out.write(r);
		}
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		SignInServer s = new SignInServer(args[0], Integer.parseInt(args[1]), new File(args[2]));
		System.out.println(args[0] + " sign-in server on 127.0.0.1:" + s.getPort());
		s.run();
	}
}
