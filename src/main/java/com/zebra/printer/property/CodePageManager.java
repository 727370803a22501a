/*
 * Maps a numeric printer code-page selector to three things: a charset that encodes text into
 * bytes, the printer command that selects that page, and a display name looked up from a
 * memory-switch byte pattern. getBytes and getCodePageCommand share one numbering. A caller can
 * encode text with getBytes(str, n) and send getCodePageCommand(n, false), so the printer reads
 * those bytes with the same page. The double-byte font constants mean something to
 * getCodePageCommand only when its flag is true. The two name lookups match a byte array against a
 * pattern table and return the name at the same index in a parallel table.
 */
package com.zebra.printer.property;

import com.zebra.printer.charset.Cp437;
import com.zebra.printer.charset.Cp737;
import com.zebra.printer.charset.Cp775;
import com.zebra.printer.charset.Cp850;
import com.zebra.printer.charset.Cp852;
import com.zebra.printer.charset.Cp855;
import com.zebra.printer.charset.Cp857;
import com.zebra.printer.charset.Cp858;
import com.zebra.printer.charset.Cp860;
import com.zebra.printer.charset.Cp862;
import com.zebra.printer.charset.Cp863;
import com.zebra.printer.charset.Cp864;
import com.zebra.printer.charset.Cp865;
import com.zebra.printer.charset.Cp866;
import com.zebra.printer.charset.Windows1251;
import com.zebra.printer.charset.Windows1252;
import com.zebra.printer.charset.Windows1253;
import com.zebra.printer.charset.Windows1254;
import com.zebra.printer.charset.Windows1255;
import com.zebra.printer.charset.Windows1256;
import com.zebra.printer.charset.Windows1257;
import com.zebra.printer.charset.Windows1258;
import com.zebra.printer.utility.Command;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public final class CodePageManager {
	/**
	 * Patterns matched by getSingleByteCodePageName; a match at index i returns
	 * SINGLE_BYTE_CODE_PAGE_NAME[i], so the two arrays must be kept in the same order.
	 */
	private static final byte[][] MEMORY_SWITCH2 = {};
	
	/**
	 * Lookup is by position, not by page number: index 6 is Page 16 and index 10 is Page 21. The
	 * page numbers are the selectors that getBytes and getCodePageCommand take, e.g. Page 16 uses
	 * Windows1252 and CODE_PAGE_1252_LATIN1.
	 */
	private static final String[] SINGLE_BYTE_CODE_PAGE_NAME = {
		"Page 0 437(USA, standard Europe)",
		"Page 1 Katakana",
		"Page 2 850 (Multilingual)",
		"Page 3 860 (Portuguese)",
		"Page 4 863 (Canadian-French)",
		"Page 5 865 (Nordic)",
		"Page 16 1252 (Latin I)",
		"Page 17 866 (Cyrillic #2)",
		"Page 18 852 (Latin 2)",
		"Page 19 858 (Euro)",
		"Page 21 862 (Hebrew DOS code)",
		"Page 22 864 (Arabic)",
		"Page 23 Thai42",
		"Page 24 1253 (Greek)",
		"Page 25 1254 (Turkish)",
		"Page 26 1257 (Baltic)",
		"Page 27 Farsi",
		"Page 28 1251 (Cyrillic)",
		"Page 29 737 (Greek)",
		"Page 30 775 (Baltic)",
		"Page 31 Thai14",
		"Page 32 Hebrew Old code",
		"Page 33 1255 (Hebrew Newcode)",
		"Page 34 Thai11",
		"Page 35 Thai18",
		"Page 36 855 (Cyrillic)",
		"Page 37 857 (Turkish)",
		"Page 38 928 (Greek)",
		"Page 39 Thai16",
		"",
		"Page 41 1258 (Vietnam)",
		"Page 42 Khmer (Cambodia)",
		"Page 47 1250 (Czech)"
	};
	
	/**
	 * Eight ASCII '0'/'1' digits per row. The search returns the first equal row, so a pattern
	 * that appears twice resolves to the earlier index; for example, 00000010 gives index 1.
	 */
	private static final byte[][] MEMORY_SWITCH12 = {
		{'0', '0', '0', '0', '0', '0', '0', '1'},
		{'0', '0', '0', '0', '0', '0', '1', '0'},
		{'0', '0', '0', '0', '0', '0', '1', '0'},
		{'0', '0', '0', '0', '0', '0', '1', '1'}
	};
	/**
	 * Indexed in parallel with MEMORY_SWITCH12; it needs at least as many entries as that table,
	 * or a match on a later row throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] DOUBLE_BYTE_CODE_PAGE_NAME = {
		"",
		"",
		"",
		""
	};

	/**
	 * getCodePageCommand reads these selectors only when double_byte_font_setting is true;
	 * getBytes treats them like any unlisted selector and falls to its locale-based default.
	 */
	public static final byte DOUBLE_BYTE_FONT_CHINESE_GB2312 = 0x7E;
	public static final byte DOUBLE_BYTE_FONT_JAPANESE = 0x7F;
	public static final byte DOUBLE_BYTE_FONT_CHINESE_BIG5 = 0x7D;
	public static final byte DOUBLE_BYTE_FONT_KOREAN = 0x7C;

	/** Get bytes for specified code page
	 *
	 * @param str
	 * @param code_page
	 * @return
	 *
	 */
	public static byte[] getBytes(String str, int code_page) {
		// Each case encodes with an encoder object from the charset package, e.g. selector 2 uses
		// Cp850. Several selectors share an encoder: 0, 1, 27, 38 and 42 all encode with Cp437.
		switch (code_page) {
		case 1:
			return str.getBytes(new Cp437() );
		case 0:
			return str.getBytes(new Cp437() );
		case 2:
			return str.getBytes(new Cp850());
		case 18:
			return str.getBytes(new Cp852());
		case 30:
			return str.getBytes(new Cp775());
		case 3:
			return str.getBytes(new Cp860());
		case 21:
			return str.getBytes(new Cp862());
		case 4:
			return str.getBytes(new Cp863());
		case 22:
			return str.getBytes(new Cp864());
		case 5:
			return str.getBytes(new Cp865());
		case 17:
			return str.getBytes(new Cp866());
		case 36:
			return str.getBytes(new Cp855());
		case 37:
			return str.getBytes(new Cp857());
		case 19:
			return str.getBytes(new Cp858());
		case 29:
			return str.getBytes(new Cp737());
		case 27:// Farsi
			return str.getBytes(new Cp437() );
		case 23:// Thai42
			// Selectors 23, 31, 34, 35 and 39 use the JVM's platform default charset, so their
			// bytes depend on the machine the code runs on.
			return str.getBytes();
		case 31:// Thai14
			return str.getBytes();
		case 34:// Thai11
			return str.getBytes();
		case 35:// Thai18
			return str.getBytes();
		case 39:// Thai16
			return str.getBytes();
		case 38:
			return str.getBytes(new Cp437() );
		case 16:
			return str.getBytes(new Windows1252());
		case 26:
			return str.getBytes(new Windows1257());
		case 42:// Khmer
			return str.getBytes(new Cp437() );
		case 33:
			return str.getBytes(new Windows1255());
		case 28:
			return str.getBytes(new Windows1251());
		case 24:
			return str.getBytes(new Windows1253());
		case 25:
			return str.getBytes(new Windows1254());
		case 41:
			return str.getBytes(new Windows1258());
		case 40:
			return str.getBytes(new Windows1256());
		default:
			// Any unlisted selector, such as DOUBLE_BYTE_FONT_JAPANESE (127), picks its encoding
			// from the default locale's language and, in one branch, its country.
			Locale defaultLanguage = Locale.getDefault();
			String language = defaultLanguage.getLanguage();
			String country = defaultLanguage.getCountry();
			try {
				// The branches are tested from top to bottom, and only the first one whose
				// language equals the default's is used. A locale that matches none of them gets
				// the platform charset.
				if (language.equals((new Locale("")).getLanguage())) {
					return str.getBytes(""); //$NON-NLS-1$
				} else if (language.equals((new Locale("")).getLanguage())) {
					return str.getBytes("SHIFT_JIS"); //$NON-NLS-1$
				} else if(language.equals((new Locale("")).getLanguage())) {
					if (country.equals("")) { //$NON-NLS-1$
						return str.getBytes(""); //$NON-NLS-1$
					} else {
						return str.getBytes(""); //$NON-NLS-1$
					}
				} else {
					return str.getBytes();
				}
			} catch (UnsupportedEncodingException e) {
				// A charset name that the JVM does not support is printed to stderr and is not
				// rethrown; control leaves the switch and reaches the platform-default return
				// below.
				e.printStackTrace();
			}
		}
		// Reached only after an UnsupportedEncodingException, because every other path returns
		// inside the switch.
		return str.getBytes();
	}
	/** Get byte command for specified code page
	 *
	 * @param code_page
	 * @param double_byte_font_setting
	 * @return
	 *
	 */
	public static byte[] getCodePageCommand(int code_page, boolean double_byte_font_setting) {
		// Stays null for any selector that the chosen switch does not list, e.g. 6 or 20, so
		// callers must handle a null command.
		byte[] code_page_cmd = null;
		// With the flag set, only the four double-byte font values give a command, so selector 0
		// returns null. With it clear, those font values return null.
		if (double_byte_font_setting) {
			switch (code_page) {
			// GB2312 and BIG5 fall through to one shared command.
			case DOUBLE_BYTE_FONT_CHINESE_GB2312:
			case DOUBLE_BYTE_FONT_CHINESE_BIG5:
				code_page_cmd = Command.BIG5_GB2312;
				break;
			case DOUBLE_BYTE_FONT_JAPANESE:
				code_page_cmd = Command.SHIFT_JIS;
				break;
			case DOUBLE_BYTE_FONT_KOREAN:
				code_page_cmd = Command.KS5601;
				break;
			default:
				break;
			}
		} else {
			switch (code_page) {
			case 0:
				code_page_cmd = Command.CODE_PAGE_437_USA;
				break;
			case 1:
				code_page_cmd = Command.CODE_PAGE_KATAKANA;
				break;
			case 2:
				code_page_cmd = Command.CODE_PAGE_850_MULTILINGUAL;
				break;
			case 3:
				code_page_cmd = Command.CODE_PAGE_860_PORTUGUESE;
				break;
			case 4:
				code_page_cmd = Command.CODE_PAGE_863_CCANADIAN_FRENCH;
				break;
			case 5:
				code_page_cmd = Command.CODE_PAGE_865_NORDIC;
				break;
			case 16:
				code_page_cmd = Command.CODE_PAGE_1252_LATIN1;
				break;
			case 17:
				code_page_cmd = Command.CODE_PAGE_866_CYRILLIC2;
				break;
			case 18:
				code_page_cmd = Command.CODE_PAGE_852_LATIN2;
				break;
			case 19:
				code_page_cmd = Command.CODE_PAGE_858_EURO;
				break;
			case 21:
				code_page_cmd = Command.CODE_PAGE_862_HEBREW_DOS_CODE;
				break;
			case 22:
				code_page_cmd = Command.CODE_PAGE_864_ARABIC;
				break;
			case 23:
				code_page_cmd = Command.CODE_PAGE_THAI42;
				break;
			case 24:
				code_page_cmd = Command.CODE_PAGE_1253_GREEK;
				break;
			case 25:
				code_page_cmd = Command.CODE_PAGE_1254_TURKISH;
				break;
			case 26:
				code_page_cmd = Command.CODE_PAGE_1257_BALTIC;
				break;
			case 27:
				code_page_cmd = Command.CODE_PAGE_FARSI;
				break;
			case 28:
				code_page_cmd = Command.CODE_PAGE_1251_CYRILLIC;
				break;
			case 29:
				code_page_cmd = Command.CODE_PAGE_737_GREEK;
				break;
			case 30:
				code_page_cmd = Command.CODE_PAGE_775_BALTIC;
				break;
			case 31:
				code_page_cmd = Command.CODE_PAGE_THAI14;
				break;
			case 33:
				code_page_cmd = Command.CODE_PAGE_1255_HEBREW_NEW_CODE;
				break;
			case 34:
				code_page_cmd = Command.CODE_PAGE_THAI11;
				break;
			case 35:
				code_page_cmd = Command.CODE_PAGE_THAI18;
				break;
			case 36:
				code_page_cmd = Command.CODE_PAGE_855_CYRILLIC;
				break;
			case 37:
				code_page_cmd = Command.CODE_PAGE_857_TURKISH;
				break;
			case 38:
				code_page_cmd = Command.CODE_PAGE_928_GREEK;
				break;
			case 39:
				code_page_cmd = Command.CODE_PAGE_THAI16;
				break;
			case 40:
				code_page_cmd = Command.CODE_PAGE_1256_ARB;
				break;
			case 41:
				code_page_cmd = Command.CODE_PAGE_1258_VIETNAM;
				break;
			case 42:
				code_page_cmd = Command.CODE_PAGE_KHMER_CAMBODIA;
				break;
			default:
				break;
			}
		}
		return code_page_cmd;
	}
	/** Get Single Byte Code Page Name for specified memory switch
	 *
	 * @param memory_switch2
	 * @return
	 *
	 */
	public static String getSingleByteCodePageName(byte[] memory_switch2) {
		// Arrays.equals compares both length and content, and the first equal row wins. A null
		// argument or no match returns null.
		for (int i = 0; i < MEMORY_SWITCH2.length; i++) {
			if (Arrays.equals(memory_switch2, MEMORY_SWITCH2[i])) {
				return SINGLE_BYTE_CODE_PAGE_NAME[i];
			}
		}
		return null;
	}
	/** Get Double Byte Code Page Name for specified memory switch
	 *
	 * @param memory_switch12
	 * @return
	 *
	 */
	public static String getDoubleByteCodePageName(byte[] memory_switch12) {
		// Same first-match scan; for example, the bytes 00000011 match row 3 and return
		// DOUBLE_BYTE_CODE_PAGE_NAME[3].
		for (int i = 0; i < MEMORY_SWITCH12.length; i++) {
			if (Arrays.equals(memory_switch12, MEMORY_SWITCH12[i])) {
				return DOUBLE_BYTE_CODE_PAGE_NAME[i];
			}
		}
		return null;
	}
	
}
