package emo.ebeans;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A range box: a text field ({@link #editor}) into which the user types or picks a cell
 * reference such as "Sheet1!$A$1:$B$5". {@link #getCellAddress()} resolves the text through the
 * workbook of the active view (PrintRangeManager.resolveRange). The absolute switch tells whether
 * the references picked into the box are to be absolute.
 */
public class ERange extends JPanel {
    private static final long serialVersionUID = 1L;

    /** The text field of a range box; it can show a prefix (its label) before the reference. */
    public static class Editor extends JTextField {
        private static final long serialVersionUID = 1L;

        private String prefix;
        private int mode;

        /** The typed text kept as a text document, whose listeners hear each insertion and removal. */
        private final app.core.text.model.TextDocument textDocument = new app.core.text.model.TextDocument();

        public Editor(String text) {
            super(text == null ? "" : text);
            textDocument.insertString(0, getText(), null);
            getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
                public void insertUpdate(javax.swing.event.DocumentEvent e) {
                    try {
                        textDocument.insertString(e.getOffset(), e.getDocument().getText(e.getOffset(), e.getLength()), null);
                    } catch (javax.swing.text.BadLocationException ex) {
                        // the event names text that is in the field
                    }
                }

                public void removeUpdate(javax.swing.event.DocumentEvent e) {
                    textDocument.remove(e.getOffset(), e.getLength());
                }

                public void changedUpdate(javax.swing.event.DocumentEvent e) {
                }
            });
        }

        public app.core.text.model.TextDocument getTextDocument() {
            return textDocument;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
            setToolTipText(prefix);
        }

        public String getPrefix() {
            return prefix;
        }

        /** The kinds of reference the box takes (bits given by the dialog). */
        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    /** The text field of this range box. */
    public final Editor editor;
    private final int flags;
    private boolean absolute;
    private ELabel titleLabel;

    /** A range box with text, a width and option flags. */
    public ERange(String text, int width, int flags) {
        super(new BorderLayout());
        this.flags = flags;
        editor = new Editor(text);
        editor.setMode(flags);
        add(editor, BorderLayout.CENTER);
        setPreferredSize(new Dimension(width, EBeanUtilities.LINE_HEIGHT));
        setSize(width, EBeanUtilities.LINE_HEIGHT);
    }

    /** A range box with text and a width; absolute makes the references it shows absolute. */
    public ERange(String text, int width, boolean absolute) {
        this(text, width, 0);
        this.absolute = absolute;
    }

    public int getFlags() {
        return flags;
    }

    public String getText() {
        return editor.getText();
    }

    public void setText(String text) {
        editor.setText(text == null ? "" : text);
    }

    public void setText(Object text) {
        setText(text == null ? null : text.toString());
    }

    public void setAbsolute(boolean b) {
        absolute = b;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        editor.setEnabled(b);
    }

    @Override
    public void requestFocus() {
        editor.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return editor.requestFocusInWindow();
    }

    public void grabFocus() {
        editor.grabFocus();
    }

    public void setTitleLabel(ELabel label) {
        titleLabel = label;
        if (label != null) {
            label.setLabelFor(editor);
        }
    }

    public ELabel getTitleLabel() {
        return titleLabel;
    }

    /**
     * The address the text names in the workbook of the active view (a CellAddress), or null
     * when the text is empty, names no range, or no workbook is open.
     */
    public Object getCellAddress() {
        AppContext c = AppContext.getContext(this);
        Workbook book = c == null ? null : c.getWorkbook();
        if (book == null) {
            return null;
        }
        SheetModel sheet = c.getActiveSheet();
        return app.overlay.PrintRangeManager.resolveRange(book, sheet, getText().trim());
    }

    /** 0 when the text names a range, 1 when it does not. */
    public int getErrorType() {
        return getCellAddress() != null ? 0 : 1;
    }

    /** Shows the invalid-reference message (with the error type) and selects the text. */
    public void showError(int type) {
        MessageBox.show(this, "w10112", Integer.valueOf(type));
        editor.requestFocus();
        editor.selectAll();
    }

    public ERange added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, getPreferredSize().width);
        return this;
    }

    public ERange added(Container panel, int x, int y, ELabel label, int labelWidth, Object owner) {
        EBeanUtilities.placeLabelled(panel, this, x, y, label, labelWidth, getPreferredSize().width);
        setTitleLabel(label);
        return this;
    }
}
