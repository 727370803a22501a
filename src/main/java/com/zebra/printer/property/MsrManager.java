/*
 * Collects track data that can arrive over several calls and splits it into up to three track byte
 * arrays. handleMsrData appends each chunk to a shared 228-byte buffer. Once a terminator pattern
 * is found past index 0, the whole buffer is parsed by a fixed-layout path keyed on the mode byte
 * at index 1. Otherwise the current chunk is scanned for the start and end sentinels set through
 * setSentinelCharacter. Both paths overwrite mTrackDatas, which getTrackDatas returns and
 * clearMsrData empties. Buffer state persists between calls, so the chunks of one read must be
 * passed in order.
 */
package com.zebra.printer.property;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class MsrManager {
	/** Encryption enabled flag */
	private boolean mIsEncrypted;
	/** Track 123 data format */
	private static final byte[] TRACK123_COMMAND = {};
	/**
	 * getMsrMode tests these after TRACK123_COMMAND, in declaration order.
	 */
	private static final byte[] TRACK1_AUTO_TRIGGER = {};
	private static final byte[] TRACK2_AUTO_TRIGGER = {};
	private static final byte[] TRACK3_AUTO_TRIGGER = {};
	private static final byte[] TRACK12_AUTO_TRIGGER = {};
	private static final byte[] TRACK23_AUTO_TRIGGER = {};
	private static final byte[] TRACK123_AUTO_TRIGGER = {};
	/** Maximum Track Data Length */
	private static final int TRACK1_MAX_DATA_LENGTH = 76;
	/**
	 * Sizes of the per-track arrays that handleSingleByteSentinelMode allocates; copyTrackData
	 * stops when an array is full, so longer track data is cut off.
	 */
	private static final int TRACK2_MAX_DATA_LENGTH = 37;
	private static final int TRACK3_MAX_DATA_LENGTH = 104;
	/** Track Datas */
	private byte[][] mTrackDatas = new byte[3][];
	/** Sentinel Characters */
	private String[] mStartSentinelCharacters = new String[3];
	/**
	 * Set per track by setSentinelCharacter; handleMultiByteSentinelMode skips a track whose start
	 * or end sentinel is still null.
	 */
	private String[] mEndSentinelCharacters = new String[3];
	/** Track Buffer */
	private byte[] mTrackBuffer = new byte[228];
	/** track buffer position */
	private int mTrackBufferPosition;
	/*
	 * Constructor
	 */
	public MsrManager() {
		super();
	}
	/*
	 * get msr memory switch
	 */
	public static int getMsrMode(byte[] memory_switch) {
		// Returns 65 to 71 for the first matching pattern and 72 when none matches, so a pattern
		// equal to two constants gets the earlier code.
		if (Arrays.equals(memory_switch, TRACK123_COMMAND)) {
			return 65;
		} else if (Arrays.equals(memory_switch, TRACK1_AUTO_TRIGGER)) {
			return 66;
		} else if (Arrays.equals(memory_switch, TRACK2_AUTO_TRIGGER)) {
			return 67;
		} else if (Arrays.equals(memory_switch, TRACK3_AUTO_TRIGGER)) {
			return 68;
		} else if (Arrays.equals(memory_switch, TRACK12_AUTO_TRIGGER)) {
			return 69;
		} else if (Arrays.equals(memory_switch, TRACK23_AUTO_TRIGGER)) {
			return 70;
		} else if (Arrays.equals(memory_switch, TRACK123_AUTO_TRIGGER)) {
			return 71;
		} else {
			return 72;
		}
	}
	/** set sentinel character
	 *	
	 * @param sc_byte
	 * @param track_mode
	 *
	 */
	public void setSentinelCharacter(byte[] sc_byte, int track_mode) {
		// Start sentinel is bytes 3 up to the 0x1F separator; end sentinel follows it, minus one
		// trailing byte. Example: 10 bytes with 0x1F at 5 give start bytes 3-4, end bytes 6-8.
		// track_mode is 1-based. Without 0x1F, r_index is -1 and String throws
		// IndexOutOfBoundsException.
		int r_index = linearSearch(sc_byte, 0, sc_byte.length, (byte)0x1F);
		mStartSentinelCharacters[track_mode - 1] = new String(sc_byte, 0x03, r_index - 0x03);
		mEndSentinelCharacters[track_mode - 1] = new String(sc_byte, r_index + 1, sc_byte.length - 1 - (r_index + 1));
	}
	/** isEncrypted
	 *	
	 * @return
	 *
	 */
	public boolean isEncrypted() {
		return mIsEncrypted;
	}
	/** set encryption
	 *
	 * @param enc
	 *
	 */
	public void setEncryption(boolean enc) {
		mIsEncrypted = enc;
	}
	/** handle msr data
	 *	
	 * @param msr_data
	 *
	 */
	public boolean handleMsrData(byte[] msr_data) {
		boolean result = true;
		// A chunk that starts with 0x02, has a mode byte 0x41-0x46, then 0x31 0x31 0x1C begins a
		// new read, so bytes buffered from an earlier read are discarded first.
		if (msr_data[0] == 0x02 
				&& (msr_data[1] >= 0x41 
						&& msr_data[1] <= 0x46)
				&& (msr_data[2] == 0x31 
						&& msr_data[3] == 0x31 
						&& msr_data[4] == 0x1C)) {
			mTrackBufferPosition = 0;
			Arrays.fill(mTrackBuffer, (byte)0);
		}
		try {
			// copy bytes up to the first zero byte
			int i = 0;
			// Bytes after the chunk's first 0x00 are not buffered. Going past 228 bytes throws,
			// the exception is caught below, and the partial read is dropped.
			while (i < msr_data.length && msr_data[i] != 0x00) {
				mTrackBuffer[mTrackBufferPosition ++] = msr_data[i ++];
			}
			
			// get termination index
			int e_index = linearSearch(mTrackBuffer, 0, mTrackBufferPosition, new byte[]{});
			// A match at index 0 does not count. On a match, the whole buffer goes to the
			// fixed-layout parser and is then cleared for the next read.
			if (e_index > 0) {
				handleSingleByteSentinelMode(mTrackBuffer);
				mTrackBufferPosition = 0;
				Arrays.fill(mTrackBuffer, (byte)0);
				return result;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			mTrackBufferPosition = 0;
			Arrays.fill(mTrackBuffer, (byte)0);
		}
		// Reached when no terminator has been buffered yet or after an overflow. Only the current
		// chunk is searched, and the result is false when no configured track is found.
		result = handleMultiByteSentinelMode(msr_data);
		return result;
	}
	/** copy track data
	 *	
	 * @param track_data
	 * @param dst
	 * @param copy_index
	 * @param mode_ex
	 * @return
	 *
	 */
	private int copyTrackData(byte[] track_data, byte[] dst, int copy_index, boolean mode_ex) {
		// Copies until track_data is full or a stop marker is reached, and returns where copying
		// ended in dst. With mode_ex the marker is 0x1C and the index returned is one past the
		// stop point, ready for the next track. Otherwise copying stops at 0x03 followed by 0x0D
		// 0x0A, and the index of that 0x03 is returned.
		int _index = copy_index;
		if (mode_ex == true) {
			while (_index - copy_index < track_data.length && dst[_index] != 0x1C) {
				track_data[_index - copy_index] = dst[_index ++];
			}
			_index ++;
		} else {
			while (_index - copy_index < track_data.length 
					&&	(dst[_index] != 0x03
					|| (dst[_index + 1] != 0x0D || dst[_index + 2] != 0x0A))) {
				track_data[_index - copy_index] = dst[_index ++];
			}
		}
		return _index;
	}
	
	private void handleSingleByteSentinelMode(byte[] msr_data) {
		// Modes 0x41, 0x42 and 0x44 carry one track starting at index 5. Modes 0x43, 0x45 and 0x46
		// carry two or three tracks starting at 6, split by 0x1C. Nested calls chain end indexes:
		// for 0x43, track 1 runs from 6 to its 0x1C and track 2 from the next byte. Absent tracks
		// become null, and other mode bytes leave mTrackDatas unchanged.
		switch (msr_data[1]) {
		case 0x41:
			mTrackDatas[0] = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrackDatas[1] = null;
			mTrackDatas[2] = null;
			copyTrackData(mTrackDatas[0], msr_data, 5, false);
			break;
		case 0x42:
			mTrackDatas[0] = null;
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = null;
			copyTrackData(mTrackDatas[1], msr_data, 5, false);
			break;
		case 0x43:
			mTrackDatas[0] = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = null;
			copyTrackData(mTrackDatas[1], msr_data, copyTrackData(mTrackDatas[0], msr_data, 6, true), false);
			break;
		case 0x44:
			mTrackDatas[0] = null;
			mTrackDatas[1] = null;
			mTrackDatas[2] = new byte[TRACK3_MAX_DATA_LENGTH];
			copyTrackData(mTrackDatas[2], msr_data, 5, false);
			break;
		case 0x45:
			mTrackDatas[0] = null;
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = new byte[TRACK3_MAX_DATA_LENGTH];
			copyTrackData(mTrackDatas[2], msr_data, copyTrackData(mTrackDatas[1], msr_data, 6, true), false);
			break;
		case 0x46:
			mTrackDatas[0] = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = new byte[TRACK3_MAX_DATA_LENGTH];
			copyTrackData(mTrackDatas[2], msr_data, copyTrackData(mTrackDatas[1], msr_data, copyTrackData(mTrackDatas[0], msr_data, 6, true), true), false);
			break;
		default:
			break;
		}
	}
	/** Linear Search
	 *
	 * @param s
	 * @param start
	 * @param end
	 * @param c
	 * @return
	 *
	 */
	private int linearSearch(byte[] s, int start, int end, byte c) {
		// Returns the first index in [start, end) that holds c, or -1.
		for (int i = start; i < end; i ++) {
			if (s[i] == c) {
				return i;
			}
		}
		return -1;
	}
	/** Linear Search
	 *
	 * @param s
	 * @param start
	 * @param end
	 * @param p
	 * @return
	 *
	 */
	private int linearSearch(byte[] s, int start, int end, byte[] p) {
		int match;
		// Returns the first index in [start, end) where all of p matches without reading past end,
		// or -1. Example: searching {1,2} in {0,1,2} with end 3 returns 1.
		for (int i = start; i < end; i ++) {
			match = 0;
			for (int j = 0; j < p.length; j ++) {
				if (i + j < end && p[j] == s[i + j]) {
					match ++;
				} else {
					break;
				}
			}
			if (match == p.length) {
				return i;
			}
		}
		return -1;
	}
	/** handle multi byte sentinel mode
	 *	
	 * @param msr_data
	 * @return true or false
	 *
	 */
	private boolean handleMultiByteSentinelMode(byte[] msr_data) {
		// Tracks are searched in order, and g_index only moves forward, so a track is found only
		// after the end of the previous found track.
		byte[][] td1 = new byte[3][];
		int g_index = 0;
		boolean result = false;
		for (int i = 0; i < td1.length; i ++) {
			if (mStartSentinelCharacters[i] == null || mEndSentinelCharacters[i] == null) {
				continue;
			}
			byte[] ss = mStartSentinelCharacters[i].getBytes();
			byte[] es = mEndSentinelCharacters[i].getBytes();
			ByteBuffer buffer = ByteBuffer.allocate(es.length + 2);
			buffer.put(es);
			buffer.put(new byte[]{});
			int s_index = linearSearch(msr_data, g_index, msr_data.length, ss);
			if (s_index >= g_index) {
				int e_index = linearSearch(msr_data, g_index, msr_data.length, buffer.array());
				if (e_index > 0) {
					// Keeps the bytes between the end of the start sentinel and the end pattern.
					// Example: a one-byte start sentinel at 4 and an end pattern at 10 keep bytes
					// 5 to 9. g_index then moves past the end pattern.
					td1[i] = Arrays.copyOfRange(msr_data, s_index + ss.length, e_index);
					mTrackDatas[i] = td1[i];
					g_index = e_index + buffer.capacity();
					result = true;
				}
			}
		}
		return result;
	}
	/** clear msr data
	 * 
	 *
	 */
	public void clearMsrData() {
		// Only the track references are dropped; the partial buffer used by handleMsrData is left
		// unchanged.
		for (int i = 0; i < mTrackDatas.length; i ++) {
			mTrackDatas[i] = null;
		}
	}
	/** get track datas
	 *
	 * @return byte[][]
	 *
	 */
	public byte[][] getTrackDatas() {
		// Returns the live array, so later reads overwrite what a caller holds; entries may be
		// null.
		return mTrackDatas;
	}
}
