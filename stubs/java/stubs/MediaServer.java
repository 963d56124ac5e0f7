/*
 * Media-server stand-in (the vendor's media server can't be had here), on loopback: it takes
 * photo and video uploads and relays talk audio. Every connection starts with an XP head as
 * HK_Message_XP_Util builds it: '@', four ASCII digits, type, function, state, GB2312 request.
 *
 * Uploads (type 'l' or 'n', any function but 2) are answered with an 8-byte XP head in state
 * headState (2 unless a test sets another); then the body is taken and saved under the folder as
 * upload-N.dat, beside upload-N.txt holding the request. The one rule for a body's length: when the
 * request's last '#' field is a number above 0, the body is that many bytes and is answered with a
 * head in state 7 once it is in; otherwise the body runs until the phone closes the connection
 * (a stream).
 * Talk audio up (type 'l', function 2) is answered in state headState too; each 42-byte frame it
 * then streams ("HDTK" and 38 bytes) is relayed to the connections whose head has any other type
 * (downloads), which get no answer head and then the frames in 420-byte packets of ten.
 *
 * Usage: java stubs.MediaServer PORT FOLDER
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaServer extends LoopbackServer {
	private static final Charset GB2312 = Charset.forName("GB2312");

	private final File folder;
	private final AtomicInteger count = new AtomicInteger();
	private final List<OutputStream> listeners = new CopyOnWriteArrayList<OutputStream>();
	/** The state that upload heads are answered in. */
	public volatile byte headState = 2;

	public MediaServer(int port, File folder) throws IOException {
		super(port);
		this.folder = folder;
		folder.mkdirs();
	}

	private static void answer(OutputStream out, byte type, byte fun, byte state) throws IOException {
		out.write(new byte[] { '@', '0', '0', '0', '3', type, fun, state });
		out.flush();
	}

	@Override
	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		byte[] head = new byte[8];
		in.readFully(head);
		byte[] r = new byte[Integer.parseInt(new String(head, 1, 4, GB2312)) - 3];
		in.readFully(r);
		String request = new String(r, GB2312);
		byte type = head[5], fun = head[6];
		if (type != 'l' && type != 'n') {
			listeners.add(out);
			while (in.read() != -1) {
			}
			listeners.remove(out);
			return;
		}
		answer(out, type, fun, headState);
		if (headState != 2) {
			return;
		}
		if (type == 'l' && fun == 2) {
			relay(in);
			return;
		}
		String[] f = request.split("#");
		long len = f[f.length - 1].matches("[0-9]+") ? Long.parseLong(f[f.length - 1]) : 0;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((len <= 0 || body.size() < len)
				&& (n = in.read(buf, 0, len > 0 ? (int) Math.min(buf.length, len - body.size()) : buf.length)) != -1) {
			body.write(buf, 0, n);
		}
		if (len > 0 && body.size() < len) {
			return;
		}
		int k = count.incrementAndGet();
		Files.write(new File(folder, "upload-" + k + ".txt").toPath(), r);
		Files.write(new File(folder, "upload-" + k + ".dat").toPath(), body.toByteArray());
		if (len > 0) {
			answer(out, type, fun, (byte) 7);
		}
	}

	private void relay(DataInputStream in) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		byte[] frame = new byte[42];
		while (true) {
			in.readFully(frame, 0, 4);
			// find the marker, a byte at a time where the stream is out of step
			while (!(frame[0] == 'H' && frame[1] == 'D' && frame[2] == 'T' && frame[3] == 'K')) {
				System.arraycopy(frame, 1, frame, 0, 3);
				frame[3] = in.readByte();
			}
			in.readFully(frame, 4, 38);
			packet.write(frame);
			if (packet.size() == 420) {
				for (OutputStream l : listeners) {
					try {
						l.write(packet.toByteArray());
						l.flush();
					} catch (IOException e) {
						listeners.remove(l);
					}
				}
				packet.reset();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		MediaServer s = new MediaServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("media server on 127.0.0.1:" + s.getPort() + ", saving under " + args[1]);
		s.run();
	}
}
