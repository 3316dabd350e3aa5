/*
 * A cursor over a byte array. setBuffer sets the array and its usable length and restarts at 0,
 * and each readInt takes the next four bytes.
 */
package com.obrevo.tas.socket;

/**
 * Reads big-endian ints one after another from the start of a buffer.
 */
public class PacketBuffer {

	private byte[] buf;
	private int len;
	private int pos;

	public void setBuffer(byte[] buf, int len) {
		this.buf = buf;
		this.len = len;
		this.pos = 0;
	}

	public int readInt() {
		// At least four bytes must remain: with len 6 and pos 4, pos + 4 = 8 > 6 and the call
		// throws without moving pos.
		if (pos + 4 > len) {
			throw new IndexOutOfBoundsException("readInt at " + pos + " of " + len);
		}
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0xff stops sign extension of negative bytes: 00 00 01 2C gives (1 << 8) | 0x2C
			// = 300.
			value = (value << 8) | (buf[pos++] & 0xff);
		}
		return value;
	}
}
