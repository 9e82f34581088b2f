/*
 * Connects the conditional-format dialogs to the sheet model. It opens the new-rule and
 * rule-manager dialogs with itself as their listener. It reads the sheet's conditional-format
 * regions into FormatRange entries, one per equal condition, each holding the areas where that
 * condition applies. It writes edited rules back to one sheet or several. The writing methods take
 * a FormatUndoAction snapshot of the region list before changing it, then refresh links over the
 * touched block, fire the sheet and document change events and pass the undo record to
 * EmbedSSUtil.embedCell.
 */
package app.border;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import app.sheet.dialog.condformat.CondFormatListener;
import app.sheet.dialog.condformat.CondFormatRuleDialog;
import app.sheet.dialog.condformat.manager.CondFormatManagerDialog;
import app.sheet.data.cond.range.FormatRange;
import app.hyperlink.LinkUtil;
import app.sheet.edit.Region;
import app.sheet.edit.RegionOps;
import app.conditional.ConditionalFormatting;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import app.print.action.FormatUndoAction;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.system.AppContext;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CondFormatHandler implements CondFormatListener {
    /**
     * Only clearSelectionFormats uses this, to reach the active document of the workspace instead
     * of a passed sheet.
     */
    private AppContext application;
    /**
     * Owner frame for both dialogs this class opens.
     */
    private Frame ownerFrame;

    public CondFormatHandler(AppContext application, Frame frame) {
        this.ownerFrame = frame;
        this.application = application;
    }

    /**
     * Opens the rule dialog anchored at the top-left corner of the current selection, together
     * with the active cell.
     */
    public void newFormatRule(SheetModel sheetModel) {
        CellRange r;
        Vector v = sheetModel.getSelectedRanges();
        Iterator it = v.iterator();

        // Minimum start row and minimum start column are tracked separately, so they may come from
        // different ranges. For example, ranges starting at (4,1) and (2,6) give i=2, j=1. With no
        // selected ranges both stay Integer.MAX_VALUE.
        int i = Integer.MAX_VALUE;
        int j = Integer.MAX_VALUE;
        while(it.hasNext()) {
            r = (CellRange)it.next();
            if (r.getStartRow() < i) {
                i = r.getStartRow();
            }

            if (r.getStartColumn() < j) {
                j = r.getStartColumn();
            }
        }

        CondFormatRuleDialog d = new CondFormatRuleDialog(this.ownerFrame, "新建格式规则", this, i, j, sheetModel, sheetModel.getActiveRow(), sheetModel.getActiveColumn());
        d.show();
    }

    public void showRuleManager(SheetModel sheetModel) {
        CondFormatManagerDialog d = new CondFormatManagerDialog(this.ownerFrame, "条件格式规则管理器", this, sheetModel);
        d.show();
    }

    /**
     * Groups conditions from the sheet's regions into FormatRange entries. When flag is true every
     * region is read. When it is false only regions overlapping the selection are read. With no
     * regions the result is an empty vector.
     */
    public Vector collectCellFormats(SheetModel sheetModel, boolean flag) {
        Vector regions = sheetModel.getCondFormatRegions();
        Vector v = new Vector();
        int size;
        if (regions != null && (size = regions.size()) != 0) {
            Region r;
            int i;
            int j;
            int k;
            int l;
            FormatCondition[] conditions;
            int count;
            if (flag) {
                // Whole-sheet pass: every non-null condition of every region is merged by
                // equality, so one rule spread over several regions becomes one entry with several
                // areas.
                for(i = 0; i < size; ++i) {
                    r = (Region)regions.elementAt(i);
                    j = r.getRow();
                    k = r.getEndRow();
                    l = r.getCol();
                    int endCol = r.getEndCol();
                    conditions = r.getStyle().getConditions();
                    if (conditions != null && (count = conditions.length) > 0) {
                        for(int m = 0; m < count; ++m) {
                            if (conditions[m] != null) {
                                // Each entry stores a clone of the region's condition, not the
                                // object held by the region's style.
                                addFormatRange(v, j, l, k, endCol, (FormatCondition)conditions[m].clone());
                            }
                        }
                    }
                }
            } else {
                // Selection pass: a region is read once for each selected range it overlaps, so
                // the same condition can be merged more than once.
                Vector selection = sheetModel.getSelectedRanges();
                int selectionSize = selection.size();

                for(i = 0; i < selectionSize; ++i) {
                    CellRange c = (CellRange)selection.elementAt(i);
                    // Rectangle x is the column and width the column count, matching the
                    // row/column order used in findFormatAreas.
                    Rectangle rect = new Rectangle(c.getX(), c.getY(), c.getColumnCount(), c.getRowCount());

                    for(j = 0; j < size; ++j) {
                        Region r1 = (Region)regions.elementAt(j);
                        Rectangle _rect = r1.toRectangle();
                        if (_rect.contains(rect) || _rect.intersects(rect)) {
                            k = r1.getRow();
                            l = r1.getEndRow();
                            int col = r1.getCol();
                            int endCol = r1.getEndCol();
                            conditions = r1.getStyle().getConditions();
                            FormatRange fr;
                            if (conditions != null && (count = conditions.length) > 0) {
                                for(int m = 0; m < count; ++m) {
                                    if (conditions[m] != null) {
                                        fr = addFormatRange(v, k, col, l, endCol, (FormatCondition)conditions[m].clone());
                                        // Adds the bounds of every region in the sheet that
                                        // carries an equal condition, including regions outside
                                        // the selection, so the entry lists every place the rule
                                        // applies.
                                        refreshRangeRegions(regions, fr);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return v;
        } else {
            return v;
        }
    }

    /**
     * Same overlap search as the selection pass above, but over the caller's cell ranges. The flag
     * chooses between storing clones and storing the regions' own condition objects.
     */
    public Vector collectFormatsForCells(SheetModel sheetModel, Vector vector, boolean flag) {
        Vector regions = sheetModel.getCondFormatRegions();
        Vector v = new Vector();
        int size;
        if (regions != null && (size = regions.size()) != 0) {
            int cellCount = vector.size();

            for(int i = 0; i < cellCount; ++i) {
                CellRange c = (CellRange)vector.elementAt(i);
                Rectangle rect = new Rectangle(c.getX(), c.getY(), c.getColumnCount(), c.getRowCount());

                for(int j = 0; j < size; ++j) {
                    Region r = (Region)regions.elementAt(j);
                    Rectangle _rect = r.toRectangle();
                    if (_rect.contains(rect) || _rect.intersects(rect)) {
                        int k = r.getRow();
                        int l = r.getEndRow();
                        int m = r.getCol();
                        int n = r.getEndCol();
                        FormatCondition[] fc = r.getStyle().getConditions();
                        FormatRange fr;
                        int count;
                        if (fc != null && (count = fc.length) > 0) {
                            for(int o = 0; o < count; ++o) {
                                if (fc[o] != null) {
                                    fr = addFormatRange(v, k, m, l, n, flag ? (FormatCondition)fc[o].clone() : fc[o]);
                                    refreshRangeRegions(regions, fr);
                                }
                            }
                        }
                    }
                }
            }

            return v;
        } else {
            return v;
        }
    }

    // Adds the area to an existing entry for an equal condition, or appends a new entry.
    private FormatRange addFormatRange(Vector vector, int i, int j, int k, int l, FormatCondition fc) {
        FormatRange fr = null;
        int size;
        if ((size = vector.size()) != 0) {
            boolean found = false;

            // Searches from the newest entry backwards and stops at the first equal condition, so
            // each condition gets at most one entry added here. Arguments arrive as start row,
            // start column, end row, end column.
            for(int m = size - 1; m >= 0; --m) {
                fr = (FormatRange)vector.get(m);
                if (fr.getCondition().equals(fc)) {
                    fr.addArea(i, j, k, l);
                    found = true;
                    break;
                }
            }

            if (!found) {
                Vector v = new Vector();
                v.add(new CellRange(i, j, k, l));
                // New entries get scope 0, which applyFormatRanges reapplies.
                fr = new FormatRange(v, fc, 0);
                vector.addElement(fr);
            }
        } else {
            // An empty list takes the same path as a condition with no match.
            Vector v = new Vector();
            v.add(new CellRange(i, j, k, l));
            fr = new FormatRange(v, fc, 0);
            vector.addElement(fr);
        }

        return fr;
    }

    /**
     * For each region and each of its conditions equal to the entry's condition, adds the region's
     * full bounds to the entry. A region that holds the condition twice is added twice.
     */
    private static void refreshRangeRegions(Vector vector, FormatRange fr) {
        if (vector != null && fr != null) {
            int size = vector.size();

            for(int i = 0; i < size; ++i) {
                Region r = (Region)vector.get(i);
                FormatCondition[] fc = r.getStyle().getConditions();

                for(int j = 0; j < fc.length; ++j) {
                    if (fc[j].equals(fr.getCondition())) {
                        fr.addArea(r.getRow(), r.getCol(), r.getEndRow(), r.getEndCol());
                    }
                }
            }

        }
    }

    /**
     * Applies the edited rule set to every selected range. When no condition survives filtering,
     * the selection's conditional formats are cleared instead.
     */
    public void applyFormatConditions(SheetModel sheetModel, FormatConditions formatConditions) {
        ChangeList toolList = new ChangeList();
        FormatCondition[] fc = formatConditions.getConditions();
        // fcArray is the same array as fc, so compaction happens in place. kept never passes idx,
        // so no unread entry is overwritten.
        FormatCondition[] fcArray = fc;
        int len = fc.length;
        int kept = 0;

        // keep only conditions that are usable without values or that carry a value
        for(int idx = 0; idx < len; ++idx) {
            Object value1 = fc[idx].getValue1();
            Object value2 = fc[idx].getValue2();
            int type = fc[idx].getType();
            // Types 0, 1, 2, 3, 6 and 7 are kept whatever their values. Any other type needs a
            // Formula in value1 or a non-empty value1 or value2. For example, type 4 with value1
            // "" and value2 null is dropped.
            if (type == 0 || type == 1 || type == 2 || type == 3 || type == 6 || type == 7 || value1 instanceof Formula || value1 != null && value1.toString().length() != 0 || value1 instanceof Formula || value2 != null && value2.toString().length() != 0) {
                fcArray[kept++] = fc[idx];
            }
        }

        // Shortens the stored array only when something was dropped. When all conditions are
        // dropped, an empty array is stored before the clear branch runs.
        if (kept != len) {
            FormatCondition[] trimmed = new FormatCondition[kept];
            System.arraycopy(fcArray, 0, trimmed, 0, kept);
            formatConditions.setConditions(trimmed);
        }

        if (kept == 0) {
            formatConditions = null;
        }

        Workbook book = sheetModel.getWorkbook();
        DocumentModel docModel = book.getDocument();
        boolean changed = false;
        Vector v = sheetModel.getSelectedRanges();
        int rangeCount = v.size();
        Vector vec = sheetModel.getCondFormatRegions();
        // The snapshot must be taken before any region changes so undo can restore the prior list.
        FormatUndoAction fua = new FormatUndoAction(sheetModel, vec, 1);
        // Needs at least one selected range. r becomes the bounding union of all of them.
        CellRange r = (CellRange)v.elementAt(0);

        // len is reused here as a range index. The filtered condition count is no longer needed.
        for(len = 1; len < rangeCount; ++len) {
            CellRange r1 = (CellRange)v.elementAt(len);
            r = r.union(r1);
        }

        for(len = 0; len < rangeCount; ++len) {
            CellRange r1 = (CellRange)v.elementAt(len);
            int row = r1.getStartRow();
            int col = r1.getStartColumn();
            int rows = r1.getRowCount();
            int cols = r1.getColumnCount();
            if (formatConditions != null) {
                FormatConditions shifted = (FormatConditions)formatConditions.clone();
                // References are shifted by the range's offset from the union's top-left corner.
                // If the union starts at row 2, column 1 and this range at row 5, column 3, the
                // shift is (3,2), so relative references stay aligned per range.
                RegionOps.shiftStyleRefs(shifted, row - r.getStartRow(), col - r.getStartColumn());
                ((PivotContainer)sheetModel).setCondFormats(row, col, rows, cols, shifted, false);
                // Called with the applied conditions, or with null when clearing, for the range's
                // top-left cell.
                ConditionalFormatting.ignoreRule(book, row, col, shifted);
                changed = true;
            } else {
                sheetModel.clearCondFormats(row, col, rows, cols);
                ConditionalFormatting.ignoreRule(book, row, col, null);
                changed = true;
            }
        }

        // Runs once after all ranges are written, before links are refreshed over the union.
        sheetModel.updateCondFormats();
        LinkUtil.refreshLinksInRange(r.getStartRow(), r.getStartColumn(), r.getRowCount(), r.getColumnCount(), sheetModel);
        toolList.addChange(fua);
        toolList.end();
        // Uses the same sheet event code as the other writing methods.
        sheetModel.fireSheetChanged(16777216L);
        if (changed) {
            docModel.fireDocumentChanged();
        }

        // The change list is embedded even when it holds only the snapshot.
        EmbedSSUtil.embedCell(toolList, book, "条件格式");
    }

    /**
     * Maps each SheetModel key to its Vector of FormatRange entries. The undo actions of all
     * sheets are collected into one change list, so one undo step covers them all.
     */
    public void applyFormatsToSheets(SheetModel sheetModel, HashMap sheetRanges) {
        if (sheetRanges != null && !sheetRanges.isEmpty()) {
            Workbook book = sheetModel.getWorkbook();
            DocumentModel docModel = book.getDocument();
            ChangeList toolList = new ChangeList();
            // HashMap iteration order is unspecified, so sheets are processed in no fixed order.
            Iterator it = sheetRanges.keySet().iterator();

            while(it.hasNext()) {
                SheetModel sm = (SheetModel)it.next();
                Vector v = (Vector)sheetRanges.get(sm);
                Change c = this.applyFormatRanges(sm, v);
                if (c != null) {
                    toolList.addChange(c);
                }
            }

            toolList.end();
            // Sheet events are fired only on the passed sheet, not on every sheet in the map.
            sheetModel.fireSheetChanged(16777216L);
            docModel.fireDocumentChanged();
            EmbedSSUtil.embedCell(toolList, book, "条件格式");
        }
    }

    /**
     * Rewrites the given rules on one sheet and returns the undo snapshot for the caller to
     * record. Returns null for a null or empty vector.
     */
    public Change applyFormatRanges(SheetModel sheetModel, Vector vector) {
        if (vector != null && vector.size() != 0) {
            PivotContainer pc = (PivotContainer)sheetModel;
            Workbook book = sheetModel.getWorkbook();
            Vector vec = pc.getCondFormatRegions();
            FormatUndoAction fua = new FormatUndoAction(pc, vec, 1);
            Iterator it = vector.iterator();

            Vector v;
            Region r;
            // drop the regions that currently carry each rule before applying it again
            while(it.hasNext()) {
                FormatRange fr = (FormatRange)it.next();
                // Regions are found by the condition's key, so each placement of the rule is
                // dropped before the new areas are written, and old and new placements do not
                // stack.
                v = pc.findRegionsByKey(fr.getCondition().getKey());
                if (v != null) {
                    Iterator regionIt = v.iterator();

                    while(regionIt.hasNext()) {
                        r = (Region)regionIt.next();
                        vec.remove(r);
                        r.release(pc.getSheetData());
                    }
                }
            }

            // fullCr accumulates the block covering every area of every entry, and is used for the
            // link refresh.
            CellRange fullCr = null;
            it = vector.iterator();

            // This loop runs once: after the entries are exhausted it updates and returns.
            while(true) {
                while(it.hasNext()) {
                    FormatRange fr = (FormatRange)it.next();
                    v = fr.getAreas();
                    int type = fr.getScope();
                    CellRange singleCr = null;
                    // Only scope 0 or 1 entries are written back. Regions of any other scope were
                    // removed above and stay removed.
                    if (type == 1 || type == 0) {
                        for(Iterator areaIt = v.iterator(); areaIt.hasNext(); ) {
                            CellRange cr = (CellRange)areaIt.next();
                            if (singleCr == null) {
                                singleCr = cr;
                            } else {
                                singleCr = singleCr.union(cr);
                            }
                        }
                    }

                    for(Iterator areaIt = v.iterator(); areaIt.hasNext(); ) {
                        CellRange cr = (CellRange)areaIt.next();
                        int r1 = cr.getStartRow();
                        int c = cr.getStartColumn();
                        int len = cr.getRowCount();
                        int wid = cr.getColumnCount();
                        if (fullCr == null) {
                            fullCr = cr;
                        } else {
                            fullCr = fullCr.extend(r1, c, cr.getEndRow(), cr.getEndColumn());
                        }

                        if (type == 1 || type == 0) {
                            FormatConditions fcs = new FormatConditions(new FormatCondition[]{(FormatCondition)fr.getCondition().clone()});
                            // As in applyFormatConditions, references are shifted by the area's
                            // offset from the union of the entry's own areas. Area (5,3) in a
                            // union starting at (2,1) shifts by (3,2).
                            RegionOps.shiftStyleRefs(fcs, r1 - singleCr.getStartRow(), c - singleCr.getStartColumn());
                            pc.setCondFormats(r1, c, len, wid, fcs, false);
                            ConditionalFormatting.ignoreRule(book, r1, c, fcs);
                        }
                    }
                }

                pc.updateCondFormats();
                LinkUtil.refreshLinksInRange(fullCr.getStartRow(), fullCr.getStartColumn(), fullCr.getRowCount(), fullCr.getColumnCount(), pc);
                return fua;
            }
        } else {
            return null;
        }
    }

    /**
     * For each area, every overlapping region holding an equal condition has that condition split
     * out, in the sheet's own region list. An undo action is built only when recordable, and
     * before any change.
     */
    public void removeFormatRange(SheetModel sheetModel, FormatRange range, boolean recordable) {
        Workbook book = sheetModel.getWorkbook();
        DocumentModel docModel = book.getDocument();
        Vector rangeAreas = range.getAreas();
        FormatUndoAction fua = null;
        if (recordable) {
            Vector regions = sheetModel.getCondFormatRegions();
            fua = new FormatUndoAction(sheetModel, regions, 1);
        }

        // Starts as the current region list. Each eraseCondition call returns the updated list,
        // and the last result is stored. If no matching region is found, the list is stored back
        // unchanged.
        Vector vector = sheetModel.getCondFormatRegions();
        CellRange fullCr = new CellRange();
        Iterator it = rangeAreas.iterator();

        // When an area's matching regions are exhausted, the labelled continue moves on to the
        // next area.
        label44:
        while(it.hasNext()) {
            CellRange c = (CellRange)it.next();
            FormatCondition fc = range.getCondition();
            int row = c.getStartRow();
            int col = c.getStartColumn();
            int len = c.getRowCount();
            int wid = c.getColumnCount();
            // Regions are searched again for each area, so earlier erasures are visible to later
            // areas.
            Vector areas = this.findFormatAreas(sheetModel, fc, row, col, len, wid);
            Iterator regionIt = areas.iterator();

            while(true) {
                if (!regionIt.hasNext()) {
                    continue label44;
                }

                Region r = (Region)regionIt.next();
                fullCr.extend(r.getRow(), r.getCol(), r.getEndRow(), r.getEndCol());
                vector = RegionOps.eraseCondition(r, sheetModel, fc, row, col, len, wid);
            }
        }

        sheetModel.setCondFormatRegions(vector);
        LinkUtil.refreshLinksInRange(fullCr.getStartRow(), fullCr.getStartColumn(), fullCr.getRowCount(), fullCr.getColumnCount(), sheetModel);
        // Events fire even when no region matched. Embedding happens only for recordable calls.
        sheetModel.fireSheetChanged(16777216L);
        docModel.fireDocumentChanged();
        if (recordable) {
            EmbedSSUtil.embedCell(fua, book, "条件格式");
        }

    }

    /**
     * Acts on the active sheet of the active document. all=true drops every conditional format
     * region. Otherwise only the selected ranges are cleared.
     */
    public void clearSelectionFormats(boolean all) {
        DocumentModel docModel = this.application.getWorkspace().getActiveDocument();
        Workbook book = docModel.getWorkbook();
        SheetModel sm = book.getActiveSheet();
        ChangeList toolList = new ChangeList();
        if (all) {
            Vector vec = sm.getCondFormatRegions();
            if (vec != null) {
                // Snapshot first, then the whole list is replaced with null.
                FormatUndoAction fua = new FormatUndoAction(sm, sm.getCondFormatRegions(), 1);
                toolList.addChange(fua);
                sm.setCondFormatRegions(null);
            }
        } else {
            Vector v = sm.getSelectedRanges();
            // Skips clearing when no selected range overlaps any region, so no per-range changes
            // are added.
            if (this.hasFormatIntersection(sm, v)) {
                CellRange fullCr = new CellRange();
                int size = v.size();

                for(int i = 0; i < size; ++i) {
                    CellRange r = (CellRange)v.elementAt(i);
                    int row = r.getStartRow();
                    int col = r.getStartColumn();
                    int rows = r.getRowCount();
                    int cols = r.getColumnCount();
                    fullCr.extend(row, col, r.getEndRow(), r.getEndColumn());
                    // Each range's clear returns its own change, so undo restores each range.
                    toolList.addChange(sm.clearCondFormats(row, col, rows, cols));
                    ConditionalFormatting.ignoreRule(book, row, col, null);
                }

                LinkUtil.refreshLinksInRange(fullCr.getStartRow(), fullCr.getStartColumn(), fullCr.getRowCount(), fullCr.getColumnCount(), sm);
            }
        }

        // The change list is ended and embedded, and the events fire, even when nothing was
        // cleared.
        toolList.end();
        sm.fireSheetChanged(16777216L);
        docModel.fireDocumentChanged();
        EmbedSSUtil.embedCell(toolList, book, "条件格式");
    }

    /**
     * Returns the regions overlapping the given block that hold a condition equal to fc. Returns
     * null for a null fc and an empty vector when the sheet has no regions.
     */
    private Vector findFormatAreas(SheetModel sheetModel, FormatCondition fc, int row, int col, int rows, int cols) {
        if (fc == null) {
            return null;
        } else {
            Vector result = new Vector();
            Vector vts = sheetModel.getCondFormatRegions();
            int size;
            if (vts != null && (size = vts.size()) != 0) {
                // Column goes into x and the column count into width.
                Rectangle rect = new Rectangle(col, row, cols, rows);

                for(int x = 0; x < size; ++x) {
                    Region r = (Region)vts.elementAt(x);
                    Rectangle _rect = r.toRectangle();
                    if (_rect.contains(rect) || _rect.intersects(rect)) {
                        FormatCondition[] fcx = r.getStyle().getConditions();
                        FormatCondition[] conds = fcx;
                        int count = fcx.length;

                        for(int i = 0; i < count; ++i) {
                            FormatCondition fcxx = conds[i];
                            if (fcxx.equals(fc)) {
                                result.add(r);
                                // The break keeps each region from being added more than once.
                                break;
                            }
                        }
                    }
                }

                return result;
            } else {
                return result;
            }
        }
    }

    /**
     * Returns true as soon as any range overlaps any region. Returns false for no regions or an
     * empty vector.
     */
    private boolean hasFormatIntersection(SheetModel sheetModel, Vector vector) {
        int cSize = vector.size();
        Vector regions = sheetModel.getCondFormatRegions();
        int regionCount;
        if (regions != null && (regionCount = regions.size()) != 0) {
            for(int i = 0; i < cSize; ++i) {
                CellRange c = (CellRange)vector.elementAt(i);
                Rectangle rect = new Rectangle(c.getX(), c.getY(), c.getColumnCount(), c.getRowCount());

                for(int j = 0; j < regionCount; ++j) {
                    Region r = (Region)regions.elementAt(j);
                    Rectangle _rect = r.toRectangle();
                    if (_rect.contains(rect) || _rect.intersects(rect)) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }
}
