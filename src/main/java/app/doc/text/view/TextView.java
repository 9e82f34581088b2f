package app.doc.text.view;

import app.editor.model.text.DocumentModel;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JTextArea;

/**
 * A view of text being edited in a cell or text box: a text area over a document, with the
 * paragraphs and lines of the text as child views (paragraph views hold line views), a caret
 * and grouped edits.
 * <p>
 * Stand-in for the word processor's view tree: paragraphs are the text's lines split at line
 * breaks and each has one line view.
 */
public class TextView extends JTextArea {

    private static final long serialVersionUID = 1L;

    /** The caret of the view, as an offset in the text. */
    public final class TextCaret {
        public long getPosition() {
            return getCaretPosition();
        }

        public void setPosition(long position) {
            setCaretPosition((int) Math.max(0, Math.min(position, getDocument().getLength())));
        }
    }

    private final TextCaret caret = new TextCaret();
    private final DocumentModel documentModel;
    private final String lineText;
    private TextView parentView;
    private List<TextView> children;
    private String childrenText;
    private int indexInParent;
    private Object inputAttributes;
    private int editDepth;
    private String lastEditName;

    public TextView(DocumentModel documentModel) {
        this.documentModel = documentModel;
        this.lineText = null;
    }

    private TextView(TextView parent, int index, String lineText) {
        this.documentModel = parent.documentModel;
        this.parentView = parent;
        this.indexInParent = index;
        this.lineText = lineText;
        setFont(parent.getFont());
    }

    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    public TextCaret getTextCaret() {
        return caret;
    }

    public long getSelectionStartOffset() {
        return getSelectionStart();
    }

    public long getSelectionEndOffset() {
        return getSelectionEnd();
    }

    /** The text from {@code start}, {@code length} characters long. */
    public String getTextRange(long start, long length) {
        String t = getText();
        int s = (int) Math.max(0, Math.min(start, t.length()));
        int e = (int) Math.max(s, Math.min(start + length, t.length()));
        return t.substring(s, e);
    }

    public void replaceRange(String text, long start, long end, Object attributes) {
        replaceRange(text, (int) start, (int) end);
    }

    public Object getInputAttributes() {
        return inputAttributes;
    }

    public void setInputAttributes(Object inputAttributes) {
        this.inputAttributes = inputAttributes;
    }

    public void beginEditGroup() {
        editDepth++;
    }

    /** Ends a group of edits that undo as one step with the given name. */
    public void endEditGroup(String name) {
        if (editDepth > 0) {
            editDepth--;
        }
        lastEditName = name;
    }

    public String getLastEditName() {
        return lastEditName;
    }

    // view tree: paragraphs, then lines

    private List<TextView> children() {
        if (children == null || (parentView == null && !getText().equals(childrenText))) {
            children = new ArrayList<>();
            if (parentView == null) {
                childrenText = getText();
                String[] paragraphs = childrenText.split("\n", -1);
                for (int i = 0; i < paragraphs.length; i++) {
                    children.add(new TextView(this, i, paragraphs[i]));
                }
            } else if (parentView.parentView == null) {
                children.add(new TextView(this, 0, lineText));
            }
        }
        return children;
    }

    public TextView getFirstChild() {
        List<TextView> c = children();
        return c.isEmpty() ? null : c.get(0);
    }

    public TextView getNextSibling() {
        if (parentView == null) {
            return null;
        }
        List<TextView> s = parentView.children();
        return indexInParent + 1 < s.size() ? s.get(indexInParent + 1) : null;
    }

    /** Size along an axis: 1 the height of a line, 0 the width of the line's text. */
    public float getSpan(byte axis) {
        java.awt.FontMetrics fm = getFontMetrics(getFont());
        return axis == 1 ? fm.getHeight() : fm.stringWidth(lineText == null ? getText() : lineText);
    }
}
