package app.filter.util;

/**
 * Class flag bits used by the sheet program.
 */
public class FlagBits {
    /** The width bits of value starting at bit start, e.g. bitField(5, 1, v) is bit 5 of v. */
    public static int bitField(int start, int width, int value) {
        return (value >>> start) & ((1 << width) - 1);
    }

    /** Creates the folder at path and its parents when missing. */
    public static boolean ensureDirectory(String path) {
        java.io.File dir = new java.io.File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
