/*
 * A JComboBox with a fixed width, built from an array, a model or an empty DefaultComboBoxModel.
 * The width set at construction is kept as the preferred width, and each added form reads it back
 * when it places the box, alone or after a label. Calling setEditable keeps the public editor
 * field in step with the editor component.
 */
package emo.ebeans;

import java.awt.Container;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/** A combo box of the given width; {@link #editor} is its text field when editable. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;

    /** The text field of an editable combo. */
    public JTextField editor;
    private String prefix;

    public EComboBox(Object[] items, int width) {
        super(items);
        setWidth(width);
    }

    public EComboBox(ComboBoxModel model, int width) {
        super(model);
        setWidth(width);
    }

    public EComboBox(int width) {
        super(new DefaultComboBoxModel());
        setWidth(width);
    }

    // Both sizes are set: the preferred width is what added reads later; for example
    // EComboBox(120) gets 120 by EBeanUtilities.LINE_HEIGHT, and 120 is the width passed to place.
    private void setWidth(int width) {
        setPreferredSize(new java.awt.Dimension(width, EBeanUtilities.LINE_HEIGHT));
        setSize(width, EBeanUtilities.LINE_HEIGHT);
    }

    // The field is read again on each call, whatever b is, so it follows the current editor
    // component, and it is null when that component is not a JTextField.
    @Override
    public void setEditable(boolean b) {
        super.setEditable(b);
        java.awt.Component c = getEditor().getEditorComponent();
        editor = c instanceof JTextField ? (JTextField) c : null;
    }

    /** A prefix shown before the items (for the help text). */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public EComboBox added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, getPreferredSize().width);
        return this;
    }

    public EComboBox added(Container panel, int x, int y, ELabel label, int labelWidth, Object owner) {
        EBeanUtilities.placeLabelled(panel, this, x, y, label, labelWidth, getPreferredSize().width);
        return this;
    }
}
