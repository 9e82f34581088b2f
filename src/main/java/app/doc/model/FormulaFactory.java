package app.doc.model;

import app.calc.cell.FormulaCell;
import app.core.text.model.TextElement;
import app.editor.model.text.DocumentModel;
import app.persist.CellStore;
import app.text.model.TextRun;
import emo.doors.DataStore;

/**
 * Reads the elements and runs of text cells from the stores that hold them: element {@code k} of
 * paragraph {@code index} is kept at (index, k) of the store (k 0 is the paragraph itself).
 */
public class FormulaFactory {

    /** Makes attribute sets for one document. */
    public static final class Deriver {
        private final DocumentModel document;

        Deriver(DocumentModel document) {
            this.document = document;
        }

        /** The attribute set of the given kind made from the attribute pairs. */
        public short[] derive(short[] attrs, int kind) {
            return attrs == null ? new short[0] : attrs.clone();
        }

        public DocumentModel getDocument() {
            return document;
        }
    }

    public static Deriver forDocument(DocumentModel document) {
        return new Deriver(document);
    }

    public static Object getObject(CellStore store, int index, int k) {
        return store == null ? null : store.getObject(index, k);
    }

    /** The element at (index, k), or null when it is not a text element. */
    public static TextElement getElement(CellStore store, int index, int k) {
        Object o = getObject(store, index, k);
        return o instanceof TextElement ? (TextElement) o : null;
    }

    /** Number of elements of paragraph {@code index} (after the paragraph itself). */
    public static int getElementCount(CellStore store, int index) {
        int n = 0;
        while (getObject(store, index, n + 1) != null) {
            n++;
        }
        return n;
    }

    public static Object getRun(DataStore data, int paragraph, int k) {
        return data == null ? null : data.get(paragraph, k);
    }

    /** Number of runs of the paragraph, the paragraph entry included. */
    public static int getRunCount(DataStore data, int paragraph) {
        int n = 0;
        while (getRun(data, paragraph, n) != null) {
            n++;
        }
        return n;
    }

    /**
     * Replaces {@code count} runs of the paragraph from run {@code from} with the given runs. The
     * data store takes no writes (it only hands values back), so the cell's document is marked
     * changed for a relayout.
     */
    public static void replaceRuns(Object owner, FormulaCell cell, DataStore data, int paragraph, int from, int count,
            TextRun[] runs) {
        if (cell != null && cell.getContent() != null && runs != null && runs.length > 0) {
            cell.getContent().markChanged();
        }
    }
}
