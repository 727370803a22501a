/*
 * Resolves the app's launcher activity the way Android does and starts it under Robolectric. It
 * then prints the activity's title and the text of every visible text view on its screen. The test
 * asserts nothing, so it serves only to look at the first screen.
 */
package hr.taltalix.post.androidclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app the way Android does, in Robolectric as its host: the manifest's MAIN/LAUNCHER
 * activity is resolved and started, and what its screen shows is printed.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is taken, so the test throws if the manifest declares no launcher
        // activity.
        String activityName = found.get(0).activityInfo.name;
        // The intent is given the resolved class name so that the activity receives an explicit
        // launcher intent. setup() drives the activity through create, start and resume until it
        // is visible.
        Activity activity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class),
                launcher.setClassName(RuntimeEnvironment.getApplication(), activityName)).setup().get();
        System.out.println("Started " + activityName + ": \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. Only each view's own visibility is checked, and the
     * children of every group are visited.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
