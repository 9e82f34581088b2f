package app.text.model;

import app.calc.cell.FormulaCell;
import app.editor.model.text.DocumentModel;

/**
 * Binds pasted text content to the document it goes into.
 */
public class RangeLinker {

    private RangeLinker() {
    }

    /** Binds the content to the document at offset, so that its offsets count from there. */
    public static void link(DocumentModel document, FormulaCell content, long offset) {
        if (content instanceof TextBlock) {
            ((TextBlock) content).setOffset(offset);
        }
    }
}
