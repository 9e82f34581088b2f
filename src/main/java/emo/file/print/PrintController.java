package emo.file.print;

/**
 * The class type of PrintController.
 */
public class PrintController {
    private static String currentPrinterName;
    private Object document;
    private int[] envelopeFeed;

    public PrintSetup getSetup(int n) {
        return null;
    }

    public static String getCurrentPrinterName() {
        return currentPrinterName;
    }

    public int[] getEnvelopeFeed(String text) {
        return null;
    }

    public void setEnvelopeFeed(int[] ints) {
        this.envelopeFeed = ints;
    }

    public Object getDocument() {
        return document;
    }
}
