/*
 * A modal dialog over a DuplicateRemover: the column list is filled from the remover's titles or
 * column names, depending on its header flag, with every entry selected, and toggling the header
 * checkbox updates the remover and rebuilds the list. OK sets confirmed, calls apply and disposes;
 * Cancel only disposes.
 */
package sheet.duplicate;

import app.input.SheetView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Dialog of the duplicate remover: it lists the columns of the selection, all checked, and a
 * header option. OK removes the rows whose checked columns repeat an earlier row.
 */
public class FillTask extends JDialog {

    static final String HEADER_KEY = "My data has headers";
    static final String TITLE_KEY = "Remove Duplicates";
    static final String LIST_KEY = "List the duplicates on a new sheet";

    private final SheetView view;
    private final DuplicateRemover remover;
    private final JList<String> columns;
    private final JCheckBox header;
    private final JCheckBox listOnly = new JCheckBox(LIST_KEY, false);
    private boolean confirmed;

    public FillTask(Frame owner, SheetView view, DuplicateRemover remover) {
        super(owner, TITLE_KEY, true);
        this.view = view;
        this.remover = remover;
        // The checkbox starts from the remover's flag, so checkbox and column list agree when the
        // dialog opens.
        this.header = new JCheckBox(HEADER_KEY, remover.withHeader);
        this.columns = new JList<String>(columnNames());
        // Math.max keeps the end index at 0 instead of -1 when there are no columns.
        columns.setSelectionInterval(0, Math.max(0, columns.getModel().getSize() - 1));
        header.addActionListener(e -> {
            // toggleReverse runs before setWithHeader, so it gets the new checkbox state while
            // withHeader still holds the old one; columnNames then reads the new flag.
            remover.toggleReverse(header.isSelected(), view);
            remover.setWithHeader(header.isSelected());
            columns.setListData(columnNames());
            columns.setSelectionInterval(0, Math.max(0, columns.getModel().getSize() - 1));
        });
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            confirmed = true;
            apply();
            dispose();
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // Cancel never calls apply, so indexes and flags are not set, but a header toggle has
        // already changed the remover.
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(listOnly);
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(columns), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private String[] columnNames() {
        // With a header the titles are preferred, falling back to column names when null, and to
        // an empty list when both are null.
        String[] names = remover.withHeader ? remover.getTitles() : remover.getColumnNames();
        if (names == null) {
            names = remover.getColumnNames();
        }
        return names == null ? new String[0] : names;
    }

    /**
     * Passes the checked columns to the remover and removes the duplicate rows, or, with the list
     * option, lists the duplicates on a new sheet and leaves the range as it is.
     */
    void apply() {
        int count = columns.getModel().getSize();
        int[] indexes = new int[count];
        int[] flags = new int[count];
        int firstColumn = remover.selection.getStartColumn();
        // List row i maps to sheet column firstColumn + i: with the selection starting at column 3
        // and rows 0 and 2 of three checked, indexes become {3, 4, 5} and flags {1, 0, 1}.
        for (int i = 0; i < count; i++) {
            indexes[i] = firstColumn + i;
            flags[i] = columns.isSelectedIndex(i) ? 1 : 0;
        }
        remover.setColumnIndexes(indexes);
        remover.setGroupFlags(flags);
        // The flag is the inverse of the list checkbox.
        remover.findDuplicates(view.getSheet(), !listOnly.isSelected());
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
