package app.ss.util;

import app.input.SheetView;
import emo.doors.DocumentModel;

/**
 * File > Print... of the sheet: the pages the print preview shows.
 */
public class PrintDialogs {
    /**
     * Prints the active sheet's pages as File > Print Preview lays them out (print area, page
     * breaks, paper size, orientation, scale), through the print dialog.
     */
    public static void show(Object frame, SheetView activeView, DocumentModel model, int mode, int option, boolean flag) {
        app.sheet.print.view.PrintViewBase pages = new app.sheet.print.view.PrintViewBase(activeView.getSheet(), null);
        java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
        job.setPrintable(pages, pages.pageFormat(job));
        emo.ebeans.data.Methods.print(job);
    }
}
