package emo.system;

/**
 * The program's constants by number: 7 its release (version), 9 its product name; URL 2 the web
 * site of the suite. The version and name come from the build's manifest when the program runs
 * from its jar; otherwise from the system properties "emo.version" and "emo.product".
 */
public final class AppConstants {

    public static final int RELEASE = 7;
    public static final int PRODUCT_NAME = 9;
    public static final int SITE_URL = 2;

    private static final String SITE = "http://www.office-suite.example";

    private AppConstants() {
    }

    public static String getString(int id) {
        Package p = AppConstants.class.getPackage();
        switch (id) {
            case RELEASE: {
                String v = p == null ? null : p.getImplementationVersion();
                return v != null ? v : System.getProperty("emo.version", "");
            }
            case PRODUCT_NAME: {
                String t = p == null ? null : p.getImplementationTitle();
                return t != null ? t : System.getProperty("emo.product", "Spreadsheet");
            }
            default:
                return "";
        }
    }

    /** The information id: the same values as {@link #getString}. */
    public static String getInfo(int id) {
        return getString(id);
    }

    public static String getUrl(int id) {
        return id == SITE_URL ? SITE : "";
    }
}
