package app.sheet.dialog.field;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Field settings of the pivot field under the active cell: its display name. OK renames the
 * field and lays the table out again.
 */
public class FieldSettingsDialog {
    private final Frame owner;
    private final FieldSelection selection;

    public FieldSettingsDialog(Frame owner, FieldSelection selection) {
        this.owner = owner;
        this.selection = selection;
    }

    /** Renames the field to name (an empty name keeps the field's own name) and re-lays the table. */
    public boolean apply(String name) {
        if (name == null || selection.getField() == null) {
            return false;
        }
        selection.getField().setLabel(name.isEmpty() ? null : name);
        return selection.apply();
    }

    public void show() {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        Object name = JOptionPane.showInputDialog(owner, null, null, JOptionPane.PLAIN_MESSAGE, null, null,
                selection.getField().getDisplayName());
        if (name != null) {
            apply(name.toString());
        }
    }
}
