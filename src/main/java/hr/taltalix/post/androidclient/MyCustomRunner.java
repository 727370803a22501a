package hr.taltalix.post.androidclient;

import org.junit.runners.model.InitializationError;
import org.robolectric.AndroidManifest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.res.Fs;

public class MyCustomRunner extends RobolectricTestRunner {
  public MyCustomRunner(Class<?> testClass) throws InitializationError {
    super((Class<?>)testClass);
  }

  /**
   * Manifest and resources come from the two paths below instead of the runner's default lookup.
   * The target SDK is always reported as 18, whatever the manifest declares.
   */
  @Override protected AndroidManifest getAppManifest(Config config) {
    String manifestPath = "your_manifest_path";
    String resPath = "your_res_path";
    return new AndroidManifest(Fs.fileFromPath(manifestPath), Fs.fileFromPath(resPath)) {
      @Override public int getTargetSdkVersion() {
        return 18;
      }
    };
  }
}
