/*
 * Keeps one socket in a process-wide singleton. connect() opens it on a new thread, publishes the
 * socket and its output stream under the object's lock, and then that same thread loops in read(),
 * cutting the stream into whole packets by the header's length field. send() writes on the
 * caller's thread under the same lock. disconnect() clears the fields before closing, which lets
 * the reading thread tell a requested close from a lost connection so the close is not reported
 * twice.
 */
package com.obrevo.tas.socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The one connection of this process to the face server. connect() and the reading run off the UI
 * thread; every callback is posted to the UI thread, to the listener set last.
 */
public class SocketClient {

	private static final String HOST = "localhost";
	private static final int PORT = 18081;

	private static SocketClient instance;

	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread whatever thread
	 * posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile SocketClientListener listener;
	private Socket socket;
	/**
	 * Written by connect(), disconnect() and read() under this object's lock; null means not
	 * connected.
	 */
	private OutputStream out;

	public static synchronized SocketClient getInstance() {
		if (instance == null) {
			instance = new SocketClient();
		}
		return instance;
	}

	public void setListener(SocketClientListener listener) {
		this.listener = listener;
	}

	public void connect() {
		new Thread() {
			@Override
			public void run() {
				Socket s;
				DataInputStream in;
				try {
					// The blocking connect runs on this new thread.
					s = new Socket(HOST, PORT);
					in = new DataInputStream(s.getInputStream());
					// Published under the lock that send() holds, so a send either sees both
					// fields or sees out as null.
					synchronized (SocketClient.this) {
						socket = s;
						out = s.getOutputStream();
					}
				} catch (IOException e) {
					Log.i("TovFace", "connect fail:" + e.getMessage());
					post(new Runnable() { public void run() { listener.onConnectFailure(); } });
					return;
				}
				post(new Runnable() { public void run() { listener.onConnected(); } });
				// The connecting thread becomes the reading thread, and stays in read() until the
				// stream ends.
				read(s, in);
			}
		}.start();
	}

	// 패킷 단위로 읽어서 onReceived 로 넘긴다
	private void read(Socket s, DataInputStream in) {
		try {
			while (true) {
				byte[] header = new byte[PacketGenerator.HEADER_SIZE];
				// readFully blocks until all 6 bytes arrive; an end of stream partway throws
				// EOFException, an IOException, which ends the loop.
				in.readFully(header);
				// Decodes bytes 2..5 as PacketGenerator.encode_header writes them: 00 00 01 2C
				// means a 300-byte body.
				int length = ((header[2] & 0xff) << 24) | ((header[3] & 0xff) << 16)
						| ((header[4] & 0xff) << 8) | (header[5] & 0xff);
				// Each packet gets a fresh array, so the posted callback cannot see a later
				// packet's bytes.
				final byte[] buf = new byte[header.length + length];
				System.arraycopy(header, 0, buf, 0, header.length);
				in.readFully(buf, header.length, length);
				post(new Runnable() { public void run() { listener.onReceived(buf, buf.length); } });
			}
		} catch (IOException e) {
			Log.i("TovFace", "read end:" + e.getMessage());
		}
		synchronized (this) {
			// disconnect() clears socket before closing it, so a read ended by that close stops
			// here and only disconnect's own callback is posted.
			if (socket != s) {
				return;		// disconnect() already reported it
			}
			socket = null;
			out = null;
		}
		post(new Runnable() { public void run() { listener.onDisconnected(); } });
	}

	/**
	 * Runs on the caller's thread and can block it until the write completes; the lock keeps
	 * packets from different threads from interleaving.
	 */
	public synchronized void send(byte[] data) {
		if (out == null) {
			Log.i("TovFace", "send: not connected");
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.i("TovFace", "send fail:" + e.getMessage());
		}
	}

	/**
	 * The fields are cleared before closing, which makes read() skip its own onDisconnected. When
	 * there is no socket, s is null, close() throws, and onDisconnectFailure is posted.
	 */
	public void disconnect() {
		Socket s;
		synchronized (this) {
			s = socket;
			socket = null;
			out = null;
		}
		try {
			s.close();
			post(new Runnable() { public void run() { listener.onDisconnected(); } });
		} catch (Exception e) {
			post(new Runnable() { public void run() { listener.onDisconnectFailure(); } });
		}
	}

	private void post(Runnable r) {
		// Every callback goes through here, so listener is read on the UI thread when the callback
		// runs, not when it was posted.
		handler.post(r);
	}
}
