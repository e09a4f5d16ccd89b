/*
 * Runs one accept loop on a daemon thread and answers clients one at a time, closing each socket
 * after its answer, so a held answer delays every later client. The test thread changes metadata,
 * sendsMetadata and held while the loop reads them, which is why those fields are volatile. close
 * ends the loop: accept then throws, the catch swallows the error and the while check sees the
 * closed socket.
 */
package free.animeradioonline.gutisoft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small internet radio server on 127.0.0.1 for the tests. To a client that sends
 * "Icy-MetaData: 1" it answers with icy-metaint, that many audio bytes and one metadata block
 * holding the current text; to others, or when sendsMetadata is off, it sends audio alone.
 * It counts the requests, and holds each answer until the latch held is open.
 */
class IcyServer implements AutoCloseable {

	static final int METAINT = 100;

	private final ServerSocket socket;
	volatile String metadata;
	volatile boolean sendsMetadata = true;
	volatile CountDownLatch held = new CountDownLatch(0);
	final AtomicInteger requests = new AtomicInteger();

	IcyServer(String metadata) throws IOException {
		this.metadata = metadata;
		// Port 0 lets the system pick a free port. The socket is bound to loopback only, so url()
		// always names 127.0.0.1.
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accepting = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket client = socket.accept()) {
					answer(client);
				} catch (IOException closed) {
					// the server was closed, or the client left
				}
			}
		});
		accepting.setDaemon(true);
		accepting.start();
	}

	String url() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/stream";
	}

	private void answer(Socket client) throws IOException {
		BufferedReader request = new BufferedReader(
				new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		boolean wantsMeta = false;
		// Reads header lines up to the blank line. A header counts only when the whole line
		// matches, ignoring case, so "Icy-MetaData:1" with no space is not recognised.
		for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
			wantsMeta |= line.equalsIgnoreCase("Icy-MetaData: 1");
		}
		wantsMeta &= sendsMetadata;
		// The request is counted before the wait on held, so a held request already counts.
		requests.incrementAndGet();
		try {
			held.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
				+ (wantsMeta ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(new byte[METAINT]);
		byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
		// Rounds up to 16-byte units, for example 40 bytes gives 3 units and a 49-byte block
		// padded with zeros. The length byte holds at most 255 units, which is 4080 bytes of text.
		int blocks = (text.length + 15) / 16;
		byte[] block = new byte[1 + blocks * 16];
		block[0] = (byte) blocks;
		System.arraycopy(text, 0, block, 1, text.length);
		// Without metadata, another METAINT audio bytes go out where the block would be.
		out.write(wantsMeta ? block : new byte[METAINT]);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
