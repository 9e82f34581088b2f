package app.doc.model;

import app.calc.cell.FormulaCell;
import app.core.text.model.TextElement;
import app.editor.model.text.DocumentModel;
import app.persist.CellStore;
import app.text.model.TextRun;
import emo.doors.DataStore;

/**
 * Formula factory.
 */
public class FormulaFactory {

    public static TextElement getElement(CellStore cellStore, int i, int i2) {
        return null;
    }

    public static Object getObject(CellStore cellStore, int i, int i2) {
        return null;
    }

    public static Object replaceRuns(Object value, FormulaCell formulaCell, DataStore dataStore, int i, int i2, int i3, TextRun[] textRuns) {
        return null;
    }

    public static Object forDocument(DocumentModel documentModel) {
        return null;
    }

    public static int getElementCount(CellStore cellStore, int i) {
        return 0;
    }

    public static int getRunCount(DataStore dataStore, int i) {
        return 0;
    }

    public static Object getRun(DataStore dataStore, int i, int i2) {
        return null;
    }
}
