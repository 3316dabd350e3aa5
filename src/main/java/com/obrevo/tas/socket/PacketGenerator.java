/*
 * Builds the fixed 6-byte header that SocketClient.read decodes with the same byte order.
 */
package com.obrevo.tas.socket;

/**
 * Builds packet headers: byte 0 the start marker, byte 1 the packet type (left 0 for the caller to
 * set), bytes 2..5 the body's length, big-endian.
 */
public class PacketGenerator {

	public static final byte START = 0x02;
	public static final int HEADER_SIZE = 6;

	public static byte[] encode_header(int length) {
		byte[] header = new byte[HEADER_SIZE];
		header[0] = START;
		// >>> and the byte casts keep the lowest 8 bits of each shift: length 300 gives bytes 2..5
		// = 00 00 01 2C.
		header[2] = (byte) (length >>> 24);
		header[3] = (byte) (length >>> 16);
		header[4] = (byte) (length >>> 8);
		header[5] = (byte) length;
		return header;
	}
}
