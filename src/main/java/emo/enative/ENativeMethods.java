package emo.enative;

/**
 * The class type of ENativeMethods.
 */
public class ENativeMethods {
    private static int runingEIOCount;
    private static String myDocForParsing;

    public static int getRuningEIOCount() {
        return runingEIOCount;
    }

    public static String sendString(String text) {
        return null;
    }

    public static String getMyDocForParsing() {
        return myDocForParsing;
    }

    public static boolean isPartitionAccessible(String text) {
        return false;
    }
}
