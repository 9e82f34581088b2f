/*
 * Holds an object placed in a cell or drawn on a sheet as a cell value. Most members keep their
 * state in the values map. Getters look it up with vget, vnum or vflag under a vkey of the member
 * name, and setters put it under the same key. Action methods such as detach, apply or bindSheet
 * record their arguments under the plain method name. Only the public value field and the tracker
 * live outside the map. BindingManager calls bindSheet and then setAttached(true) when it attaches
 * a value, and setAttached(false) when it lets one go.
 */
package app.model.object;

import static emo.system.Values.*;

/**
 * The ObjectValue of the spreadsheet model.
 */
public class ObjectValue extends emo.doors.value.CellValue implements Cloneable {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /**
     * The lookup key joins the name Property with the caller's key, so each property is stored
     * apart. A null lookup gives null, and any other value gives its String.valueOf text: a stored
     * Integer 5 comes back as "5".
     */
    public String getProperty(String key) {
        Object v = vget(values, vkey("Property", key));
        return v == null ? null : String.valueOf(v);
    }

    public java.awt.Component getComponent() {
        // The instanceof check makes a stored value of any other type read as null instead of
        // throwing ClassCastException; the other typed getters here use the same pattern.
        Object v = vget(values, vkey("Component"));
        return v instanceof java.awt.Component ? (java.awt.Component) v : null;
    }

    public void setSheet(app.model.sheet.SheetModel sheet) {
        values.put(vkey("Sheet"), sheet);
    }

    public int getObjectId() {
        return (int) vnum(values, vkey("ObjectId"));
    }

    public int getControlType() {
        return (int) vnum(values, vkey("ControlType"));
    }

    public void setAttached(boolean attached) {
        values.put(vkey("Attached"), attached);
    }

    public emo.eiobeans.IBean getBean() {
        Object v = vget(values, vkey("Bean"));
        return v instanceof emo.eiobeans.IBean ? (emo.eiobeans.IBean) v : null;
    }

    public boolean isHidden() {
        return vflag(values, vkey("Hidden"));
    }

    public java.awt.Component createComponent(app.input.SheetView sheetView, app.model.sheet.SheetModel sheetModel, Object cellData, app.style.CellStyle cellStyle, int width, int height, int row, int isObject, int topRow, int leftCol, int nGroups, int xOffset) {
        // Nothing is built here: the result is whatever is stored under a key made of the method
        // name and all twelve arguments, and anything that is not a Component reads as null.
        Object v = vget(values, vkey("createComponent", sheetView, sheetModel, cellData, cellStyle, width, height, row, isObject, topRow, leftCol, nGroups, xOffset));
        return v instanceof java.awt.Component ? (java.awt.Component) v : null;
    }

    /** The object the token carries (a link cell, or the text of a string token). */
    public Object value;

    /** An object held in a cell or drawn on a sheet (a chart holder is one). */
    public ObjectValue() {
        // Passes type 0 and false to CellValue and leaves the value field null.
        super((short) 0, false);
    }

    public ObjectValue(short type, app.doors.obj.LinkCell value) {
        super(type, false);
        this.value = value;
        // Besides setting the value field, the type and link cell are recorded in the map under
        // arg0 and arg1.
        values.put("arg0", type);
        values.put("arg1", value);
    }

    public void detach() {
        // Records the call under the plain key detach; the tracker is left alone, since only
        // detach(RangeTracker) clears it.
        values.put("detach", new Object[] {});
    }

    /** The book's tracker that the edits of this input context are logged to; null when detached. */
    private app.sheet.recalc.RangeTracker tracker;

    public void attach(app.sheet.recalc.RangeTracker tracker) {
        this.tracker = tracker;
    }

    public void detach(app.sheet.recalc.RangeTracker tracker) {
        // Identity check: a detach from a tracker other than the current one leaves the current
        // one in place, so a late detach from an old tracker cannot drop a newer attachment.
        if (this.tracker == tracker)
            this.tracker = null;
    }

    public app.sheet.recalc.RangeTracker getTracker() {
        return tracker;
    }

    public void setSourceName(String name) {
        values.put(vkey("SourceName"), name);
    }

    public void setObjectId(int objectId) {
        values.put(vkey("ObjectId"), objectId);
    }

    public void reset() {
        // Empties the whole map, so ids, flags, properties and recorded calls are all gone, while
        // the value field and the tracker keep what they hold.
        values.clear();
    }

    public void setSolidObject(Object objectValue) {
        values.put(vkey("SolidObject"), objectValue);
    }

    public void setSlot(int slot) {
        values.put(vkey("Slot"), slot);
    }

    public void setOwner(Object owner) {
        values.put(vkey("Owner"), owner);
    }

    public app.model.sheet.SheetModel getHolder() {
        Object v = vget(values, vkey("Holder"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public boolean isFloating() {
        return vflag(values, vkey("Floating"));
    }

    public emo.interfaces.graphics.ISolidObject getSolidObject() {
        Object v = vget(values, vkey("SolidObject"));
        return v instanceof emo.interfaces.graphics.ISolidObject ? (emo.interfaces.graphics.ISolidObject) v : null;
    }

    public int getId() {
        return (int) vnum(values, vkey("Id"));
    }

    public app.layout.ChartHolder getChartRef() {
        Object v = vget(values, vkey("ChartRef"));
        return v instanceof app.layout.ChartHolder ? (app.layout.ChartHolder) v : null;
    }

    public void setScale(float scale) {
        values.put(vkey("Scale"), scale);
    }

    public void setView(app.model.sheet.Workbook view) {
        values.put(vkey("View"), view);
    }

    public void apply(app.model.sheet.SheetModel sheetModel) {
        values.put("apply", new Object[] {sheetModel});
    }

    public void attach(app.cell.comment.CellCommentMediator cellCommentMediator, emo.interfaces.graphics.ISolidObject object) {
        values.put("attach", new Object[] {cellCommentMediator, object});
    }

    public void bindSheet(app.model.sheet.SheetModel sheetModel) {
        values.put("bindSheet", new Object[] {sheetModel});
    }

    public void bindObject(emo.doors.DocumentModel documentModel, emo.interfaces.graphics.ISolidObject object) {
        values.put("bindObject", new Object[] {documentModel, object});
    }

    public void attachModel(app.model.sheet.SheetModel sheetModel) {
        values.put("attachModel", new Object[] {sheetModel});
    }

    public void setModel(app.model.sheet.SheetModel model) {
        values.put(vkey("Model"), model);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    public Object clone(app.persist.CellStore from, int fromRow, app.persist.CellStore to, int toRow, int toCol) {
        return vget(values, vkey("clone", from, fromRow, to, toRow, toCol));
    }
}
