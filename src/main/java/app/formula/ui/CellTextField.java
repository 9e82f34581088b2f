package app.formula.ui;

import java.awt.event.FocusEvent;
import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

/**
 * A text field of the formula bar: the cell content field and the name box. Its caret can be set
 * by offset ({@link TextCaret#setPosition}, {@link TextCaret#moveTo}), and it knows whether an
 * edit is open in it.
 */
public class CellTextField extends JTextField {
    private final TextCaret textCaret = new TextCaret();
    private final EditContext editContext = new EditContext();
    private final TextStyle style = new TextStyle();
    private boolean editing;

    public CellTextField() {
        this(0);
    }

    public CellTextField(int columns) {
        super(columns);
        setCaret(textCaret);
        addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                editing = true;
            }

            @Override
            public void focusLost(FocusEvent e) {
                editing = false;
            }
        });
    }

    @Override
    public TextCaret getCaret() {
        return textCaret;
    }

    public TextCaret getTextCaret() {
        return textCaret;
    }

    /** Selects the text between two offsets, each kept inside the text. */
    public void setSelectionRange(int start, int end) {
        int n = getDocument().getLength();
        int s = Math.max(0, Math.min(n, Math.min(start, end)));
        int e = Math.max(0, Math.min(n, Math.max(start, end)));
        select(s, e);
    }

    /** The component that takes the keys: the field itself. */
    public CellTextField getEditor() {
        return this;
    }

    /** The field as the refresher of its own text. */
    public CellTextField getRefresher() {
        return this;
    }

    /** Draws the field's text anew. */
    public void refreshEditor(CellTextField field) {
        if (field != null) {
            field.repaint();
        }
    }

    /** The field as the document view of the name box. */
    public CellTextField getDocumentView() {
        return this;
    }

    /** Ends the edit open in the field. */
    public void endEdit(CellTextField field) {
        field.setEditing(false);
    }

    /** Tells whether the user is typing in the field (it holds the focus). */
    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public EditContext getEditContext() {
        return editContext;
    }

    public TextStyle getStyle() {
        return style;
    }

    public TextStyle getFontState() {
        return style;
    }

    /** The caret of the field, placed by offset. */
    public class TextCaret extends DefaultCaret {
        /** Puts the caret at an offset, kept inside the text. */
        public void setPosition(int offset) {
            setDot(Math.max(0, Math.min(getDocument().getLength(), offset)));
        }

        public void moveTo(int offset) {
            setPosition(offset);
        }

        public int getPosition() {
            return getDot();
        }
    }

    /** Whether the text changed since it was shown, and the caret offset. */
    public class EditContext {
        private boolean changed;

        public void setChanged(boolean changed) {
            this.changed = changed;
        }

        public boolean isChanged() {
            return changed;
        }

        public void setCaret(int offset) {
            textCaret.setPosition(offset);
        }

        public int getCaret() {
            return textCaret.getDot();
        }
    }

    /** The font size of the field's text. */
    public class TextStyle {
        public void setFontSize(int size) {
            if (size > 0) {
                setFont(getFont().deriveFont((float) size));
            }
        }

        public int getFontSize() {
            return getFont().getSize();
        }
    }
}
