package hr.taltalix.post.androidclient;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
