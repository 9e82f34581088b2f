package app.formula2;

/**
 * Class sheet preview dialog used by the sheet program.
 */
public class SheetPreviewDialog {
    /** A labelled entry whose text field takes the focus. */
    public static class EntryField extends javax.swing.JPanel {
        public final javax.swing.JTextField editor = new javax.swing.JTextField();

        public EntryField() {
            super(new java.awt.BorderLayout());
            add(editor);
        }
    }

    /** The panel of the dialog's tabs. */
    public static class TabPanel extends javax.swing.JPanel {
        public final javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();

        public TabPanel() {
            super(new java.awt.BorderLayout());
            add(tabs);
        }
    }

    /** The object shown in the preview. */
    public interface PreviewObject {
        Object getShape();
    }

    /** Draws the preview of the selected object. */
    public interface PreviewRenderer {
        void paintPreview(java.awt.Graphics g, int x, int y, int width, int height, int a, int b,
                float scaleX, float scaleY, boolean whole, int mode);
    }

    public EntryField addressField = new EntryField();
    /** The sheet names offered in the list. */
    public static java.util.Vector nameList = new java.util.Vector();
    public static String address;
    public static String subAddress;
    public EntryField subAddressField = new EntryField();
    public TabPanel tabPanel = new TabPanel();
    public javax.swing.JTextField displayField = new javax.swing.JTextField();
    public javax.swing.JTextField targetField = new javax.swing.JTextField();
    public PreviewObject selectedObject;
    public PreviewRenderer renderer;

}
