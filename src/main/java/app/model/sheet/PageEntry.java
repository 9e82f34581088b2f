package app.model.sheet;

import static emo.system.Values.*;

/**
 * The PageEntry of the spreadsheet model.
 */
public class PageEntry {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The sheet the page shows. */
    public SheetModel getSheet() {
        Object v = vget(values, vkey("Sheet"));
        return v instanceof SheetModel ? (SheetModel) v : null;
    }

    public void setSheet(SheetModel sheet) {
        values.put(vkey("Sheet"), sheet);
    }

    public void setNode(app.model.tree.node.NodeRef node) {
        values.put(vkey("Node"), node);
    }
}
