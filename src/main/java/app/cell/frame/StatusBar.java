package app.cell.frame;

import app.model.sheet.SheetModel;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DecimalFormat;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar under the sheet: the cell status or an information message on the left, the
 * input mode (set by {@link #setText}), the statistics of the selection, and the end-mode text on
 * the right.
 */
public class StatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private final AppContext context;
    public final JLabel messageLabel = new JLabel(" ");
    private final JLabel modeLabel = new JLabel();
    private final JLabel selectionLabel = new JLabel();
    private final JLabel endLabel = new JLabel();
    private String text = "";
    private String endText;
    private String status = "";
    private String hint;
    private int selectedIndex = -1;
    private double[] values;

    public StatusBar(AppContext context) {
        super(new BorderLayout());
        this.context = context;
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        right.add(modeLabel);
        right.add(selectionLabel);
        right.add(endLabel);
        add(messageLabel, BorderLayout.CENTER);
        add(right, BorderLayout.EAST);
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    }

    /** The editor of cell text active in the window (shown in the bar), or null. */
    public app.model.sheet.ActiveEditor getActiveEditor() {
        return context == null || context.getViewState() == null ? null : context.getViewState().activeEditor;
    }

    /** Whether a cell's text is being edited. */
    public boolean isEditingCell() {
        return getActiveEditor() != null;
    }

    public AppContext getContext() {
        return context;
    }

    /** Puts the bar in its first state: no messages, no mode, no statistics. */
    public void init() {
        text = "";
        endText = null;
        status = "";
        hint = null;
        selectedIndex = -1;
        values = null;
        updateDisplay();
    }

    public void reset() {
        hint = null;
        updateDisplay();
    }

    public void clear() {
        status = "";
        hint = null;
        updateDisplay();
    }

    /** The input-mode text (never null). */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        updateDisplay();
    }

    public void resetText() {
        setText("");
    }

    public String getEndText() {
        return endText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
        updateDisplay();
    }

    /** Shows the status of the sheet's cell (for example ready or editing). */
    public void setCellStatus(SheetModel sheet, String status) {
        this.status = status == null ? "" : status;
        this.hint = null;
        updateDisplay();
    }

    public void showInfo(String info) {
        this.status = info == null ? "" : info;
        updateDisplay();
    }

    /** A hint shown in place of the status until the next status. */
    public void setHint(String hint) {
        this.hint = hint;
        updateDisplay();
    }

    /**
     * The selection's statistics (six values, NaN for those switched off), or for a single cell
     * the index selected in its list ({@code values} null).
     */
    public void setSelection(int index, double[] values) {
        this.selectedIndex = index;
        this.values = values == null ? null : values.clone();
        updateDisplay();
    }

    /** Shows the current texts and values. */
    public void updateDisplay() {
        messageLabel.setText(hint != null ? hint : (status.isEmpty() ? " " : status));
        modeLabel.setText(text);
        endLabel.setText(endText == null ? "" : endText);
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            DecimalFormat f = new DecimalFormat("#,##0.##########");
            for (double v : values) {
                if (!Double.isNaN(v)) {
                    if (sb.length() > 0) {
                        sb.append("   ");
                    }
                    sb.append(f.format(v));
                }
            }
        } else if (selectedIndex >= 0) {
            sb.append(selectedIndex);
        }
        selectionLabel.setText(sb.toString());
        repaint();
    }
}
