package app.clip.paste;

import app.model.assist.AssistantInterface;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;
import java.awt.Point;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small steps of a paste: the point pasted objects move by, the
 * binding of copied text nodes to pasted objects and the undo steps of the parts.
 */
public class ClipPasteHelper {

    private ClipPasteHelper() {
    }

    /** The undo step of one pasted part of a sheet. */
    public static Change createSheetChange(Object sheet, AssistantInterface assistant) {
        Change change = new Change();
        change.setName("sheet");
        return change;
    }

    /** The offset in pixels from the source cell to the target cell, for moving pasted objects. */
    public static Point getPastePoint(SheetModel source, SheetModel target, int sourceRow, int sourceCol, int targetRow,
            int targetCol) {
        SheetModel s = target != null ? target : source;
        if (s == null) {
            return new Point(0, 0);
        }
        int dx = 0, dy = 0;
        for (int c = Math.min(sourceCol, targetCol); c < Math.max(sourceCol, targetCol); c++) {
            dx += s.getColumnWidth(c);
        }
        for (int r = Math.min(sourceRow, targetRow); r < Math.max(sourceRow, targetRow); r++) {
            dy += s.getRowHeight(r);
        }
        return new Point(targetCol >= sourceCol ? dx : -dx, targetRow >= sourceRow ? dy : -dy);
    }

    /** The text node bound to each object's data by a paste. */
    private static final Map<Object, Object> boundNodes = new WeakHashMap<>();

    /** The node that a paste bound to the data, or null. */
    public static Object getBoundNode(Object data) {
        synchronized (boundNodes) {
            return data == null ? null : boundNodes.get(data);
        }
    }

    private static Change bind(Object data, Object node, String name) {
        if (data != null) {
            synchronized (boundNodes) {
                if (node == null) {
                    boundNodes.remove(data);
                } else {
                    boundNodes.put(data, node);
                }
            }
        }
        Change change = new Change();
        change.setName(name);
        return change;
    }

    /** Binds the copied text node to the pasted object's data; the change is its undo step. */
    public static Change bindTextNode(Object data, Object node, ISolidObject object, boolean child, Object view) {
        return bind(data, node, "text");
    }

    /** Binds a text field (its assistant) to the pasted object's data. */
    public static Change bindField(Object data, AssistantInterface field, ISolidObject object, boolean child, Object view) {
        return bind(data, field, "field");
    }

    /** Puts the copied text node into the text content of a pasted object. */
    public static Change pasteText(Object content, Object node, ISolidObject object, boolean child, Object control) {
        return bind(content, node, "pasteText");
    }

    /** Pastes the objects of the clip onto the sheet through its mediator; the change holds the steps. */
    public static Change pasteObjects(SheetModel sheet, Object mediator, ClipItem item) {
        ChangeList changes = new ChangeList();
        if (mediator instanceof emo.interfaces.graphics.IShapeMediator && item != null) {
            for (int i = 0;; i++) {
                Object o = item.getRootObject(0, 0, 0, i);
                if (o == null) {
                    break;
                }
                if (o instanceof ISolidObject) {
                    changes.add(((emo.interfaces.graphics.IShapeMediator) mediator).addObject((ISolidObject) o));
                }
            }
        }
        return changes;
    }
}
