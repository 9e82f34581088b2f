package emo.enative;


/**
 * The e native methods of the spreadsheet: it keeps the values it is given and hands them back.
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
        // the drive or root the path is on exists (a relative path is on the working directory's)
        try {
            java.nio.file.Path root = text == null ? null : java.nio.file.Paths.get(text).toAbsolutePath().getRoot();
            return root != null && java.nio.file.Files.exists(root);
        } catch (java.nio.file.InvalidPathException e) {
            return false;
        }
    }

}
