/*
 * Builds a randomized byte sequence. Two numbers, v and a, are each written after a fixed prefix.
 * Then come slices of SECURITY_DATA around one of five commands, chosen by a value derived from v
 * and a.
 */
package com.zebra.printer.property;

import java.nio.ByteBuffer;
import java.util.Random;

public final class SecurityManager {
	/** Security Command */
	private static final byte[] SECURITY_COMMAND1 = { 0x1B, 0x1D };
	private static final byte[] SECURITY_COMMAND2 = { 0x1C, 0x7A };
	private static byte[] PRINTMODE_COMMAND = {};
	private static byte[] JUSTIFICATION_COMMAND = {};
	private static byte[] CHARACTERSIZE_COMMAND = {};
	private static byte[] CUTTING_COMMAND = {};
	private static byte[] NVDOWNLOAD_COMMAND = {};
	/** Security Data */
	private static byte[] SECURITY_DATA = {};
	/** get random for security 
	 *
	 * @param seed1
	 * @param seed2
	 * @return
	 *
	 */
	private static int getRandom(int seed1, int seed2) {
		// Reduces a value from 0 to 32766 into [seed1, seed2]; for example, seed1 0 and seed2 300
		// map 32766 to 32766 % 301 = 258.
		Random rs = new Random();
		int rn = rs.nextInt(32767);
		if (rn < 0)
			rn = -rn;
		return rn % (seed2 - seed1 + 1) + seed1;
	}
	/** get secure code
	 *
	 * @return
	 *
	 */
	public static byte[] getSecurityCode() {
		// v is redrawn until it lies in 81-99, and a until it lies in 1-29 and does not divide v,
		// so x is never zero. Example: v 85, a 20 gives x 5, m 0, n 19; the output is 2 data
		// bytes, the print-mode command, then 14 more data bytes.
		int v = getRandom(0, 300) % 100;
		while (v < 81 || v >= 100) {
			v = getRandom(0, 300) % 100;
		}
		int a = getRandom(0, 300) % 30;
		while (a <= 0 || a >= 30 || v % a == 0) {
			a = getRandom(0, 300) % 30;
		}
		int x = v % a;
		int y = x / 5;
		int m = x % 5;
		int n = y + m;
		if (n < 10) {
			n = 20 - n;
		}
		ByteBuffer buffer = ByteBuffer.allocate(128);
		buffer.put(SECURITY_COMMAND1);
		buffer.put((byte)(v & (byte)0xFF));
		buffer.put(SECURITY_COMMAND2);
		buffer.put((byte)(a & (byte)0xFF));
		buffer.put(SECURITY_DATA, 0, m + 0x02);
		// m is x % 5, so it is always 0 to 4.
		switch (m) {
		case 0:
			buffer.put(PRINTMODE_COMMAND);
			break;
		case 1:
			buffer.put(JUSTIFICATION_COMMAND);
			break;
		case 2:
			buffer.put(CHARACTERSIZE_COMMAND);
			break;
		case 3:
			buffer.put(CUTTING_COMMAND);
			break;
		case 4:
			buffer.put(NVDOWNLOAD_COMMAND);
			break;
		default:
			buffer.put(PRINTMODE_COMMAND);
			break;
		}
		buffer.put(SECURITY_DATA, m + 0x02, n - (0x05 + m));
		// Copies out only the bytes written, not the whole 128-byte buffer.
		byte[] data = new byte[buffer.position()];
		buffer.position(0);
		buffer.get(data, 0, data.length);
		return data;
	}
}
