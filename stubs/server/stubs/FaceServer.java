/*
 * Stand-in for the face-chat (video chat) server, which is not rebuilt here: a plain relay.
 * Run: java stubs/server/stubs/FaceServer.java [port]   (18081 by default)
 *
 * It reads packets (a 6-byte header: start marker, type, body length big-endian; then the body),
 * prints a line per packet and writes each packet back to its sender.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FaceServer {

	public static final int PORT = 18081;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("face server: localhost:" + port);
		new java.util.concurrent.CountDownLatch(1).await();		// its threads are daemons
	}

	public static ServerSocket start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					daemon(() -> relay(client));
				}
			} catch (IOException e) {
				// closed
			}
		});
		return server;
	}

	static void relay(Socket client) {
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] header = new byte[6];
				in.readFully(header);
				int length = ((header[2] & 0xff) << 24) | ((header[3] & 0xff) << 16) | ((header[4] & 0xff) << 8) | (header[5] & 0xff);
				byte[] body = new byte[length];
				in.readFully(body);
				System.out.println("face server: packet type " + header[1] + ", length " + length);
				out.write(header);
				out.write(body);
				out.flush();
			}
		} catch (IOException e) {
			// the client left
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "face-server");
		t.setDaemon(true);
		t.start();
	}
}
