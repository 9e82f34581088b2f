package app.dialog;

import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The modal Format dialog: it opens on a tab of the format pages for a cell selection, a chart
 * part or a linked object, and tells its listener the format when the user confirms with OK.
 * {@link #isConfirmed()} says whether it was closed with OK.
 */
public class FormatDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Object source;
    private final Object listener;
    private final int tab;
    private boolean confirmed;

    /** A dialog for a linked object; the caller shows it and reads {@link #isConfirmed()}. */
    public FormatDialog(Frame owner, Object proxy) {
        this(owner, proxy, null, 0, false);
    }

    /** The cell format dialog opened on {@code tab}; OK hands the format to the listener. */
    public FormatDialog(AppContext context, Frame owner, boolean modal, Object dialogData,
            FormatDialogListener listener, int tab) {
        this(owner, dialogData, listener, tab, true);
    }

    /** The format dialog of a chart part (pattern source) of the given chart type. */
    public FormatDialog(Frame owner, boolean modal, Object source, int tab, Object listener, boolean single,
            boolean chart, int chartType) {
        this(owner, source, listener, tab, true);
    }

    /** The format dialog of the active document, reporting to the settings handler. */
    public FormatDialog(Frame owner, Object document, Object handler, int tab) {
        this(owner, document, handler, tab, false);
    }

    private FormatDialog(Frame owner, Object source, Object listener, int tab, boolean showNow) {
        super(owner, true);
        this.source = source;
        this.listener = listener;
        this.tab = tab;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        if (listener instanceof app.border.FormatSettingsHandler && source instanceof emo.doors.DocumentModel) {
            cellsPage((app.border.FormatSettingsHandler) listener, ((emo.doors.DocumentModel) source).getAppContext());
        }
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        if (showNow) {
            setVisible(true);
        }
    }

    /** The alignment codes of the cells page's choices: general, left, center, right, justify. */
    private static final int[] ALIGNMENTS = {0, 1, 2, 3, 5};
    private app.border.FormatSettingsHandler cellsHandler;
    private AppContext cellsContext;
    private app.style.CellFormat cellsState;
    private javax.swing.JComboBox<String> alignment;
    private javax.swing.JSpinner indent;
    private javax.swing.JSpinner fontSize;
    private javax.swing.JComboBox<String> underline;
    private javax.swing.JCheckBox bold;
    private javax.swing.JCheckBox italic;
    private javax.swing.JCheckBox wrap;

    /**
     * The page of the cell format (alignment, indent, wrap, font size, bold, italic, underline),
     * shown with the selection's format; a mixed attribute shows its first choice and is written
     * only when the user changes it.
     */
    private void cellsPage(app.border.FormatSettingsHandler handler, AppContext context) {
        cellsHandler = handler;
        cellsContext = context;
        cellsState = context == null ? null : handler.buildState(context);
        if (cellsState == null) {
            return;
        }
        alignment = new javax.swing.JComboBox<>(new String[] {"General", "Left", "Center", "Right", "Justify"});
        alignment.setName("alignment");
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            if (ALIGNMENTS[i] == cellsState.getAlignment()) {
                alignment.setSelectedIndex(i);
            }
        }
        indent = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(Math.max(0, cellsState.getIndent()), 0, 15, 1));
        indent.setName("indent");
        int size = cellsState.getFontSize();
        fontSize = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(size >= 1 && size <= 409 ? size : 11, 1, 409, 1));
        fontSize.setName("fontSize");
        underline = new javax.swing.JComboBox<>(new String[] {"None", "Single", "Double"});
        underline.setName("underline");
        underline.setSelectedIndex(Math.max(0, Math.min(2, cellsState.getUnderlineType())));
        bold = new javax.swing.JCheckBox("Bold", cellsState.getBold() == 2);
        bold.setName("bold");
        italic = new javax.swing.JCheckBox("Italic", cellsState.getItalic() == 2);
        italic.setName("italic");
        wrap = new javax.swing.JCheckBox("Wrap text", cellsState.getWrapText() == 0);
        wrap.setName("wrap");
        JPanel page = new JPanel(new java.awt.GridLayout(0, 2, 6, 4));
        page.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        page.add(new javax.swing.JLabel("Horizontal:"));
        page.add(alignment);
        page.add(new javax.swing.JLabel("Indent:"));
        page.add(indent);
        page.add(new javax.swing.JLabel("Size:"));
        page.add(fontSize);
        page.add(new javax.swing.JLabel("Underline:"));
        page.add(underline);
        page.add(bold);
        page.add(italic);
        page.add(wrap);
        getContentPane().add(page, BorderLayout.CENTER);
    }

    /** Writes the page's choices into the format state; untouched ones keep the selection's value. */
    private void confirmCells() {
        app.style.CellFormat f = cellsState;
        int align = ALIGNMENTS[Math.max(0, alignment.getSelectedIndex())];
        if (align != f.getAlignment() && !(f.getAlignment() == -1 && alignment.getSelectedIndex() == 0)) {
            f.setAlignment(align);
        }
        int ind = (Integer) indent.getValue();
        if (ind != Math.max(0, f.getIndent())) {
            f.setIndent(ind);
        }
        int size = (Integer) fontSize.getValue();
        int shown = f.getFontSize() >= 1 && f.getFontSize() <= 409 ? f.getFontSize() : 11;
        if (size != shown) {
            f.setFontSize(size);
        }
        if (underline.getSelectedIndex() != Math.max(0, Math.min(2, f.getUnderlineType()))) {
            f.setUnderlineType(underline.getSelectedIndex());
        }
        if (bold.isSelected() != (f.getBold() == 2)) {
            f.setBold(bold.isSelected() ? 2 : 0);
        }
        if (italic.isSelected() != (f.getItalic() == 2)) {
            f.setItalic(italic.isSelected() ? 2 : 0);
        }
        if (wrap.isSelected() != (f.getWrapText() == 0)) {
            f.setWrapText(wrap.isSelected() ? 0 : 1);
        }
        cellsHandler.applyState(cellsContext, f);
    }

    private void confirm() {
        confirmed = true;
        if (cellsState != null) {
            confirmCells();
        }
        if (listener instanceof FormatDialogListener) {
            FormatDialogListener l = (FormatDialogListener) listener;
            l.applyFormat(l.createFormat());
        }
        dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public Object getSource() {
        return source;
    }

    public int getTab() {
        return tab;
    }
}
