package app.res.text.undo;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class undo names used by the sheet program.
 */
public class UndoNames {
    /** The names of the object edits, as the undo list shows them (6: deleting objects). */
    public static String[] names = {"插入对象", "移动对象", "调整对象大小", "设置对象格式", "组合", "取消组合", "删除对象", "粘贴对象"};

    public static String getPresentationName(ISolidObject solidObject) {
        return null;
    }
}
