/*
 * Edits a pivot field's name, its subtotal functions and which of its items are hidden. The
 * constructor copies the field's current state into the controls and records each item's index by
 * its list position. On OK the same field object is changed in place: it renames the field only if
 * the text changed, writes subtotals only when they are enabled, and writes hidden items only when
 * a definition was given. It then lays the table out again from that definition, or from the
 * pivot's current model if there is none.
 */
package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.pivot.field.CellSet;
import app.pivot.field.PivotField;
import app.sheet.pivot.layout.CellStyleFactory;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The settings of a row or column field of a pivot table (Data, Pivot Field... on a field's
 * header): its name, its subtotals (automatic, none or custom functions; only for a field that
 * has fields inside it) and the items it hides. OK lays the table out again.
 */
public class PivotFieldDialog extends EDialog implements ActionListener {
    private PivotField field;
    private CellSet def;
    private PivotItem ds;
    /**
     * Enables the subtotal buttons and the function list, and decides whether OK writes subtotals
     * at all.
     */
    private boolean subtotals;
    /**
     * Maps a position in the hidden list to that item's own index. It stays empty unless both
     * items and a definition exist, so OK then collects nothing.
     */
    private int[] indexes = new int[0];
    /**
     * The display name at opening. OK renames the field only when the trimmed text differs from
     * it.
     */
    private String shownName;
    private final JTextField nameField = new JTextField();
    private final JRadioButton automatic = new JRadioButton("自动(A)");
    private final JRadioButton none = new JRadioButton("无(E)");
    private final JRadioButton custom = new JRadioButton("自定义(C)");
    private final JList functions = new JList(CellStyleFactory.aggregateNames);
    private final JList hidden = new JList();

    /**
     * Arguments of the wrong type become null. A null field leaves the controls empty, and OK only
     * closes the dialog.
     */
    public PivotFieldDialog(Object frame, Object fieldObject, Object definition, PivotItem pivotItem, boolean subtotal) {
        super(frame instanceof Frame ? (Frame) frame : null, true);
        this.field = fieldObject instanceof PivotField ? (PivotField) fieldObject : null;
        this.def = definition instanceof CellSet ? (CellSet) definition : null;
        this.ds = pivotItem;
        this.subtotals = subtotal;
        setTitle("数据透视表字段");
        ok = new EButton("确定");
        cancel = new EButton("取消");
        init(0, 400, 250);
        JLabel name = new JLabel("名称(N):");
        name.setBounds(8, 8, 60, 20);
        panel.add(name);
        nameField.setBounds(70, 8, 240, 22);
        panel.add(nameField);
        JLabel sub = new JLabel("分类汇总:");
        sub.setBounds(8, 36, 120, 20);
        panel.add(sub);
        ButtonGroup group = new ButtonGroup();
        automatic.setBounds(8, 58, 150, 20);
        none.setBounds(8, 80, 150, 20);
        custom.setBounds(8, 102, 150, 20);
        for (JRadioButton b : new JRadioButton[] {automatic, none, custom}) {
            group.add(b);
            panel.add(b);
            // When subtotals are off, all three buttons are disabled, and so is the function list
            // below.
            b.setEnabled(subtotals);
        }
        functions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        functions.setEnabled(subtotals);
        JScrollPane sp = new JScrollPane(functions);
        sp.setBounds(24, 126, 134, 120);
        panel.add(sp);
        JLabel hide = new JLabel("隐藏数据项(I):");
        hide.setBounds(166, 36, 144, 20);
        panel.add(hide);
        hidden.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane hp = new JScrollPane(hidden);
        hp.setBounds(166, 58, 144, 188);
        panel.add(hp);
        ok.added(panel, 318, 8, 74);
        cancel.added(panel, 318, 38, 74);
        ok.addActionListener(this);
        if (field != null) {
            shownName = field.getDisplayName();
            nameField.setText(shownName);
            showSubtotals(field.getSubtotals(), automatic, none, custom, functions);
            app.pivot.field.PivotItem[] all = field.getItems();
            // The list is filled only with both items and a definition; the item names are taken
            // through the definition.
            if (all != null && def != null) {
                hidden.setListData(field.getItemNames(def));
                indexes = new int[all.length];
                java.util.List<Integer> off = new java.util.ArrayList<>();
                for (int i = 0; i < all.length; i++) {
                    indexes[i] = all[i].getIndex();
                    // Stores list positions, not item indexes. For items with indexes {4, 7, 9}
                    // where only the second is hidden, indexes is {4, 7, 9} and position 1 is
                    // preselected.
                    if (all[i].isHidden()) {
                        off.add(i);
                    }
                }
                hidden.setSelectedIndices(off.stream().mapToInt(Integer::intValue).toArray());
            }
        }
    }

    /** Shows the field's subtotal functions ({-1} automatic, none empty) on the buttons and the list. */
    static void showSubtotals(int[] subs, JRadioButton automatic, JRadioButton none, JRadioButton custom, JList functions) {
        // Null or empty means none. A single negative entry means automatic. Anything else is
        // custom, and its numbers become list positions: {0, 2} selects the first and third
        // functions.
        if (subs == null || subs.length == 0) {
            none.setSelected(true);
        } else if (subs.length == 1 && subs[0] < 0) {
            automatic.setSelected(true);
        } else {
            custom.setSelected(true);
            functions.setSelectedIndices(subs);
        }
    }

    /** The subtotal functions the buttons and the list choose; custom without a function is none. */
    static int[] chosenSubtotals(JRadioButton automatic, JRadioButton none, JList functions) {
        // Automatic is checked first and yields {-1}, the same form showSubtotals reads back as
        // automatic.
        if (automatic.isSelected()) {
            return new int[] {-1};
        }
        if (none.isSelected()) {
            return new int[0];
        }
        return functions.getSelectedIndices();
    }

    public JTextField getNameField() {
        return nameField;
    }

    public JRadioButton getNoneButton() {
        return none;
    }

    public JRadioButton getCustomButton() {
        return custom;
    }

    /** The functions offered for custom subtotals, by number (0 sum, 1 count, ...). */
    public JList getFunctionList() {
        return functions;
    }

    /** The field's items, by their position in the field; the selected ones are hidden. */
    public JList getHiddenList() {
        return hidden;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != ok) {
            return;
        }
        // The dialog closes before any change is made, even when there is no field.
        close();
        if (field == null) {
            return;
        }
        String name = nameField.getText().trim();
        // A blank or unchanged name leaves the field's name as it was.
        if (name.length() > 0 && !name.equals(shownName)) {
            field.setName(name);
        }
        // Skipped when subtotals are disabled, so the field keeps the subtotals it had.
        if (subtotals) {
            field.setSelectedItemIndexes(chosenSubtotals(automatic, none, functions));
        }
        // Turns the selected positions back into item indexes. With indexes {4, 7, 9} and
        // positions 0 and 2 selected, the result is {4, 9}.
        java.util.List<Integer> off = new java.util.ArrayList<>();
        for (int i = 0; i < indexes.length; i++) {
            if (hidden.isSelectedIndex(i)) {
                off.add(indexes[i]);
            }
        }
        // Without a definition the list was never filled and the result is empty. The guard keeps
        // that empty result from being written over the field's hidden items.
        if (def != null) {
            field.setHiddenItems(off.stream().mapToInt(Integer::intValue).toArray());
        }
        if (ds instanceof CellStyleFactory) {
            CellStyleFactory pivot = (CellStyleFactory) ds;
            // The field has already been changed in place. This lays out the given definition, or
            // the pivot's own model when none was given.
            pivot.applyModel(def == null ? pivot.getModel() : def, null);
        }
    }
}
