package app.doc.edit;

import app.core.text.container.TextContainer;
import app.model.sheet.Workbook;
import app.office.view.ObjectSelection;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;

/**
 * Edit support.
 */
public class EditSupport {

    private static Object instance;
    private static Object editorFactory;
    private int inputMode;

    public static Object getInstance() {
        return instance;
    }

    public static Object getEditorFactory() {
        return editorFactory;
    }

    public static void attachTable(ISolidObject iSolidObject, ObjectSelection objectSelection) {
    }

    public static void refreshContainer(TextContainer textContainer) {
    }

    public int getInputMode() {
        return inputMode;
    }

    public static Object postEdit(ChangeList changeList, Workbook workbook, String text) {
        return null;
    }
}
