package hr.taltalix.post.androidclient;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Manifest and resources come from com/android/tools/test_config.properties on the test class
 * path, which the build writes; the SDK comes from robolectric.properties.
 */
public class MyCustomRunner extends RobolectricTestRunner {
  public MyCustomRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }
}
