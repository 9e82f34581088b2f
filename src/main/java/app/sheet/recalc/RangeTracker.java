package app.sheet.recalc;

import app.calc.cell.FormulaCell;
import app.editor.model.text.DocumentModel;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.shape.SheetTableView;
import app.sheet.calc.table.DoorCellInfo;
import emo.doors.CellRange;
import emo.sheet.PivotContainer;
import emo.system.AppContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * RangeTracker of the sheet (app.sheet.recalc).
 */
public class RangeTracker {
    private RecalcEngine recalcEngine;

    public RangeTracker() {

    }

    public static void update(AppContext p0, String p1, int p2, HashMap p3, boolean p4) {
        // GEN
        
    }

    public static void update(Object p0, Object p1, Object p2, RangeDirtyRegion p3, boolean p4) {
        // GEN
        
    }

    public static void update(Object p0, int p1, int p2, Vector p3, boolean p4) {
        // GEN
        
    }

    public static void trackCell(PivotContainer p0, int p1, int p2, Object p3, boolean p4) {
        // GEN
        
    }

    public static void setTracking(SheetModel p0, boolean p1) {
        // GEN
        
    }

    public static void updateNameRefs(Workbook p0, Object p1, boolean p2, boolean p3) {
        // GEN
        
    }

    public RangeNode findDependents(PivotContainer p0, CellRange p1, boolean p2) {
        // GEN
        return null;
    }

    public static void updateFormulaCells(Workbook p0, FormulaCell[] p1, boolean p2, boolean p3) {
        // GEN
        
    }

    public static void setTracking(AppContext p0, String p1, int p2, boolean p3) {
        // GEN
        
    }

    public ArrayList takeChangedCells() {
        // GEN
        return null;
    }

    public RangeNode obtainNode() {
        // GEN
        return null;
    }

    public static Object createRestoreEdit(SheetModel p0) {
        // GEN
        return null;
    }

    public static void setFilterState(SheetModel p0, boolean p1) {
        // GEN
        
    }

    public static void updateObjects(Workbook p0, FormulaCell[] p1, boolean p2, boolean p3) {
        // GEN
        
    }

    public Object lastNode() {
        // GEN
        return null;
    }

    public void recycleNode(RangeNode p0) {
        // GEN
        
    }

    public void reset() {
        // GEN
        
    }

    public void dump(PivotContainer p0) {
        // GEN
        
    }

    public void clear() {
        // GEN
        
    }

    public static Object createFilterCommand(SheetModel p0) {
        // GEN
        return null;
    }

    public static void track(Workbook p0, Vector p1, boolean p2, boolean p3) {
        // GEN
        
    }

    public void setRecalcEngine(RecalcEngine p0) {
        this.recalcEngine = p0;
    }

    public static void track(Object p0, int p1, int p2, RangeDirtyRegion p3, boolean p4) {
        // GEN
        
    }

    public static void track(Object p0, int p1, int p2, Formula p3, boolean p4) {
        // GEN
        
    }

    public static void trackRange(Object p0, int p1, int p2, RangeDirtyRegion p3, boolean p4) {
        // GEN
        
    }

    public static void trackRange(Object p0, int p1, int p2, DoorCellInfo p3, boolean p4) {
        // GEN
        
    }

    public static void updateReferences(Object p0, Object p1, Object p2, Object p3, boolean p4) {
        // GEN
        
    }

    public static Object createUpdate(Object p0, boolean p1) {
        // GEN
        return null;
    }

    public static Object createRecalcChange(SheetModel p0, boolean p1) {
        // GEN
        return null;
    }

    public static void markSheet(Object p0, Object p1, Object p2, boolean p3) {
        // GEN
        
    }

    public static void refresh(Object p0, SheetTableView p1, boolean p2, boolean p3) {
        // GEN
        
    }

    public static void refresh(Object p0, Vector p1, boolean p2, boolean p3) {
        // GEN
        
    }

    public static void markChanged(DocumentModel p0, long p1, Object p2) {
        // GEN
        
    }

    public static void setRangeTracked(Object p0, Object p1, Object p2, boolean p3) {
        // GEN
        
    }

    public static void removeCell(Object p0, int p1, int p2, Object p3) {
        // GEN
        
    }

    public static void recordChange(Object p0, int p1, int p2, Object p3, boolean p4) {
        // GEN
        
    }

    public static void refreshAll(Object p0, Vector p1) {
        // GEN
        
    }

    public static void detachViews(Object p0, Vector p1, boolean p2) {
        // GEN
        
    }

    public static void removeSheets(Object p0, Vector p1) {
        // GEN
        
    }

    public static void markDirty(Object p0, Object p1, Object p2, boolean p3) {
        // GEN
        
    }
}
