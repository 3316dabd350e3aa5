/*
 * The callbacks SocketClient posts on the UI thread to the listener set last.
 */
package com.obrevo.tas.socket;

/**
 * What SocketClient reports, always on the UI thread.
 */
public interface SocketClientListener {
	void onConnected();
	void onDisconnected();
	// buf holds one whole packet: its 6-byte header, then the body; len is its size.
	void onReceived(byte[] buf, int len);
	void onConnectFailure();
	void onDisconnectFailure();
}
