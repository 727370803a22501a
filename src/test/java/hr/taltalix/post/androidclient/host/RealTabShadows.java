package hr.taltalix.post.androidclient.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host glue for Robolectric, named in robolectric.properties. Robolectric replaces TabActivity,
 * ActivityGroup and TabHost with fakes that start no tab activities; the shadows here implement
 * nothing, so the framework's own tab code runs. Only LocalActivityManager, which would launch the
 * tab activities through the device's ActivityThread, is done here: each tab activity is driven by
 * Robolectric, as a child of the tab screen, the way the framework moves it between states.
 */
public class RealTabShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class RobolectricLocalActivityManager {

        @RealObject
        private LocalActivityManager realObject;
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
        private ActivityController<? extends Activity> resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            if (resumed != null && resumed != controller) {
                resumed.pause();
            }
            if (controller == null) {
                Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                controller = Robolectric.buildActivity(activityClass, intent).create();
                // Creating attaches the activity with no parent; it is the tab screen's child.
                Activity parent = ReflectionHelpers.getField(realObject, "mParent");
                ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
                Shadows.shadowOf(controller.get()).setParent(parent);
                controller.start().postCreate(null);
                started.put(id, controller);
            }
            if (resumed != controller) {
                controller.resume();
            }
            resumed = controller;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return resumed == null ? null : resumed.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }
    }
}
