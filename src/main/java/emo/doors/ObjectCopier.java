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
     * Copies object {@code sourceIndex} of table {@code sourceType} of the source pool into table {@code targetType} of the
     * target pool, at {@code targetIndex} or (when -1) at a new place; gives the index it got there.
     */
    public static int copy(Object sourcePool, int sourceType, int sourceIndex, Object targetPool, int targetType, int targetIndex, int flags) {
        Object obj = sourcePool instanceof emo.doors.CellData ? ((emo.doors.CellData) sourcePool).getObject(sourceType, sourceIndex) : null;
        if (obj == null || !(targetPool instanceof emo.doors.CellData)) {
            return targetIndex >= 0 ? targetIndex : sourceIndex;
        }
        emo.doors.CellData target = (emo.doors.CellData) targetPool;
        if (targetIndex >= 0) {
            target.setObject(targetType, targetIndex, obj);
            return targetIndex;
        }
        int index = target.addObject(targetType, obj);
        target.setObject(targetType, index, obj);
        return index;
    }

    public static Vector deepCopy(Vector vector) {
        return app.ss.util.ValueUtil.deepCopy(vector);
    }

    /** The undo record of copying what belongs to the source objects onto their copies; none is kept here. */
    public emo.doors.undo.Change copyObjects(ClipItem clipItem, ISolidObject[] sources, ISolidObject[] copies, DocumentModel documentModel) {
        return null;
    }
}
