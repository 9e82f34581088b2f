package emo.doors;

/**
 * The compatibility mask of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CompatibilityMask {
    private Object features;
    private Object options;
    private int flags;

    public void apply(byte[] bytes, long[] longs, int[] ints) {
    }

    public int check(byte[] bytes, long[] longs, int[] ints) {
        return 0;
    }

    public Object getFeatures() {
        return features;
    }

    public Object getOptions() {
        return options;
    }

    public int getFlags() {
        return flags;
    }
}
