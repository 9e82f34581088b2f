package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A one-line text field of the given width, with an optional length limit and a number reader. */
public class ETextField extends JTextField {
    private static final long serialVersionUID = 1L;

    private int limit = -1;
    private Object updateListener;
    private ELabel titleLabel;
    private boolean inputEnabled = true;

    public ETextField() {
        this(null, 100);
    }

    public ETextField(String text, int width) {
        super();
        setDocument(new PlainDocument() {
            private static final long serialVersionUID = 1L;

            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str == null || !inputEnabled) {
                    return;
                }
                if (limit >= 0 && getLength() + str.length() > limit) {
                    str = str.substring(0, Math.max(0, limit - getLength()));
                }
                super.insertString(offs, str, a);
            }
        });
        // Each change of the text is told to the update listener (an ActionListener), with this
        // field as the source, as DefineNameDialog enables its buttons by it.
        getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                fireUpdate();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                fireUpdate();
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
        if (text != null) {
            setText(text);
        }
        setPreferredSize(new Dimension(width, EBeanUtilities.LINE_HEIGHT));
        setSize(width, EBeanUtilities.LINE_HEIGHT);
    }

    /** The text as a number; NaN when it is not one. */
    public double getValue(Object format, int kind) {
        try {
            return Double.parseDouble(getText().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public String getItem() {
        return getText();
    }

    public void setItem(String text) {
        setText(text);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    private void fireUpdate() {
        if (updateListener instanceof java.awt.event.ActionListener) {
            ((java.awt.event.ActionListener) updateListener).actionPerformed(
                    new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, getText()));
        }
    }

    public void setUpdateListener(Object listener) {
        updateListener = listener;
    }

    public Object getUpdateListener() {
        return updateListener;
    }

    public void setTitleLabel(ELabel label) {
        titleLabel = label;
        if (label != null) {
            label.setLabelFor(this);
        }
    }

    public ELabel getTitleLabel() {
        return titleLabel;
    }

    public void setInputEnabled(boolean b) {
        inputEnabled = b;
    }

    /** The input state of the field: whether an input method is composing text in it. */
    public InputState getInputState() {
        return inputState;
    }

    private final InputState inputState = new InputState(this);

    /** The field itself, the view that shows the text. */
    public ETextField getView() {
        return this;
    }

    /** True while the field has the focus (its text is being edited). */
    public boolean isEditing() {
        return isFocusOwner();
    }

    /** The input state of a field: composing while an input method holds uncommitted text. */
    public static class InputState implements java.awt.event.InputMethodListener {
        private boolean composing;

        InputState(JTextField field) {
            field.addInputMethodListener(this);
        }

        public boolean isComposing() {
            return composing;
        }

        public void inputMethodTextChanged(java.awt.event.InputMethodEvent e) {
            java.text.AttributedCharacterIterator text = e.getText();
            int length = text == null ? 0 : text.getEndIndex() - text.getBeginIndex();
            composing = e.getCommittedCharacterCount() < length;
        }

        public void caretPositionChanged(java.awt.event.InputMethodEvent e) {
        }
    }

    public ETextField added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, getPreferredSize().width);
        return this;
    }

    public ETextField added(Container panel, int x, int y, ELabel label, int labelWidth, Object owner) {
        EBeanUtilities.placeLabelled(panel, this, x, y, label, labelWidth, getPreferredSize().width);
        setTitleLabel(label);
        return this;
    }
}
