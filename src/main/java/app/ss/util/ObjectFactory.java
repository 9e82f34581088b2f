package app.ss.util;

import app.cell.comment.CellCommentMediator;
import app.core.text.container.TextContainer;
import app.model.ref.RangeRef;
import emo.doors.CellData;

/**
 * Class object factory used by the sheet program.
 */
public class ObjectFactory {
    public static void setEditing(CellCommentMediator cellCommentMediator, boolean flag) {
    }

    public static boolean isLogicalRange(CellData cellData, RangeRef rangeRef) {
        return false;
    }

    public static TextContainer create(String stringValue, Object[] objects) {
        return null;
    }
}
