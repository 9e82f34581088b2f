package emo.doors;

import app.text.model.TextRun;
import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;
import java.util.Vector;

/**
 * The object copier of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ObjectCopier {
    /**
     * Copies object {@code n2} of table {@code n1} of the source pool into table {@code n3} of the
     * target pool, at {@code n4} or (when -1) at a new place; gives the index it got there.
     */
    public static int copy(Object value1, int n1, int n2, Object value2, int n3, int n4, int n5) {
        Object obj = value1 instanceof emo.doors.CellData ? ((emo.doors.CellData) value1).getObject(n1, n2) : null;
        if (obj == null || !(value2 instanceof emo.doors.CellData)) {
            return n4 >= 0 ? n4 : n2;
        }
        emo.doors.CellData target = (emo.doors.CellData) value2;
        if (n4 >= 0) {
            target.setObject(n3, n4, obj);
            return n4;
        }
        int index = target.addObject(n3, obj);
        target.setObject(n3, index, obj);
        return index;
    }

    public static Vector deepCopy(Vector vector) {
        return app.ss.util.ValueUtil.deepCopy(vector);
    }

    /** The undo record of copying what belongs to the source objects onto their copies; none is kept here. */
    public emo.doors.undo.Change copyObjects(ClipItem clipItem, ISolidObject[] iSolidObjects1, ISolidObject[] iSolidObjects2, DocumentModel documentModel) {
        return null;
    }
}
