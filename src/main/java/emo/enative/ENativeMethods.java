package emo.enative;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The e native methods of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ENativeMethods {
    private static int runingEIOCount;
    private static String myDocForParsing;
    private static final Map<Object, Boolean> partitionAccessibleByKey = new HashMap<>();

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
        Boolean found = partitionAccessibleByKey.get(Arrays.asList((Object) text));
        return found == null ? false : found;
    }

    /** Records the answer {@link #isPartitionAccessible} gives for these arguments. */
    public static void putPartitionAccessible(String text, boolean flag) {
        partitionAccessibleByKey.put(Arrays.asList((Object) text), flag);
    }
}
