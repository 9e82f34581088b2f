package app.sheet.print.view;

import app.model.sheet.SheetModel;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The print preview window over the main window: the pages of the active sheet (a
 * ZoomablePrintView), Zoom, which switches between the whole page and full size, and Close, which
 * leaves the preview. The main window shows it while it is in preview mode.
 */
public class PreviewWindow extends JDialog {

    private static final long serialVersionUID = 1L;
    /** The zoom of Zoom's whole-page state, in percent. */
    static final int PAGE_ZOOM = 50;

    private static PreviewWindow shown;

    private final AppContext context;
    private final ZoomablePrintView view;
    private final JScrollPane scroll;

    private PreviewWindow(AppContext context, SheetModel sheet) {
        super(context.getFrame(), false);
        this.context = context;
        setTitle(context.getFrame().getTitle() + " (\u9884\u89c8)");
        view = new ZoomablePrintView(sheet, null);
        scroll = new JScrollPane(view);
        JButton zoom = new JButton("Zoom");
        zoom.addActionListener(e -> zoom());
        JButton close = new JButton("Close");
        close.addActionListener(e -> close());
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bar.add(zoom);
        bar.add(close);
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                close();
            }
        });
        setBounds(context.getFrame().getBounds());
    }

    /** Shows the preview of the active sheet of context's workbook (shown true), or takes it away. */
    public static void setShown(AppContext context, boolean show) {
        if (shown != null && (!show || shown.context != context)) {
            PreviewWindow w = shown;
            shown = null;
            w.dispose();
        }
        if (show && shown == null && context != null && context.getFrame() != null && context.getWorkbook() != null) {
            shown = new PreviewWindow(context, context.getWorkbook().getActiveSheet());
            shown.setVisible(true);
        }
    }

    /** The preview shown, or null. */
    public static PreviewWindow getShown() {
        return shown;
    }

    public ZoomablePrintView getView() {
        return view;
    }

    /** Switches between the whole page (50%) and full size (100%). */
    public void zoom() {
        view.setZoomLevel(view.getZoomLevel() == 100 ? PAGE_ZOOM : 100);
        view.revalidate();
        scroll.revalidate();
        view.repaint();
    }

    /** Leaves the preview: the program takes input again and the main window leaves preview mode. */
    public void close() {
        app.border.PrintPreview.setPrintPreviewActive(context, false);
        app.text.view.ViewManager.setPreviewActive(context, false);
        context.getMainWindow().setPreviewMode(false);
        setShown(context, false);
    }
}
