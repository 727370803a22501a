/*
 * Builds the Roboguice injector for Robolectric tests: AppModule plus Roboguice's default module,
 * with every binding in the test's module overriding theirs. setUp marks the run as a test first.
 */
package hr.taltalix.post.androidclient;

import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;

import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

public class GuiceTestDepsOverride {

    private GuiceTestDepsOverride() {
    }

    public static GuiceTestDepsOverride create() {
        return new GuiceTestDepsOverride();
    }

    public Injector setUp(Module mockTestModule) {
        // Tests that replace bindings set this flag; ServerTestBase clears it to run the app as a
        // user would.
        RoboCustomActivity.testing = true;
        Module appModule = new AppModule();

        Module applicationModule = Modules.combine(appModule, RoboGuice.newDefaultRoboModule(RuntimeEnvironment.getApplication()));
        Injector injector = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication(), RoboGuice.DEFAULT_STAGE,
                Modules.override(applicationModule).with(mockTestModule));
        // Injects this helper's own members from the new injector.
        injector.injectMembers(this);
        return injector;
    }
}
