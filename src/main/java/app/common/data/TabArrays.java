package app.common.data;

/**
 * Tab arrays.
 */
public class TabArrays {

    public static int getTabCount(short[] shorts) {
        return 0;
    }

    public static int getTabPosition(short[] shorts, int i) {
        return 0;
    }

    public static Object getTabAlignment(short[] shorts, int i) {
        return null;
    }
}
