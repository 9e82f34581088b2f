/*
 * Keeps the cell ranges marked by each session key, and uses them to paint marks, to refuse edits
 * that touch them and to broadcast the local selection. load decodes an incoming region message,
 * can mark the active sheet and then registers the ranges. notifyChanged sends the local ranges
 * out through ShareMessages. paint and paintReferences draw through fillRange, which widens a
 * range to merged regions before converting it to pixels. canPlace and the isClearOf checks scan
 * the same entries, skipping the local session's key and any sheet not currently selected, and
 * show a message before refusing.
 */
package app.overlay;

import app.persist.ShareMessages;
import app.model.sheet.CellAttributes;
import app.model.sheet.RangeMarkProvider;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.action.select.RangeChangeEvent;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.obj.MarkerObject;
import app.sheet.layout.SheetLayoutUtils;

import emo.doors.CellRange;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The table is filled only by register and emptied only by remove; painting and the checks read
 * it.
 */
public class RangeHighlighter implements RangeMarkProvider {
    /**
     * Maps a session key to an Object pair: element 0 is an int[] of sheet indices, element 1 is a
     * Vector of CellRange.
     */
    Hashtable entries = new Hashtable();
    /**
     * Bit flags; bits 1 and 2 are the ones isActive tests.
     */
    int flags;
    Workbook workbook;

    public RangeHighlighter(Workbook workbook) {
        this.workbook = workbook;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True when either low bit is set, for example flags 2 or 3 are active and flags 4 is not.
     */
    public boolean isActive() {
        return (this.flags & 1) != 0 ? true : (this.flags & 2) != 0;
    }

    /**
     * Outlines, in blue, every range registered by another session for this sheet that overlaps
     * the visible block from (minRow, minCol) to (maxRow, maxCol).
     */
    public void paint(SheetModel sheet, Graphics graphics, int collevel, int minCol, int minRow, int maxCol, int maxRow, float xOffset, float yOffset, int index) {
        Color previousColor = graphics.getColor();
        Graphics2D graphics2D = (Graphics2D)graphics;
        int index1 = sheet.getIndex();
        String viewName = sheet.getOwner().getAppContext().getSessionKey();
        CellRange viewRange = new CellRange(minRow, minCol, maxRow, maxCol);
        if (this.entries == null) {
            return;
        }

        Enumeration<String> i= this.entries.keys();

        while (i.hasMoreElements()) {
            String viewKey = i.nextElement();
            Object[] value = (Object[])this.entries.get(viewKey);
            int[] viewIndices = (int[])value[0];
            int index3 = sheet.getIndex();

            for (int j = 0; j < viewIndices.length; j++) {
                if (viewIndices[j] == index3) {
                    Vector markerVector = (Vector)value[1];
                    int markerSize = markerVector.size();

                    for (int m = 0; m < markerSize; m++) {
                        CellRange markerRange = (CellRange)markerVector.get(m);
                        // Ranges from the local session's own key are not drawn, and null ranges
                        // are skipped.
                        if (!viewKey.equals(viewName) && markerRange != null && RevisionTracker.rangesOverlap(markerRange, viewRange)) {
                            // Offsets are reduced by one pixel so the outline sits on the cell
                            // grid line.
                            this.paintDependents(graphics2D, markerRange, sheet, index1, collevel, xOffset - 1.0F, yOffset - 1.0F);
                        }
                    }
                }
            }
        }

        // Restores the caller's colour, which fillRange changed.
        graphics2D.setColor(previousColor);
    }

    /**
     * Static test shared with callers that hold a single range; a null range never overlaps.
     */
    public static boolean overlaps(CellRange markerRange, Workbook workbook, int minCol, int minRow, int maxCol, int maxRow) {
        boolean active = false;
        CellRange viewRange = new CellRange(minRow, minCol, maxRow, maxCol);
        if (markerRange != null && RevisionTracker.rangesOverlap(markerRange, viewRange)) {
            active = true;
        }

        return active;
    }

    /**
     * Fills, in yellow, the ranges of the workbook's type-20 records whose revision is active in
     * the visible block and that touch this sheet.
     */
    public void paintReferences(SheetModel sheet, Graphics graphics, int collevel, int minCol, int minRow, int maxCol, int maxRow, float xOffset, float yOffset) {
        Workbook workbook = sheet.getWorkbook();
        Color previousColor = graphics.getColor();
        Graphics2D graphics2D = (Graphics2D)graphics;
        int index = sheet.getIndex();
        int position = 1;

        // Walks table 0, type 20 from position 1 upward and stops at the first empty position, so
        // a gap ends the scan.
        for(Object item = workbook.getObject(0, 20, position); item != null; item = workbook.getObject(0, 20, position)) {
            CellAttributes collevel1 = (CellAttributes)item;
            // The record must touch this sheet as either source or target before anything is
            // painted.
            if (RevisionTracker.isRevisionActiveAt(collevel1, workbook, minCol, minRow, maxCol, maxRow) && (collevel1.getSourceSheet() == index || collevel1.getTargetSheet() == index)) {
                this.paintHighlights(graphics2D, collevel1, sheet, index, collevel, xOffset - 1.0F, yOffset - 1.0F);
            }

            ++position;
        }

        graphics2D.setColor(previousColor);
    }

    /**
     * Draws one outlined range; choosing blue here is what makes fillRange draw an outline instead
     * of a fill.
     */
    private void paintDependents(Graphics2D graphics2D, CellRange dependentRange, SheetModel sheet, int index, int collevel, float xOffset, float yOffset) {
        Color color = Color.blue;
        // Pixel positions depend on the zoom for the given view level.
        float spacing = sheet.getZoomScale(collevel);
        Vector spans = sheet.getMergedRanges();
        Enumeration selectedSpans = null;
        int spanCount = 0;
        if (spans != null) {
            spanCount = spans.size();
            selectedSpans = spans.elements();
        }

        GeneralPath generalPath = new GeneralPath();
        this.fillRange(graphics2D, generalPath, dependentRange, selectedSpans, spanCount, color, sheet, xOffset, yOffset, spacing);
    }

    /**
     * A target sheet of -1 fills both ranges on this sheet; otherwise each range is filled only
     * when its own sheet index matches.
     */
    private void paintHighlights(Graphics2D graphics2D, CellAttributes record, SheetModel sheet, int index, int collevel, float xOffset, float yOffset) {
        Color color = Color.yellow;
        CellRange range = record.getSourceRange();
        float spacing = sheet.getZoomScale(collevel);
        Vector spans = sheet.getMergedRanges();
        Enumeration selectedSpans = null;
        int spanCount = 0;
        if (spans != null) {
            spanCount = spans.size();
            selectedSpans = spans.elements();
        }

        GeneralPath generalPath = new GeneralPath();
        CellRange dependentRange;
        if (record.getTargetSheet() == -1) {
            if (range != null) {
                this.fillRange(graphics2D, generalPath, range, selectedSpans, spanCount, color, sheet, xOffset, yOffset, spacing);
            }

            dependentRange = record.getTargetRange();
            if (dependentRange != null) {
                this.fillRange(graphics2D, generalPath, dependentRange, selectedSpans, spanCount, color, sheet, xOffset, yOffset, spacing);
            }
        } else {
            if (record.getSourceSheet() == index && range != null) {
                this.fillRange(graphics2D, generalPath, range, selectedSpans, spanCount, color, sheet, xOffset, yOffset, spacing);
            }

            dependentRange = record.getTargetRange();
            if (record.getTargetSheet() == index && dependentRange != null) {
                this.fillRange(graphics2D, generalPath, dependentRange, selectedSpans, spanCount, color, sheet, xOffset, yOffset, spacing);
            }
        }
    }

    /**
     * Converts a cell range to one pixel rectangle. The end corner grows to the bottom-right of
     * the merged region containing it, and the start corner to that region's top-left. Blue draws
     * an outline and any other colour fills.
     */
    private void fillRange(Graphics2D graphics2D, GeneralPath generalPath, CellRange dependentRange, Enumeration selectedSpans, int spanCount, Color color, SheetModel sheet, float xOffset, float yOffset, float spacing) {
        int startLeft = dependentRange.getStartColumn();
        int startTop = dependentRange.getStartRow();
        int endRight = dependentRange.getEndColumn();
        int endBottom = dependentRange.getEndRow();
        // widen the corners to the merged regions they fall in
        if (spanCount != 0) {
            CellRange candidate;
            // The enumeration is taken afresh from the sheet for each corner; the passed spanCount
            // only decides whether to look at merged regions at all.
            selectedSpans = sheet.getMergedRanges().elements();
            while(selectedSpans.hasMoreElements()) {
                candidate = (CellRange)selectedSpans.nextElement();
                // Only the first merged region containing the corner is used.
                if (candidate.contains(endBottom, endRight)) {
                    endRight = candidate.getEndColumn();
                    endBottom = candidate.getEndRow();
                    break;
                }
            }

            selectedSpans = sheet.getMergedRanges().elements();
            while(selectedSpans.hasMoreElements()) {
                candidate = (CellRange)selectedSpans.nextElement();
                if (candidate.contains(startTop, startLeft)) {
                    startLeft = candidate.getStartColumn();
                    startTop = candidate.getStartRow();
                    break;
                }
            }
        }

        // Cell bounds are measured from origin (0, 0) and then moved by the view offsets.
        Rectangle startBounds = SheetLayoutUtils.getSelectionBounds(sheet, 0, 0, startTop, startLeft, spacing, spacing);
        Rectangle endBounds = SheetLayoutUtils.getSelectionBounds(sheet, 0, 0, endBottom, endRight, spacing, spacing);
        int left = startBounds.x + (int)xOffset;
        int top = startBounds.y + (int)yOffset;
        // Width runs from the start cell's left edge to the end cell's right edge, for example
        // starts at x 100 and x 160 with end width 40 give 160 - 100 + 40 = 100.
        int width = endBounds.x - startBounds.x + endBounds.width;
        int height = endBounds.y - startBounds.y + endBounds.height;
        graphics2D.setColor(color);
        if (color.equals(Color.blue)) {
            graphics2D.drawRect(left, top, width, height);
        } else {
            graphics2D.fillRect(left, top, width, height);
        }

    }

    /**
     * A null range list leaves the table unchanged; otherwise the key maps to a new pair of
     * indices and ranges that replaces any earlier pair.
     */
    public void register(String markerKey, int[] indices, Vector markerRanges) {
        if (markerRanges != null && !markerRanges.equals(this.entries.get(markerKey))) {
            Object[] value = new Object[]{indices, markerRanges};
            this.entries.put(markerKey, value);
        }

    }

    /**
     * Broadcasts the event's ranges with prefix 'b', the selected sheet indices and the local
     * session key. Events without ranges are not sent, and neither are events whose flags equal
     * the value CellFillAction passes to markChanged.
     */
    public void notifyChanged(RangeChangeEvent event) {
        Vector markerRanges = event.getRanges();
        if (markerRanges != null && event.getChangeFlags() != 16777216L) {
            ShareMessages.sendPrefixedMessage(this.workbook, String.valueOf('b'), this.workbook.getSelectedSheetIndexes(), markerRanges, this.workbook.getApplication().getAppContext().getSessionKey(), null, 1);
        }

    }

    /**
     * Decodes a region string into sheet indices, range quadruples and the sender's key. It marks
     * the ranges on the active sheet when they come from another key and include the active sheet,
     * then registers them whether or not they were marked.
     */
    public void load(Workbook workbook, String markerKey, Object indices) {
        Object[] value = ShareMessages.decodeRegion(markerKey);
        int[] viewIndices = (int[])value[0];
        // A missing range list decodes as empty, so the sender is registered with no ranges.
        int[][] markerRangeFlags = value[1] == null ? new int[0][] : (int[][])value[1];
        String markKey = (String)value[2];
        Vector markerRanges = new Vector();
        boolean highlight = false;
        int currentIndex = workbook.getActiveSheetIndex();
        // The local session's own messages never mark the sheet.
        if (!markKey.equals(workbook.getApplication().getAppContext().getSessionKey())) {
            for(int j = 0; j < viewIndices.length; ++j) {
                if (currentIndex == viewIndices[j]) {
                    highlight = true;
                }
            }
        }

        for(int k = 0; k < markerRangeFlags.length; ++k) {
            int leftFlag = markerRangeFlags[k][0];
            int topFlag = markerRangeFlags[k][1];
            int rightFlag = markerRangeFlags[k][2];
            int bottomFlag = markerRangeFlags[k][3];
            // The four decoded numbers go into CellRange in their stored order.
            CellRange viewRange = new CellRange(leftFlag, topFlag, rightFlag, bottomFlag);
            if (highlight) {
                workbook.getActiveSheet().markRange(leftFlag, topFlag, rightFlag, bottomFlag, 17592202821632L);
            }

            markerRanges.add(viewRange);
        }

        this.register(markKey, viewIndices, markerRanges);
    }

    /**
     * Refuses a placement that intersects any range another session holds on a selected sheet,
     * showing message w10379. It returns true when no sheets are selected.
     */
    public boolean canPlace(CellRange[] targetRanges) {

        CellRange viewRange = null;
        String viewKey = this.workbook.getApplication().getAppContext().getSessionKey();
        Enumeration i = this.entries.keys();
        int[] currentIndices = this.workbook.getSelectedSheetIndexes();
        if (currentIndices == null) {
            return true;
        }

        for(int j = 0; j < currentIndices.length; ++j) {
            i = this.entries.keys();
            while(i.hasMoreElements()) {
                String viewKey1 = (String)i.nextElement();
                // Ranges under the local session's own key never block.
                if (!viewKey.equals(viewKey1)) {
                    Object[] value = (Object[])this.entries.get(viewKey1);
                    int[] viewIndices = (int[])value[0];

                    for(int k = 0; k < viewIndices.length; ++k) {
                        if (currentIndices[j] == viewIndices[k]) {
                            Vector markerInfo = (Vector)value[1];

                            for(int l = 0; l < markerInfo.size(); ++l) {
                                viewRange = (CellRange)markerInfo.get(l);

                                for(int rangeIndex = 0; rangeIndex < targetRanges.length; ++rangeIndex) {
                                    int firstCol = targetRanges[rangeIndex].getStartColumn();
                                    int firstRow = targetRanges[rangeIndex].getStartRow();
                                    int secondCol = targetRanges[rangeIndex].getEndColumn();
                                    int secondRow = targetRanges[rangeIndex].getEndRow();
                                    // Corners may arrive reversed, for example start (row 5,
                                    // column 8) and end (row 2, column 3) normalise to rows 2..5
                                    // and columns 3..8.
                                    int minCol = firstCol < secondCol ? firstCol : secondCol;
                                    int minRow = firstRow < secondRow ? firstRow : secondRow;
                                    int maxCol = secondCol > firstCol ? secondCol : firstCol;
                                    int maxRow = secondRow > firstRow ? secondRow : firstRow;
                                    if (viewRange.intersects(minRow, minCol, maxRow, maxCol)) {
                                        MessageBox.showMessage("w10379");
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Disposes every type-20 object in table 0 whose share state is nonzero and empties its
     * position.
     */
    public void disposeAll() {
        int count = this.workbook.getObjectTable(0).getCount(20);
        --count;

        // Runs from the last position down to 1; position 0 is not visited, matching
        // paintReferences, which starts at 1.
        while(count > 0) {
            MarkerObject marker = this.workbook.getObject(0, 20, count);
            if (marker != null && marker.getShareState() != 0) {
                marker.dispose();
                this.workbook.setObject(0, 20, count, null);
            }

            --count;
        }

    }

    /**
     * Drops one session's ranges; a missing key changes nothing.
     */
    public void remove(String viewKey) {
        if (this.entries != null) {
            this.entries.remove(viewKey);
        }

    }

    /**
     * Refuses when position is at or above the larger row bound of any range another session holds
     * on a selected sheet. For example, with rows 4..9 a position of 9 is refused and 10 passes.
     * Unlike canPlace, selected indices must not be null here.
     */
    public boolean isClearOfColumns(Workbook workbook, SheetModel sheet, int position, int direction) {
        CellRange viewRange = null;
        String viewKey = this.workbook.getApplication().getAppContext().getSessionKey();
        Enumeration viewEnumeration = this.entries.keys();
        int[] currentIndices = this.workbook.getSelectedSheetIndexes();

        for(int initialIndex = 0; initialIndex < currentIndices.length; ++initialIndex) {
            viewEnumeration = this.entries.keys();
            while(viewEnumeration.hasMoreElements()) {
                String viewKey1 = (String)viewEnumeration.nextElement();
                if (!viewKey.equals(viewKey1)) {
                    Object[] value = (Object[])this.entries.get(viewKey1);
                    int[] viewIndices = (int[])value[0];

                    for(int infoIndex = 0; infoIndex < viewIndices.length; ++infoIndex) {
                        if (currentIndices[initialIndex] == viewIndices[infoIndex]) {
                            Vector markerInfo = (Vector)value[1];

                            for(int rangeIndex = 0; rangeIndex < markerInfo.size(); ++rangeIndex) {
                                viewRange = (CellRange)markerInfo.get(rangeIndex);
                                int firstRow = viewRange.getStartRow();
                                int secondRow = viewRange.getEndRow();
                                // Start and end may be reversed, so the larger of the two is the
                                // bound.
                                int maxRow = firstRow < secondRow ? secondRow : firstRow;
                                if (position <= maxRow) {
                                    MessageBox.showMessage("w11610");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Same scan as isClearOfColumns, but position is compared with each range's larger column
     * bound. For example, with columns 2..5 a position of 5 is refused and 6 passes.
     */
    public boolean isClearOfRows(Workbook workbook, SheetModel sheet, int position, int direction) {
        CellRange viewRange = null;
        String viewKey = this.workbook.getApplication().getAppContext().getSessionKey();
        Enumeration viewEnumeration = this.entries.keys();
        int[] currentIndices = this.workbook.getSelectedSheetIndexes();

        for(int initialIndex = 0; initialIndex < currentIndices.length; ++initialIndex) {
            viewEnumeration = this.entries.keys();
            while(viewEnumeration.hasMoreElements()) {
                String viewKey1 = (String)viewEnumeration.nextElement();
                if (!viewKey.equals(viewKey1)) {
                    Object[] value = (Object[])this.entries.get(viewKey1);
                    int[] viewIndices = (int[])value[0];

                    for(int infoIndex = 0; infoIndex < viewIndices.length; ++infoIndex) {
                        if (currentIndices[initialIndex] == viewIndices[infoIndex]) {
                            Vector markerInfo = (Vector)value[1];

                            for(int rangeIndex = 0; rangeIndex < markerInfo.size(); ++rangeIndex) {
                                viewRange = (CellRange)markerInfo.get(rangeIndex);
                                int firstCol = viewRange.getStartColumn();
                                int secondCol = viewRange.getEndColumn();
                                int maxCol = firstCol < secondCol ? secondCol : firstCol;
                                if (position <= maxCol) {
                                    MessageBox.showMessage("w11610");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Refuses when the block of cols by rows at (col, row) meets another session's range on a
     * selected sheet, showing message w11610.
     */
    public boolean isClearOfRange(Workbook workbook, SheetModel sheet, int col, int row, int cols, int rows) {
        CellRange viewRange = null;
        String viewKey = this.workbook.getApplication().getAppContext().getSessionKey();
        Enumeration viewEnumeration = this.entries.keys();
        int[] currentIndices = this.workbook.getSelectedSheetIndexes();

        for(int initialIndex = 0; initialIndex < currentIndices.length; ++initialIndex) {
            viewEnumeration = this.entries.keys();
            while(viewEnumeration.hasMoreElements()) {
                String viewKey1 = (String)viewEnumeration.nextElement();
                if (!viewKey.equals(viewKey1)) {
                    Object[] value = (Object[])this.entries.get(viewKey1);
                    int[] viewIndices = (int[])value[0];

                    for(int infoIndex = 0; infoIndex < viewIndices.length; ++infoIndex) {
                        if (currentIndices[initialIndex] == viewIndices[infoIndex]) {
                            Vector markerInfo = (Vector)value[1];

                            for(int rangeIndex = 0; rangeIndex < markerInfo.size(); ++rangeIndex) {
                                viewRange = (CellRange)markerInfo.get(rangeIndex);
                                int firstCol = viewRange.getStartColumn();
                                int secondCol = viewRange.getEndColumn();
                                int secondRow = viewRange.getEndRow();
                                // The columns must overlap and the block must start at or above
                                // the range's end row. The row test otherwise only needs the
                                // block's last row to be at least 0. For example, with range
                                // columns 2..5 and end row 20, a one-cell block at column 4, row 0
                                // is refused.
                                if (col <= secondCol && row <= secondRow && col + cols - 1 >= firstCol && row + rows - 1 >= 0) {
                                    MessageBox.showMessage("w11610");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Mirror of isClearOfRange with the roles of rows and columns exchanged in the test.
     */
    public boolean isClearOfRangeBelow(Workbook workbook, SheetModel sheet, int col, int row, int cols, int rows) {
        CellRange viewRange = null;
        String viewKey = this.workbook.getApplication().getAppContext().getSessionKey();
        Enumeration viewEnumeration = this.entries.keys();
        int[] currentIndices = this.workbook.getSelectedSheetIndexes();

        for(int initialIndex = 0; initialIndex < currentIndices.length; ++initialIndex) {
            viewEnumeration = this.entries.keys();
            while(viewEnumeration.hasMoreElements()) {
                String viewKey1 = (String)viewEnumeration.nextElement();
                if (!viewKey.equals(viewKey1)) {
                    Object[] value = (Object[])this.entries.get(viewKey1);
                    int[] viewIndices = (int[])value[0];

                    for(int infoIndex = 0; infoIndex < viewIndices.length; ++infoIndex) {
                        if (currentIndices[initialIndex] == viewIndices[infoIndex]) {
                            Vector markerInfo = (Vector)value[1];

                            for(int rangeIndex = 0; rangeIndex < markerInfo.size(); ++rangeIndex) {
                                viewRange = (CellRange)markerInfo.get(rangeIndex);
                                int firstRow = viewRange.getStartRow();
                                int secondCol = viewRange.getEndColumn();
                                int secondRow = viewRange.getEndRow();
                                // The rows must overlap and the block must start at or left of the
                                // range's end column. The column test otherwise only needs the
                                // block's last column to be at least 0.
                                if (col <= secondCol && row <= secondRow && col + cols - 1 >= 0 && row + rows - 1 >= firstRow) {
                                    MessageBox.showMessage("w11610");
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }
}
