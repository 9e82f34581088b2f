package emo.file.print;

import emo.system.AppContext;

/**
 * The class type of PrintJob.
 */
public class PrintJob {
    private boolean clampMargins;
    private AppContext app;
    private Object printJob;

    public PrintJob(AppContext a0, int a1) {
        this.app = a0;
    }

    public PrintJob() {
    }


    public boolean isClampMargins() {
        return clampMargins;
    }

    public PrintSet getPrintSet(int n) {
        return null;
    }

    public AppContext getApp() {
        return app;
    }

    public static void notifyPreview(AppContext appContext) {
    }

    public void initialize(PrintJob printJob, PrintSet printSet) {
    }

    public Object getPrintJob() {
        return printJob;
    }
}
