/*
 * Lets the user pick one preset by its index and six parts to change, then passes both to
 * AutoFormatAction.applyFormatOption. The full constructor builds the list of preset names, six
 * check boxes and OK/Cancel. The pivot constructor only stores the pivot item and an empty list,
 * leaving app and action null. The setVisible override uses that null action to keep the pivot
 * form hidden. confirm closes the dialog before the action is applied.
 */
package emo.ss.dialog.format;

import app.border.AutoFormatAction;
import app.core.model.PivotItem;
import emo.system.AppContext;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * The AutoFormat dialog: one of the 17 preset layouts of AutoFormatAction and the parts it may
 * change (number format, font, alignment, border, patterns, width and height). OK applies the
 * preset to the selection through the action. Opened for a pivot table (the pivot form), the
 * dialog has no cell presets and shows nothing.
 */
public class SpAutoFormatDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Sizes both the name array and the list, so the index handed to the action runs from 0 to 16.
     */
    private static final int PRESETS = 17;
    private PivotItem pivotItem;
    private AppContext app;
    private AutoFormatAction action;
    /**
     * Final, so each constructor must assign it; the pivot form gets an empty list.
     */
    private final JList<String> presets;
    /**
     * Each box starts ticked (box passes true), so OK with no changes applies every part.
     */
    private final JCheckBox number = box("Number", "number");
    private final JCheckBox font = box("Font", "font");
    private final JCheckBox alignment = box("Alignment", "alignment");
    private final JCheckBox border = box("Border", "border");
    private final JCheckBox patterns = box("Patterns", "patterns");
    private final JCheckBox widthHeight = box("Width/Height", "widthHeight");

    public SpAutoFormatDialog(Frame frame, PivotItem pivotItem) {
        super(frame, true);
        this.pivotItem = pivotItem;
        // Nothing is added to the content pane and action stays null, so this form has no OK
        // button and is never shown.
        this.presets = new JList<>();
    }

    public SpAutoFormatDialog(AppContext app, Frame frame, boolean modal, AutoFormatAction action) {
        super(frame, modal);
        this.app = app;
        this.action = action;
        String[] names = new String[PRESETS];
        for (int i = 0; i < PRESETS; i++) {
            // Names are 1-based: index 0 reads "Format 1".
            names[i] = "Format " + (i + 1);
        }
        presets = new JList<>(names);
        presets.setName("presets");
        presets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Index 1, shown as "Format 2", is selected at first.
        presets.setSelectedIndex(1);
        presets.setVisibleRowCount(9);
        // Zero rows and three columns: rows grow as needed, so the six boxes fill two rows.
        JPanel parts = new JPanel(new GridLayout(0, 3, 4, 2));
        for (JCheckBox b : new JCheckBox[] {number, font, alignment, border, patterns, widthHeight}) {
            parts.add(b);
        }
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> confirm());
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(parts, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(new JScrollPane(presets), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setTitle("AutoFormat");
        pack();
        setLocationRelativeTo(frame);
    }

    private static JCheckBox box(String text, String name) {
        JCheckBox b = new JCheckBox(text, true);
        b.setName(name);
        return b;
    }

    private void confirm() {
        // Read before dispose; with single selection and no item chosen this is -1, and then
        // nothing is applied.
        int preset = presets.getSelectedIndex();
        dispose();
        if (preset >= 0) {
            action.applyFormatOption(app, preset, number.isSelected(), font.isSelected(), alignment.isSelected(),
                    border.isSelected(), patterns.isSelected(), widthHeight.isSelected());
        }
    }

    @Override
    public void setVisible(boolean flag) {
        // the pivot form has no cell presets to offer
        if (action != null || !flag) {
            super.setVisible(flag);
        }
    }
}
