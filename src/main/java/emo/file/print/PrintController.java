package emo.file.print;

import java.util.HashMap;
import java.util.Map;

/**
 * Printing: the print controller class keeps the page and print settings it is given.
 */
public class PrintController {
    private emo.doors.DocumentModel document;
    private final Map<String, int[]> envelopeFeeds = new HashMap<>();
    private final Map<Integer, PrintSetup> setupByKey = new HashMap<>();

    /** The print setup of kind n, made empty the first time it is asked for. */
    public PrintSetup getSetup(int n) {
        return setupByKey.computeIfAbsent(n, k -> new PrintSetup());
    }

    /** The default printer's name; with no printer, the PostScript file the pages go to (Methods.print). */
    public static String getCurrentPrinterName() {
        javax.print.PrintService printer = javax.print.PrintServiceLookup.lookupDefaultPrintService();
        return printer != null ? printer.getName() : System.getProperty("emo.print.file",
                new java.io.File(System.getProperty("java.io.tmpdir"), "print-output.ps").getPath());
    }

    /**
     * The envelope feed of the printer (feed, face down, counter-clockwise) as setEnvelopeFeed last
     * set it for that printer; before that the first feed, face up, clockwise.
     */
    public int[] getEnvelopeFeed(String printer) {
        int[] feed = envelopeFeeds.get(printer);
        return feed != null ? feed : new int[] {0, 0, 0};
    }

    /** Keeps the envelope feed for the current printer (the one the envelope options show). */
    public void setEnvelopeFeed(int[] ints) {
        envelopeFeeds.put(getCurrentPrinterName(), ints);
    }

    /** The document being printed. */
    public emo.doors.DocumentModel getDocument() {
        return document;
    }

    public void setDocument(emo.doors.DocumentModel document) {
        this.document = document;
    }

}
