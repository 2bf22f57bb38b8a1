package tag.flyvhf.com.iconfresh;

public final class R {
  private R() {}

  public static final class drawable {
    public static int icon = 0x7f0700bd;

    public static int icon_background = 0x7f0700be;

    public static int icon_foreground = 0x7f0700bf;

    private drawable() {}
  }

  public static final class mipmap {
    public static int icon = 0x7f0d0009;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0f001c;

    public static int magasin_full_name = 0x7f0f0148;

    public static int magasin_launcher_short_name = 0x7f0f0149;

    private string() {}
  }

  public static final class style {
    public static int DCloudActivityTheme = 0x7f1000a4;

    public static int DCloudTranslucentTheme = 0x7f1000a7;

    private style() {}
  }
}
