/*
 * Holds a region's data as named entries in the values map rather than in fields. Each getter
 * reads the entry under vkey of its name, and each setter stores the boxed value under the same
 * key, so setFirstRow and getFirstRow, for example, share the "FirstRow" entry. Object getters
 * return null when the stored object is not of the requested type, and numeric and flag getters
 * read through vnum and vflag. The one method with logic, copyFormula, builds a new formula object
 * from getFormula's type, tokens and text.
 */
package app.model.sheet;

import static emo.system.Values.*;

/**
 * The RangeDirtyRegion of the spreadsheet model.
 */
public class RangeDirtyRegion extends emo.doors.RegionBase {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public app.model.sheet.Formula getFormulaObj() {
        // Only a Formula instance is returned; anything else under the key, or no entry at all,
        // gives null. Every object getter in this class guards its entry with the same instanceof
        // check.
        Object v = vget(values, vkey("FormulaObj"));
        return v instanceof app.model.sheet.Formula ? (app.model.sheet.Formula) v : null;
    }

    public app.model.sheet.Formula getFormula() {
        Object v = vget(values, vkey("Formula"));
        return v instanceof app.model.sheet.Formula ? (app.model.sheet.Formula) v : null;
    }

    public app.model.sheet.Formula getContent() {
        Object v = vget(values, vkey("Content"));
        return v instanceof app.model.sheet.Formula ? (app.model.sheet.Formula) v : null;
    }

    public int getFirstRow() {
        // The (int) cast narrows vnum's numeric result; every int getter here reads its entry the
        // same way.
        return (int) vnum(values, vkey("FirstRow"));
    }

    public int getFirstColumn() {
        return (int) vnum(values, vkey("FirstColumn"));
    }

    public int getId() {
        return (int) vnum(values, vkey("Id"));
    }

    public int getRow() {
        return (int) vnum(values, vkey("Row"));
    }

    public int getCol() {
        return (int) vnum(values, vkey("Col"));
    }

    public app.model.sheet.SheetModel getSheet() {
        Object v = vget(values, vkey("Sheet"));
        return v instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) v : null;
    }

    public int getStartColumn() {
        return (int) vnum(values, vkey("StartColumn"));
    }

    public void setStartColumn(int startColumn) {
        // The int is autoboxed to an Integer when stored, and getStartColumn reads it back through
        // vnum under the same key.
        values.put(vkey("StartColumn"), startColumn);
    }

    public void setStartRow(int startRow) {
        values.put(vkey("StartRow"), startRow);
    }

    public void setEndRow(int endRow) {
        values.put(vkey("EndRow"), endRow);
    }

    public void setEndColumn(int endColumn) {
        values.put(vkey("EndColumn"), endColumn);
    }

    public int getStartRow() {
        return (int) vnum(values, vkey("StartRow"));
    }

    public void updateBounds() {
        // Unlike the setters, this stores its marker under the plain string "updateBounds" rather
        // than under vkey of a name, with an empty array as the value; update and rebuild do the
        // same under their own names.
        values.put("updateBounds", new Object[] {});
    }

    public app.model.ref.RangeRef getRange() {
        // getRange and getRanges read different entries: "Range" holds one RangeRef and "Ranges" a
        // Vector.
        Object v = vget(values, vkey("Range"));
        return v instanceof app.model.ref.RangeRef ? (app.model.ref.RangeRef) v : null;
    }

    public SheetModel getView() {
        // getView reads the "View" entry, which is separate from the "Sheet" entry that getSheet
        // reads, although both are typed SheetModel.
        Object v = vget(values, vkey("View"));
        return v instanceof SheetModel ? (SheetModel) v : null;
    }

    public int getLastRow() {
        return (int) vnum(values, vkey("LastRow"));
    }

    public int getLastColumn() {
        return (int) vnum(values, vkey("LastColumn"));
    }

    public int getRowOrigin() {
        return (int) vnum(values, vkey("RowOrigin"));
    }

    public int getColOrigin() {
        return (int) vnum(values, vkey("ColOrigin"));
    }

    public int getRefRow() {
        return (int) vnum(values, vkey("RefRow"));
    }

    public int getRefColumn() {
        return (int) vnum(values, vkey("RefColumn"));
    }

    public void setRefRow(int row) {
        values.put(vkey("RefRow"), row);
    }

    public void setFirstRow(int row) {
        values.put(vkey("FirstRow"), row);
    }

    public void setLastRow(int row) {
        values.put(vkey("LastRow"), row);
    }

    public void setRefColumn(int col) {
        values.put(vkey("RefColumn"), col);
    }

    public void setFirstColumn(int col) {
        values.put(vkey("FirstColumn"), col);
    }

    public void setLastColumn(int lastColumn) {
        values.put(vkey("LastColumn"), lastColumn);
    }

    public java.util.Vector getEntries() {
        // The list is read through vvec rather than through the instanceof-and-cast pattern of the
        // object getters above.
        return vvec(values, vkey("Entries"));
    }

    public void setIndex(int index) {
        values.put(vkey("Index"), index);
    }

    public int getEndRow() {
        return (int) vnum(values, vkey("EndRow"));
    }

    public int getEndColumn() {
        return (int) vnum(values, vkey("EndColumn"));
    }

    public int getBaseColumn() {
        return (int) vnum(values, vkey("BaseColumn"));
    }

    public int getBaseRow() {
        return (int) vnum(values, vkey("BaseRow"));
    }

    public int getFormulaText() {
        return (int) vnum(values, vkey("FormulaText"));
    }

    public void setState(int state) {
        values.put(vkey("State"), state);
    }

    public java.util.Vector getRanges() {
        return vvec(values, vkey("Ranges"));
    }

    public boolean isMoved() {
        // Flags read through vflag. setChanged writes the entry that isChanged reads, while
        // "Moved" has no setter in this class.
        return vflag(values, vkey("Moved"));
    }

    public void setActive(boolean active) {
        values.put(vkey("Active"), active);
    }

    public void update() {
        values.put("update", new Object[] {});
    }

    public int getKind() {
        return (int) vnum(values, vkey("Kind"));
    }

    public int getOptions() {
        return (int) vnum(values, vkey("Options"));
    }

    public int getName() {
        return (int) vnum(values, vkey("Name"));
    }

    public void setId(int id) {
        values.put(vkey("Id"), id);
    }

    public app.model.sheet.Formula getTemplateFormula() {
        Object v = vget(values, vkey("TemplateFormula"));
        return v instanceof app.model.sheet.Formula ? (app.model.sheet.Formula) v : null;
    }

    public boolean isChanged() {
        return vflag(values, vkey("Changed"));
    }

    public void rebuild() {
        values.put("rebuild", new Object[] {});
    }

    public void setChanged(boolean changed) {
        values.put(vkey("Changed"), changed);
    }

    /** A copy of the region's formula (its type, tokens and text), or null when it has none. */
    public Object copyFormula() {
        // A region without a Formula under "Formula" gives null, so callers must check the result
        // before using it.
        app.model.sheet.Formula f = getFormula();
        if (f == null) {
            return null;
        }
        // The copy is constructed with the source's type and then given the source's tokens and
        // text through its setters; the source Formula is only read.
        emo.ss1.e.c copy = new emo.ss1.e.c(f.getType());
        copy.setTokens(f.getTokens());
        copy.setText(f.getText());
        return copy;
    }

    public void setTracker(int tracker) {
        values.put(vkey("Tracker"), tracker);
    }

    public void setOwnerId(int index) {
        values.put(vkey("OwnerId"), index);
    }
}
