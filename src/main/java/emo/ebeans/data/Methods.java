package emo.ebeans.data;

import emo.ebeans.EMenuItem;
import emo.system.AppContext;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Base of the menu handlers and of the application controller. It holds the main control and
 * offers the hooks that the handlers override: {@link #perform} for a menu command,
 * {@link #doSpecial} for a special request and {@link #superPerform} for the commands a base
 * handles after the subclass has declined them.
 */
public class Methods {

    /** The main control; set by {@link #setMainControl} or by the subclass itself. */
    protected AppContext mainControl;

    /** The object the commands apply to (a chart content, say); null for the cells. */
    public Object target;

    /** The mode of the filter command: 0 sort, 1 and 2 advanced filter, 3 to 6 table layout. */
    public int filterMode;

    /** The mode of the page-setup command last run (the undo label depends on it). */
    public int modeFlag;

    private Object boundHandler;
    private boolean bound;

    public Methods() {
    }

    public Methods(AppContext mainControl) {
        this.mainControl = mainControl;
    }

    public void setMainControl(AppContext mainControl) {
        this.mainControl = mainControl;
    }

    public AppContext getMainControl() {
        return mainControl;
    }

    /**
     * Runs a menu command. Returns false when this handler does not handle the id, so that the
     * caller can offer it to the next handler.
     */
    public boolean perform(int id, int sub, EMenuItem item, int option, int detail) {
        return false;
    }

    /** The commands a base class handles after {@link #perform} declined them. */
    protected boolean superPerform(int id, int sub, EMenuItem item, int option, int detail) {
        return false;
    }

    /** Offers a command to {@link #perform}, then to {@link #superPerform}. */
    public boolean dispatch(int id, int sub, EMenuItem item, int option, int detail) {
        return perform(id, sub, item, option, detail) || superPerform(id, sub, item, option, detail);
    }

    /** Answers a special request; null when the request is unknown. */
    public Object doSpecial(int command, int value, Object data) {
        return null;
    }

    /** The class name of the handler group methodId belongs to; "" when the group has none. */
    protected Object getMethodsClass(int methodId) {
        return "";
    }

    /** True when a sheet may be changed (hidden, shown, moved): it is not protected. */
    public static boolean canModify(Object book, app.model.sheet.SheetModel sheet) {
        return sheet == null || !sheet.isProtected();
    }

    /** Binds (or unbinds) a window's handler to a workbook after a filter was applied. */
    public void bindHandler(app.model.sheet.Workbook book, Object handler, boolean bind) {
        boundHandler = bind ? handler : null;
        bound = bind;
    }

    public Object getBoundHandler() {
        return boundHandler;
    }

    public boolean isBound() {
        return bound;
    }

    /** Refreshes the command states of the main control. */
    public void refreshState(Object source, int kind) {
        if (mainControl != null) {
            mainControl.getStateManager().refresh();
        }
    }

    public void update(Object source, int kind) {
        refreshState(source, kind);
    }

    /** Resets the transient states (copy, format painter) and refreshes the command states. */
    public void reset(Object source, int kind) {
        if (mainControl != null) {
            mainControl.getViewState().reset();
        }
        refreshState(source, kind);
    }

    /** The workbook of the active document, or null. */
    public app.model.sheet.Workbook getWorkbook() {
        return mainControl == null ? null : mainControl.getWorkbook();
    }

    /** Refreshes the command states after a change from {@code source}. */
    public void refresh(Object source, int kind) {
        refreshState(source, kind);
    }

    /** Refreshes the views of a document after a sheet changed. */
    public void refresh(emo.doors.DocumentModel document, app.model.sheet.SheetModel sheet) {
        if (mainControl != null) {
            mainControl.refresh();
        }
    }

    /** Hook for inserting pictures of a type; the spreadsheet's handler overrides it. */
    public void insertPictures(int pictureType) {
    }

    /** Hook for inserting a text box; the spreadsheet's handler overrides it. */
    public void insertTextBox() {
    }

    /** Hook for applying a named custom number format; the spreadsheet's handler overrides it. */
    public void applyCustomFormat(String typeName) {
    }

    /** Prints the active view through the system print dialog. */
    public void printDocument() {
        final Component view = mainControl == null ? null : (Component) mainControl.getActiveView();
        if (view == null) {
            return;
        }
        if (view instanceof app.input.SheetView) {
            // a sheet prints the pages of its print preview
            app.ss.util.PrintDialogs.show(mainControl.getFrame(), (app.input.SheetView) view, null, 0, 0, false);
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                if (page > 0) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                view.printAll(g2);
                return PAGE_EXISTS;
            }
        });
        print(job);
    }

    /** Prints the job through the print dialog; with no printer, to the stand-in PostScript file. */
    public static void print(PrinterJob job) {
        try {
            javax.print.StreamPrintService standIn = job.getPrintService() == null ? standInService() : null;
            if (standIn != null) {
                // No printer on this machine: the pages go to a PostScript file instead.
                try {
                    job.setPrintService(standIn);
                    job.print();
                } finally {
                    standIn.dispose();
                    try {
                        standIn.getOutputStream().close();
                    } catch (java.io.IOException e) {
                        emo.system.ErrorLog.log(e);
                    }
                }
            } else if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            emo.system.ErrorLog.log(e);
        }
    }

    /**
     * A plain print service for a machine with no printer: it writes PostScript to the file named
     * by the property emo.print.file (default print-output.ps in the temporary folder). Null when
     * the runtime has no PostScript stream service.
     */
    static javax.print.StreamPrintService standInService() {
        javax.print.StreamPrintServiceFactory[] factories = javax.print.StreamPrintServiceFactory
                .lookupStreamPrintServiceFactories(javax.print.DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");
        if (factories.length == 0) {
            return null;
        }
        String file = System.getProperty("emo.print.file",
                new java.io.File(System.getProperty("java.io.tmpdir"), "print-output.ps").getPath());
        try {
            return factories[0].getPrintService(new java.io.FileOutputStream(file));
        } catch (java.io.IOException e) {
            emo.system.ErrorLog.log(e);
            return null;
        }
    }
}
