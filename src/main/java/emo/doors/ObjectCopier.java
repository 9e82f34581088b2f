package emo.doors;

import app.text.model.TextRun;
import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;
import java.util.Vector;

/**
 * The object copier of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ObjectCopier {
    public static TextRun copy(Object value1, int n1, int n2, Object value2, int n3, int n4, int n5) {
        return null;
    }

    public static Vector deepCopy(Vector vector) {
        return app.ss.util.ValueUtil.deepCopy(vector);
    }

    public Object copyObjects(ClipItem clipItem, ISolidObject[] iSolidObjects1, ISolidObject[] iSolidObjects2, DocumentModel documentModel) {
        return null;
    }
}
