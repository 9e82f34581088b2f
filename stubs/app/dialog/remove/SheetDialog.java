package app.dialog.remove;

import app.model.sheet.Workbook;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * The Delete dialog for cells of a workbook's active sheet (shift cells up or left, whole rows or columns).
 * <p>
 * Stand-in for the dialog's pages: four choices with OK and Cancel; OK deletes the selected
 * cells as chosen, through the workbook's deleteLines (the first flag keeps the shift within the
 * selection's band, the second moves cells up rather than left). {@link #isConfirmed()} says how
 * it was closed.
 */
public class SheetDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The choices, in the order of the dialog: shift left, shift up, entire row, entire column. */
    public static final int SHIFT_LEFT = 0;
    public static final int SHIFT_UP = 1;
    public static final int ENTIRE_ROW = 2;
    public static final int ENTIRE_COLUMN = 3;

    private final Workbook book;
    private final JRadioButton[] choices = {
        new JRadioButton("右侧单元格左移(L)"), new JRadioButton("下方单元格上移(U)"),
        new JRadioButton("整行(R)"), new JRadioButton("整列(C)")};
    private final JButton ok;
    private boolean confirmed;

    public SheetDialog(Workbook book, Frame owner, boolean modal) {
        super(owner, "删除", modal);
        this.book = book;
        JPanel options = new JPanel(new GridLayout(choices.length, 1));
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton b : choices) {
            group.add(b);
            options.add(b);
        }
        choices[SHIFT_UP].setSelected(true);
        ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            confirmed = true;
            onOk();
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(options, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(getOwner());
        if (true) {
            setVisible(true);
        }
    }

    /** Picks one of the choices (SHIFT_LEFT to ENTIRE_COLUMN). */
    public void setChoice(int choice) {
        choices[choice].setSelected(true);
    }

    /** Closes the dialog as its OK button does. */
    public void confirm() {
        ok.doClick();
    }

    /** Deletes the selected cells as chosen. */
    protected void onOk() {
        if (book instanceof emo.sheet.SheetTable) {
            emo.sheet.SheetTable table = (emo.sheet.SheetTable) book;
            boolean rows = choices[SHIFT_UP].isSelected() || choices[ENTIRE_ROW].isSelected();
            boolean band = choices[SHIFT_LEFT].isSelected() || choices[SHIFT_UP].isSelected();
            if (!band) {
                // whole rows or columns: the selection is widened to the lines it touches
                java.util.Vector<emo.doors.CellRange> lines = new java.util.Vector<>();
                for (Object o : table.getCurrentList()) {
                    emo.doors.CellRange r = (emo.doors.CellRange) o;
                    lines.add(rows ? new emo.doors.CellRange(r.getStartRow(), 0, r.getEndRow(), 16383)
                            : new emo.doors.CellRange(0, r.getStartColumn(), 1048575, r.getEndColumn()));
                }
                table.getActiveSheet().setSelectedRanges(lines, false);
            }
            table.deleteLines(band, rows);
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
