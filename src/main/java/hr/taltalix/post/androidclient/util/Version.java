/*
 * Reads the app's version name from the PackageManager and formats it for display and request
 * headers.
 */
package hr.taltalix.post.androidclient.util;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;

public class Version {

    private final Context context;

    @Inject
    public Version(final Context context) {
        this.context = context;
    }

    public String getVersionName() {
        String versionBuffer = "";
        try {
            // The format adds a space and a line separator, so version name 2.1 gives '2.1 ' plus
            // a newline; when the package lookup fails the result stays the empty string.
            versionBuffer = String.format("%s %n", getAppVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionBuffer;
    }

    public String getDatabaseName() {
        // Adds the same trailing space and line separator as getVersionName.
        return String.format("%d %n", getDatabaseVersion());
    }

    private String getAppVersionName() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    private int getDatabaseVersion() {
        return 0;
    }
}
