/*
 * Text sizes in scaled pixels that DefaultTablesFactory passes to setTextSize.
 */
package hr.taltalix.post.androidclient.util;

public class FontConstants {
	
	public static final long LABEL_SIZE = 20L; 
	public static final long TEXT_SIZE = 18L;
	public static final long TITLE_SIZE = 40L;
}
