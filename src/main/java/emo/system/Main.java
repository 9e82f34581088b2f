package emo.system;

import app.persist.BookFile;
import app.formula.ui.FormulaBar;
import app.input.AttributeController;
import app.input.CommandHandler;
import app.input.SheetView;
import app.model.sheet.Workbook;
import emo.doors.DocumentModel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The program's start: the main control, the controller, a document with a workbook of three
 * sheets, its sheet view and the main window with the menus, the formula bar and the status bar.
 */
public final class Main {

    /** The main control of the started program; set once {@link #start()} ran. */
    static volatile AppContext started;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(Main::start);
    }

    /** Does the start on the calling thread (the event thread); returns the main control. */
    public static AppContext start() {
        // 1. The main control, 2. the controller, registered as getController(null, 0)
        AppContext app = new AppContext();
        // the started program's main control is the default one (not one closed before it)
        AppContext.defaultContext = app;
        AttributeController ctl = new AttributeController(app);
        app.getControlManager().register(ctl);

        // 3. The document and its workbook of three sheets (runs new SheetTable(doc, 3))
        DocumentModel doc = new DocumentModel(app);
        app.getDocumentManager().addDocument(doc);
        Workbook book = (Workbook) ctl.dispatchCommand(4173 | (3 << 16), doc);

        // 4. The view of the active sheet, through its window handler, 5. made active
        DocumentWindow window = openWindow(app, doc);
        CommandHandler handler = (CommandHandler) window.getHandler();
        SheetView view = (SheetView) window.getView();

        // the user's settings and recent documents kept from the last run
        BookFile.restoreUserState(app);

        // 6. The main window: menus and formula bar at the top, the view, the status bar
        FormulaBar bar = new FormulaBar(app);
        app.setFormulaBar(bar);
        // the active cell, shown in the bar once it is there
        bar.refresh();
        MenuBuilder menus = new MenuBuilder(app);
        JMenuBar menuBar = menus.build();
        JFrame frame = app.getFrame();
        frame.setTitle(AppConstants.getString(AppConstants.PRODUCT_NAME));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel top = new JPanel(new BorderLayout());
        top.add(bar, BorderLayout.CENTER);
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(top, BorderLayout.NORTH);
        frame.getContentPane().add(view, BorderLayout.CENTER);
        app.setStatusBar((Component) view.getStatusBar());
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        view.requestFocusInWindow();
        handler.refreshState();
        started = app;
        return app;
    }

    /**
     * Steps 4 and 5 of the start, for a document with a workbook (the start's, or one opened or
     * made later, which {@link AppContext#showDocument} shows): the view of the workbook's active
     * sheet through its window handler (the controller's command 4096), made the active view, in
     * a window of the document that becomes the active window. Gives that window.
     */
    static DocumentWindow openWindow(AppContext app, DocumentModel doc) {
        AttributeController ctl = (AttributeController) app.getControlManager().getController(null, 0);
        // 4. The view of the active sheet, through its window handler
        int sheetId = doc.getWorkbook().getActiveSheet().getSheetId();
        CommandHandler handler = (CommandHandler) ctl.dispatchCommand(4096 | (sheetId << 16), doc);
        SheetView view = (SheetView) handler.getView();

        // 5. Make it active
        app.setActiveView(view);
        DocumentWindow window = new DocumentWindow(handler, view);
        window.setDocument(doc);
        app.addWindow(window);
        return window;
    }
}
