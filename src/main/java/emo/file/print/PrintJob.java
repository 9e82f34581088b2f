package emo.file.print;

import emo.system.AppContext;

/**
 * Printing: the print job class keeps the page and print settings it is given.
 */
public class PrintJob extends PrintDocument {
    private boolean clampMargins;
    private AppContext app;
    private PrintJob printJob;
    private PrintSet printSet;

    public PrintJob(AppContext app, int mode) {
        this.app = app;
    }

    public PrintJob() {
    }

    public boolean isClampMargins() {
        return clampMargins;
    }

    /** The print set the job runs with: the one given to initialize, else one made for it on first use. */
    public PrintSet getPrintSet(int n) {
        if (printSet == null) {
            printSet = new PrintSet();
        }
        return printSet;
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

}
