package app.common.data;

/**
 * Reads the tab-stop block of a paragraph's attributes: {count, position 0, alignment 0,
 * leader 0, position 1, ...}.
 */
public class TabArrays {

    public static int getTabCount(short[] data) {
        return data == null || data.length == 0 ? 0 : Math.min(data[0], (data.length - 1) / 3);
    }

    public static int getTabPosition(short[] data, int index) {
        return data[1 + 3 * index];
    }

    public static Object getTabAlignment(short[] data, int index) {
        return Integer.valueOf(data[2 + 3 * index]);
    }

    public static Object getTabLeader(short[] data, int index) {
        return Integer.valueOf(data[3 + 3 * index]);
    }
}
