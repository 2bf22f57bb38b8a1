package tag.flyvhf.com.iconfresh;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tag.flyvhf.com.iconfresh";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "41324538303530";
  public static final int VERSION_CODE = 131;
  public static final String VERSION_NAME = "1.0.31";
}
