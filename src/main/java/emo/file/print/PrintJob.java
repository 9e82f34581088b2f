package emo.file.print;

import emo.system.AppContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Printing: the print job class keeps the page and print settings it is given.
 */
public class PrintJob extends PrintDocument {
    private boolean clampMargins;
    private AppContext app;
    private PrintJob printJob;
    private PrintSet printSet;
    private final Map<Object, PrintSet> printSetByKey = new HashMap<>();

    public PrintJob(AppContext a0, int a1) {
        this.app = a0;
    }

    public PrintJob() {
    }


    public boolean isClampMargins() {
        return clampMargins;
    }

    public PrintSet getPrintSet(int n) {
        return printSetByKey.get(Arrays.asList((Object) n));
    }

    public AppContext getApp() {
        return app;
    }

    public static void notifyPreview(AppContext appContext) {
    }

    /** Takes the job and print set the preview runs with. */
    public void initialize(PrintJob printJob, PrintSet printSet) {
        this.printJob = printJob;
        this.printSet = printSet;
    }

    /** The job this one runs for: the one given to initialize, else this job. */
    public PrintJob getPrintJob() {
        return printJob != null ? printJob : this;
    }

    public PrintSet getPrintSet() {
        return printSet;
    }

    /** Records the answer {@link #getPrintSet} gives for these arguments. */
    public void putPrintSet(int n, PrintSet printSet) {
        printSetByKey.put(Arrays.asList((Object) n), printSet);
    }
}
