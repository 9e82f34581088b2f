package app.sheet.dialog.field;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import app.pivot.field.PivotField;
import app.pivot.field.PivotItem;

/**
 * Filters the items of the pivot field under the active cell: one check box per item, and OK
 * hides the items left unchecked and lays the table out again.
 */
public class FieldFilterDialog {
    private final Frame owner;
    private final boolean modal;
    private final FieldSelection selection;

    public FieldFilterDialog(Frame owner, boolean modal, FieldSelection selection) {
        this.owner = owner;
        this.modal = modal;
        this.selection = selection;
    }

    /** Shows only the items whose flag in shown is true. */
    public boolean apply(boolean[] shown) {
        PivotField field = selection.getField();
        PivotItem[] items = field.getItems();
        int hidden = 0;
        int[] indexes = new int[items.length];
        for (int i = 0; i < items.length && i < shown.length; i++) {
            if (!shown[i]) {
                indexes[hidden++] = items[i].getIndex();
            }
        }
        // hiding every item is refused, as a double click on the last item is
        if (hidden == items.length) {
            emo.system.MessageBox.showWithArgs("w10932", field.getName(), "");
            return false;
        }
        // a page field shows the items ticked, no longer the one item typed into its cell
        field.setSelectedIndex(-1);
        field.setHiddenItems(java.util.Arrays.copyOf(indexes, hidden));
        return selection.apply();
    }

    public void show() {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        PivotField field = selection.getField();
        PivotItem[] items = field.getItems();
        String[] names = field.getItemNames(((app.sheet.pivot.layout.CellStyleFactory) selection.getTable()).getModel());
        JCheckBox[] boxes = new JCheckBox[items.length];
        for (int i = 0; i < items.length; i++) {
            boxes[i] = new JCheckBox(names != null && i < names.length ? names[i] : String.valueOf(i), !items[i].isHidden());
        }
        if (JOptionPane.showConfirmDialog(owner, boxes, field.getDisplayName(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            boolean[] shown = new boolean[boxes.length];
            for (int i = 0; i < boxes.length; i++) {
                shown[i] = boxes[i].isSelected();
            }
            apply(shown);
        }
    }
}
