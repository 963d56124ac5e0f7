/*
 * Update-server stand-in (the vendor's update server can't be had here), on loopback. It serves the
 * versions and files of a folder: each file "<version>.apk" is one version, the newest being the
 * one whose dot-separated numbers compare highest. Every request is a 4-byte big-endian length
 * (what follows it, the type byte included), the type byte, and then:
 *
 * 30, version: answered with the length, status 40 when a newer version is there or 30 when the
 *     phone's is the newest, and the newest version's text.
 * 31, version: answered with length 5, 31 and the length of "<version>.apk" (0 when it is not
 *     there); after the phone's acknowledgement (length 1, then 32) the file follows.
 * 0x01, phone type, project id (4 bytes), version: answered with the length and a body of type,
 *     phone type and project id again, then the newest version's text, or "201" when nothing is
 *     newer than the phone's.
 * 0x03, phone type, project id, version: the same head, then the length of "<version>.apk" as 4
 *     bytes, or "201" when it is not there; after the acknowledgement the file follows.
 *
 * Usage: java stubs.UpdateServer PORT FOLDER
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class UpdateServer extends LoopbackServer {
	private static final Charset GB2312 = Charset.forName("GB2312");

	private final File folder;

	public UpdateServer(int port, File folder) throws IOException {
		super(port);
		this.folder = folder;
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	private String newest() {
		String best = null;
		File[] files = folder.listFiles();
		for (File f : files == null ? new File[0] : files) {
			String name = f.getName();
			if (name.endsWith(".apk")) {
				String v = name.substring(0, name.length() - 4);
				if (best == null || compare(v, best) > 0) best = v;
			}
		}
		return best;
	}

	private static void frame(DataOutputStream out, byte[] body) throws IOException {
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	/** Waits for the acknowledgement, then sends the file. */
	private static void sendAfterAck(DataInputStream in, DataOutputStream out, File file) throws IOException {
		in.readInt();
		if (in.readByte() == 32) {
			out.write(Files.readAllBytes(file.toPath()));
			out.flush();
		}
	}

	@Override
	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		byte[] req = new byte[in.readInt()];
		in.readFully(req);
		byte type = req[0];
		String newest = newest();
		if (type == 30 || type == 31) {
			String version = new String(req, 1, req.length - 1, GB2312);
			File file = new File(folder, version + ".apk");
			if (type == 30) {
				byte[] v = (newest == null ? version : newest).getBytes(GB2312);
				out.writeInt(v.length + 1);
				out.write(newest != null && compare(newest, version) > 0 ? 40 : 30);
				out.write(v);
			} else {
				out.writeInt(5);
				out.write(31);
				out.writeInt(file.exists() ? (int) file.length() : 0);
			}
			out.flush();
			if (type == 31 && file.exists()) {
				sendAfterAck(in, out, file);
			}
			return;
		}
		String version = new String(req, 6, req.length - 6, GB2312);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(req, 0, 6);
		File file = new File(folder, version + ".apk");
		if (type == 0x01) {
			body.write((newest != null && compare(newest, version) > 0 ? newest : "201").getBytes(GB2312));
			frame(out, body.toByteArray());
		} else if (file.exists()) {
			new DataOutputStream(body).writeInt((int) file.length());
			frame(out, body.toByteArray());
			sendAfterAck(in, out, file);
		} else {
			body.write("201".getBytes(GB2312));
			frame(out, body.toByteArray());
		}
	}

	public static void main(String[] args) throws IOException {
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update server on 127.0.0.1:" + s.getPort() + ", serving " + args[1]);
		s.run();
	}
}
