package emo.file.print;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Printing: the print controller class keeps the page and print settings it is given.
 */
public class PrintController {
    private static String currentPrinterName;
    private emo.doors.DocumentModel document;
    private int[] envelopeFeed;
    private final Map<Object, PrintSetup> setupByKey = new HashMap<>();
    private final Map<Object, int[]> envelopeFeedByKey = new HashMap<>();

    public PrintSetup getSetup(int n) {
        return setupByKey.get(Arrays.asList((Object) n));
    }

    public static String getCurrentPrinterName() {
        return currentPrinterName;
    }

    public int[] getEnvelopeFeed(String text) {
        return envelopeFeedByKey.get(Arrays.asList((Object) text));
    }

    public void setEnvelopeFeed(int[] ints) {
        this.envelopeFeed = ints;
    }

    /** The document being printed. */
    public emo.doors.DocumentModel getDocument() {
        return document;
    }

    public void setDocument(emo.doors.DocumentModel document) {
        this.document = document;
    }

    /** Records the answer {@link #getSetup} gives for these arguments. */
    public void putSetup(int n, PrintSetup printSetup) {
        setupByKey.put(Arrays.asList((Object) n), printSetup);
    }

    /** Records the answer {@link #getEnvelopeFeed} gives for these arguments. */
    public void putEnvelopeFeed(String text, int[] ints) {
        envelopeFeedByKey.put(Arrays.asList((Object) text), ints);
    }
}
