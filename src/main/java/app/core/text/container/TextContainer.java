package app.core.text.container;

import app.calc.cell.FormulaCell;
import app.doc.edit.TextEditor;

/**
 * Text container.
 */
public class TextContainer {

    private TextEditor editor;
    private int mode;
    private byte state;
    private FormulaCell formula;
    private Object solidObject;

    public TextEditor getEditor() {
        return editor;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setState(byte b) {
        this.state = b;
    }

    public FormulaCell getFormula() {
        return formula;
    }

    public Object getSolidObject() {
        return solidObject;
    }

    public void relayout() {
    }
}
