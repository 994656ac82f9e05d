package jp.co.lorneto.eof;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
