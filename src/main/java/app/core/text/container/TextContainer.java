package app.core.text.container;

import app.calc.cell.FormulaCell;
import app.core.text.model.TextDocument;
import app.doc.edit.TextEditor;
import emo.interfaces.graphics.ISolidObject;

/**
 * A text box or shape that holds text: its editor, the object it belongs to, the cell formula of
 * its text, and its mode and state (set by the paste code before text goes in).
 */
public class TextContainer {

    private final java.lang.ref.WeakReference<ISolidObject> solidObject;
    private final TextEditor editor;
    private FormulaCell formula;
    private int mode;
    private byte state;
    private int layoutCount;

    private static final java.util.Map<ISolidObject, TextContainer> BY_OBJECT = new java.util.WeakHashMap<>();

    /**
     * The text container of a shape, made on first use and the same one afterwards. The container
     * holds its shape weakly, so the entry goes when the shape is no longer used.
     */
    public static synchronized TextContainer of(ISolidObject solidObject) {
        return BY_OBJECT.computeIfAbsent(solidObject, TextContainer::new);
    }

    public TextContainer(ISolidObject solidObject) {
        this.solidObject = new java.lang.ref.WeakReference<>(solidObject);
        this.editor = new TextEditor(new TextDocument(), this);
    }

    public TextEditor getEditor() {
        return editor;
    }

    /** The shape of the container; null once the shape is no longer used. */
    public ISolidObject getSolidObject() {
        return solidObject.get();
    }

    public FormulaCell getFormula() {
        return formula;
    }

    public void setFormula(FormulaCell formula) {
        this.formula = formula;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /** Lays the text out again after a change. */
    public void relayout() {
        layoutCount++;
        editor.getDocument().markChanged();
    }

    public int getLayoutCount() {
        return layoutCount;
    }
}
