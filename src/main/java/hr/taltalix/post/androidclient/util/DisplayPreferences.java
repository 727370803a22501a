/*
 * Reports display width, height and density as boxed integers.
 */
package hr.taltalix.post.androidclient.util;

public interface DisplayPreferences {
	
	public Integer getWidth();
	
	public Integer getHeight();
	
	public Integer getDensity();
	
}
