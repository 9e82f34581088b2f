package app.font.size;

/**
 * Class size unit used by the sheet program.
 */
public class SizeUnit {
    public static String fromText(String str) {
        return null;
    }
}
