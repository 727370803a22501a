/*
 * Maps each font constant to a file path under fonts/, which getFontLocation returns for loading.
 */
package hr.taltalix.post.androidclient.util;

public enum Fonts {
	
	DROID_SANS_MONO("fonts/DroidSansMono.ttf"),
	ANONYMOUS("fonts/Anonymous_Pro.ttf"),
	FIRA_MONO("fonts/FiraMono-Regular.otf");

	private final String fontLocation;
	
	private Fonts(String fontLocation){
		this.fontLocation = fontLocation;
	}
	
	public String getFontLocation(){
		return fontLocation;
	}
}
