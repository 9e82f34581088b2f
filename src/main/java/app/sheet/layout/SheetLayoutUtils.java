/*
 * Static layout helpers for a sheet view: they pick a cell renderer from a cell's content, find
 * merged-range corners, measure header labels, and compute selection rectangles and summed
 * extents. The extents come from the model's size getters, plus a per-sheet offset read from
 * attribute 203 and a zoom ratio. The helpers also test whether a drawn object overlaps a cell
 * range, and derive border padding from the widest border along a strip of cells. Renderers for
 * some content types are kept in a static cache that getCachedInstance fills lazily and clearCache
 * disposes and empties. The merge helpers scan model.getMergedRanges in list order without
 * stopping early, so when several ranges contain the cell the last one decides the result.
 */
package app.sheet.layout;

import app.layout.ChartHolder;
import app.conditional.ConditionalFormatting;
import app.sheet.object.model.IObjectModelForUtil;
import app.print.layout.TableRangeUtil;
import app.sheet.paint.render.BorderRenderer;
import app.border.render.CellIndexHolder;
import emo.doors.CellData;
import app.core.model.CellRenderer;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.style.CellStyle;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.Geometry;
import app.ss.util.ValueUtil;
import app.common.shape.ShapeFactory;
import app.util.cell.CellWrapper;

import emo.chart.control.ChartRenderer;
import emo.doors.CellRange;
import emo.doors.FontConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All members are static, so the renderer cache and the current row and column are shared by every
 * caller in the same class loader.
 */
public class SheetLayoutUtils {

    /**
     * Written only by setCurrentRow and read only by getCurrentRow; it holds whatever int was last
     * set.
     */
    private static int currentRow;

    private static int currentColumn;

    /**
     * Maps a renderer Class to one CellRenderer instance, built with the AppContext of the first
     * request; later requests get that same instance whatever context they pass.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Scans row index leftwards from col and returns the nearest index whose cell is non-null and
     * either has content or is merged, or -1 if none is found down to 0.
     */
    static public int findPreviousContentRow(SheetModel model, int index, int col)
    {
        int uc = model.getLastColumn(index, index);

        // When col lies past the last used column uc, scanning starts just after uc. For example,
        // uc = 5 and col = 9 first checks 5, while col = 3 first checks 2.
        int i = col > uc ? uc + 1 : col;

        for (i -= 1; i >= 0; i--)
        {
            CellData cd = model.getCell(index, i);

            // A merged cell counts as a hit even with null content, because its text may be owned
            // by the merge's anchor.
            if ((cd != null) && ((cd.getContent() != null) || model.isMerged( index, i)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unwraps the cell value in a fixed order: CellData content, then a CellWrapper's value, then
     * a Formula's result. The resulting value then chooses the renderer.
     */
    static public CellRenderer createRenderer(AppContext ac, Object o)
    {
        Object temp = null;
        // o is cast to CellData, so any non-null argument must be one; a null argument leaves temp
        // null and falls through to the default renderer.
        if (o != null)
        {
            temp = ((CellData)o).getContent();
        }
        if (temp instanceof CellWrapper)
        {
            temp = ((CellWrapper)temp).getValue();
        }

        // This runs after the wrapper is unwrapped, so a formula held inside a CellWrapper is
        // still resolved to its result.
        if (temp instanceof Formula)
        {
            temp = ((Formula)temp).getResult();
        }

        if (temp instanceof ChartCellContent)
        {
            // A new BorderRenderer is made on every call and is not cached, so clearCache never
            // disposes these.
            return new BorderRenderer(ac);
        }
        else if (temp instanceof ChartHolder)
        {
            return getCachedInstance(ChartRenderer.class, ac);
        }
        else if (temp instanceof ObjectValue)
        {
            // The value is returned as its own renderer, so an ObjectValue reaching this branch
            // must implement CellRenderer or the cast throws.
            return (CellRenderer) temp;
        }

        // Null content and any type not matched above share the cached CellIndexHolder.
        return getCachedInstance(CellIndexHolder.class, ac);
    }


    /**
     * Returns the cached renderer for clazz, or builds one through ClassLoaderUtil.newInstance on
     * first use. If construction throws, a CellIndexHolder is built instead and stored under
     * clazz, so later calls get that fallback without retrying.
     */
    static private CellRenderer getCachedInstance(Class clazz, AppContext context)
    {
        CellRenderer renderer = (CellRenderer) cache.get(clazz);
        if (renderer == null)
        {
            try
            {
                renderer = (CellRenderer) ClassLoaderUtil.newInstance(clazz, context);
            }
            catch (Exception exception)
            {
                renderer = new CellIndexHolder(context);
            }
            cache.put(clazz, renderer);
        }
        return renderer;
    }

    /**
     * Returns {row, column} unchanged unless a merged range contains the cell. In that case it
     * returns the range's start corner, moved down and right past hidden rows and columns.
     */
    static public int[] getMergeStartVisible(SheetModel model, int row, int column)
    {
        int[] mergeCell = new int[] {row, column};
        Vector vc = model.getMergedRanges();

        CellRange range_ = null;
        int count = 0;

        if ((vc != null) && ((count = vc.size()) > 0))
        {
            for (int j = 0; j < count; j++)
            {
                range_ = (CellRange)vc.get(j);
                if (range_.contains(row, column) == true)
                {
                    mergeCell[0] = range_.getStartRow();
                    mergeCell[1] = range_.getStartColumn();

                    // The hidden test runs before the bound test, so if every row of the range is
                    // hidden the result lands one past the end. For rows 4..6 with 4 and 5 hidden
                    // the result is 6; with all three hidden it is 7.
                    while (model.isRowHidden(mergeCell[0]) && (mergeCell[0] <= range_.getEndRow()))
                    {
                        mergeCell[0] += 1;
                    }

                    while (model.isColumnHidden(mergeCell[1]) && (mergeCell[1] <= range_.getEndColumn()))
                    {
                        mergeCell[1] += 1;
                    }
                }
            }
            return mergeCell;
        }

        return mergeCell;
    }

    /**
     * Returns the start corner of the last merged range containing the cell, or {row, column} when
     * none does; hidden rows and columns are ignored.
     */
    static public int[] getMergeStart(SheetModel model, int row, int column)
    {
        int[] mergeCell = new int[] {row, column};
        Vector vc = model.getMergedRanges();

        CellRange range_ = null;
        int count = 0;

        if ((vc != null) && ((count = vc.size()) > 0))
        {
            for (int j = 0; j < count; j++)
            {
                range_ = (CellRange)vc.get(j);
                if (range_.contains(row, column) == true)
                {
                    mergeCell[0] = range_.getStartRow();
                    mergeCell[1] = range_.getStartColumn();
                }
            }
            return mergeCell;
        }
        return mergeCell;
    }

    /**
     * Mirror of getMergeStartVisible: it takes the range's end corner and steps up and left past
     * hidden rows and columns.
     */
    static public int[] getMergeEndVisible(SheetModel model, int row, int column)
    {
        int[] mergeCell = new int[] {row, column};
        Vector vc = model.getMergedRanges();

        CellRange range_ = null;
        int count = 0;

        if ((vc != null) && ((count = vc.size()) > 0))
        {
            for (int j = 0; j < count; j++)
            {
                range_ = (CellRange)vc.get(j);
                if (range_.contains(row, column) == true)
                {
                    mergeCell[0] = range_.getEndRow();
                    mergeCell[1] = range_.getEndColumn();

                    // If every row is hidden this stops one before the start. For rows 4..6 with 6
                    // hidden the result is 5; with 4..6 all hidden it is 3.
                    while (model.isRowHidden(mergeCell[0]) && (range_.getStartRow() <= mergeCell[0]))
                    {
                        mergeCell[0] = mergeCell[0] - 1;
                    }

                    while (model.isColumnHidden(mergeCell[1]) && (range_.getStartColumn() <= mergeCell[1]))
                    {
                        mergeCell[1] = mergeCell[1] - 1;
                    }
                }
            }
            return mergeCell;
        }
        return mergeCell;
    }

    /**
     * Returns the end corner of the last merged range containing the cell, or {row, column} when
     * none does.
     */
    static public int[] getMergeEnd(SheetModel model, int row, int column)
    {
        int[] mergeCell = new int[] {row, column};
        Vector vc = model.getMergedRanges();
        CellRange range_ = null;
        int count = 0;

        if ((vc != null) && ((count = vc.size()) > 0))
        {
            for (int j = 0; j < count; j++)
            {
                range_ = (CellRange)vc.get(j);
                if (range_.contains(row, column))
                {
                    mergeCell[0] = range_.getEndRow();
                    mergeCell[1] = range_.getEndColumn();
                }
            }

            return mergeCell;
        }
        return mergeCell;
    }

    /*
         *得到行表头宽度
         */
    static public int getRowHeaderWidth(Workbook book, int row, float ratio)
    {
        Font labelFont = ValueUtil.getFont(FontConstants.LABEL_FONT, 1, FontConstants.LABEL_FONT_SIZE);
        FontMetrics fm = ValueUtil.getFontMetrics(labelFont);
        // The width of 'X' in the label font serves as the unit for every character slot.
        int charWidth = fm.charWidth('X');

        // 基本宽度为四个字符，(row + 1) / 100 每有一位再加一个字符宽
        int width = charWidth * 4;
        for (int n = (row + 1) / 100; n > 0; n /= 10)
        {
            width += charWidth;
        }

        // Adding 0.5 before the int cast rounds non-negative results to nearest: 36 × 1.25 = 45.0
        // gives 45, and 37 × 1.25 = 46.25 gives 46.
        return (int)((float)width * ratio + 0.5);
    }

    /*
         *得到行表头宽度
         */
    static public float getRowHeaderWidthExact(SheetModel model, int row, float ratio)
    {
        Font labelFont = ValueUtil.getFont(FontConstants.LABEL_FONT, 1, FontConstants.LABEL_FONT_SIZE);
        FontMetrics fm = ValueUtil.getFontMetrics(labelFont);
        int charWidth = fm.charWidth('X');

        // 基本宽度为四个字符，(row + 1) / 100 每有一位再加一个字符宽
        int width = charWidth * 4;
        for (int n = (row + 1) / 100; n > 0; n /= 10)
        {
            width += charWidth;
        }

        return (float)width * ratio;
    }

    /**
     * Width is 0 unless model.isHeaderShown(row). Otherwise it is 4 character widths plus one per
     * digit of (column + 1) / 100; column 1234 gives 12, two more slots, 6 in all. The result is
     * scaled and rounded.
     */
    static public int getLabelWidth(SheetModel model, int row, int column, float ratio)
    {
        Font labelFont = ValueUtil.getFont(FontConstants.LABEL_FONT, 1, FontConstants.LABEL_FONT_SIZE);
        FontMetrics fm = ValueUtil.getFontMetrics(labelFont);
        int charWidth = fm.charWidth('X');

        int width = 0;
        if (model.isHeaderShown(row))
        {
            width = charWidth * 4;
            for (int n = (column + 1) / 100; n > 0; n /= 10)
            {
                width += charWidth;
            }
        }
        return (int)((float)width * ratio + 0.5);
    }

    /**
     * Returns model.getColumnWidth at the given index when the model exists, has columns and that
     * index is not column-hidden, else 0. The selection bounds methods use it for horizontal
     * offsets and widths.
     */
    static private int getVisibleRowHeight(SheetModel model, int row)
    {
        return model != null && model.getColumnCount() != 0 && !model.isColumnHidden(row)
                ? model.getColumnWidth(row) : 0;
    }

    /**
     * Returns model.getRowHeight at the given index when the model exists, has rows and that index
     * is not row-hidden, else 0. The selection bounds methods use it for vertical offsets and
     * heights.
     */
    static private int getVisibleColumnWidth(SheetModel model, int column)
    {
        return model != null && model.getRowCount() != 0 && !model.isRowHidden(column)
                ? model.getRowHeight(column) : 0;
    }

    /*
         * 得到选择框的位置和宽度（确切大小）
         */
    static public Rectangle2D.Float getSelectionBoundsFloat(SheetModel model, int row, int column, int startRow, int startColumn, float ratioWidth, float ratioHeight)
    {
        Rectangle2D.Float bounds = new Rectangle2D.Float(0, 0, 0, 0);

        // Indexes outside these fixed limits, or a null model, return the empty rectangle before
        // any model lookup.
        if (model == null || startRow < 0 || startColumn < 0 || startRow > 1048575 || startColumn > 16383)
        {
            return bounds;
        }
        float x = 0.0f;
        float y = 0.0f;
        float width = 0.0f;
        float height = 0.0f;
        emo.doors.CellData cda_ = model.getAttributes();
        float offSet = 0.0f;
        if (cda_ != null)
        {
            // Attribute 203 must hold a Float when present; its value is added to every index's
            // size below and is also the starting x and y.
            Object temp = cda_.getAttribute(203, 0);
            if (temp == null)
            {
                offSet = 0.0f;
            }
            else
            {
                offSet = ((Float) temp).floatValue();
            }
        }
        y = offSet;
        x = offSet;

        int tempRow_ = startColumn;
        int tempColumn_ = startColumn;
        int tempColumn = startRow;
        int tempRow = startRow;
        // Only ranges[0] is used, so if several merged ranges are returned the first one decides
        // the span.
        CellRange[] ranges = ValueUtil.findMergedRanges(model, startRow, startColumn, startRow, startColumn);

        if (ranges != null && ranges.length > 0)
        {
            tempRow_ = ranges[0].getStartColumn();
            tempColumn_ = ranges[0].getEndColumn();

            tempColumn = ranges[0].getStartRow();
            tempRow = ranges[0].getEndRow();
        }
        // Example with no merge, offset 0 and ratio 1: origin (0, 0), cell (2, 1), rows 20 high
        // and columns 64 wide give y = 40, x = 64, width = 64 and height = 20.
        if (tempColumn > row)
        {
            for (int i = row; i < tempColumn; i++)
            {
                // Rows before the cell add only their scaled size here; the other loops in this
                // method add size plus offSet.
                y += getVisibleColumnWidth(model, i) * ratioHeight;
            }
        }
        else if (tempColumn < row)
        {
            for (int i = row - 1; i >= tempColumn; i--)
            {
                y -= (getVisibleColumnWidth(model, i) + offSet) * ratioHeight;
            }
        }

        if (tempRow_ > column)
        {
            for (int i = column; i < tempRow_; i++)
            {
                x += (getVisibleRowHeight(model, i) + offSet) * ratioWidth;
            }
        }
        else if (tempColumn_ < column)
        {
            for (int i = column - 1; i >= tempColumn_; i--)
            {
                x -= (getVisibleRowHeight(model, i) + offSet) * ratioWidth;
            }
        }
        for (int i = tempRow_; i <= tempColumn_; i++)
        {
            width += (getVisibleRowHeight(model, i) + offSet) * ratioWidth;
        }
        for (int i = tempColumn; i <= tempRow; i++)
        {
            height += (getVisibleColumnWidth(model, i) + offSet) * ratioHeight;
        }
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
        return bounds;
    }

    /*
         * 得到选择框的位置和宽度
         */
    static public Rectangle getSelectionBounds(SheetModel model, int row, int column, int startRow, int startColumn, float ratioWidth, float ratioHeight)
    {
        Rectangle bounds = new Rectangle(0, 0, 0, 0);

        if (model == null || startRow < 0 || startColumn < 0 || startRow > 1048575 || startColumn > 16383)
        {
            return bounds;
        }
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        emo.doors.CellData cda_ = model.getAttributes();
        float offSet = 0.0f;

        if (cda_ != null)
        {
            Object temp = cda_.getAttribute(203, 0);
            if (temp == null)
            {
                offSet = 0.0f;
            }
            else
            {
                offSet = ((Float) temp).floatValue();
            }
        }
        // The offset is truncated, not rounded, before it becomes the starting x and y.
        x = y = (int)offSet;
        int tempRow = startRow;
        int tempRow_ = startColumn;
        int tempColumn = startRow;
        int tempColumn_ = startColumn;
        CellRange[] ranges = ValueUtil.findMergedRanges(model, startRow, startColumn, startRow, startColumn);

        if (ranges != null && ranges.length > 0)
        {
            tempRow_ = ranges[0].getStartColumn();
            tempColumn_ = ranges[0].getEndColumn();

            tempColumn = ranges[0].getStartRow();
            tempRow = ranges[0].getEndRow();
        }
        if (tempColumn > row)
        {
            for (int i = row; i < tempColumn; i++)
            {
                y += (int)(getVisibleColumnWidth(model, i) * ratioHeight + 0.5);
            }
        }
        else if (tempColumn < row)
        {
            for (int i = row - 1; i >= tempColumn; i--)
            {
                y -= (int)((getVisibleColumnWidth(model, i) + offSet) * ratioHeight + 0.5);
            }
        }
        if (tempRow_ > column)
        {
            for (int i = column; i < tempRow_; i++)
            {
                x += (int)((getVisibleRowHeight(model, i) + offSet) * ratioWidth + 0.5);
            }
        }
        else if (tempColumn_ < column)
        {
            for (int i = column - 1; i >= tempColumn_; i--)
            {
                x -= (int)((getVisibleRowHeight(model, i) + offSet) * ratioWidth + 0.5);
            }
        }

        for (int i = tempRow_; i <= tempColumn_; i++)
        {
            width += (int)((getVisibleRowHeight(model, i) + offSet) * ratioWidth + 0.5);
        }
        for (int i = tempColumn; i <= tempRow; i++)
        {
            height += (int)((getVisibleColumnWidth(model, i) + offSet) * ratioHeight + 0.5);
        }
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
        return bounds;
    }

    /**
     * Book-wide default row height times ratio, unrounded; the row's own settings are not
     * consulted.
     */
    static public float getDefaultRowHeight(SheetModel model, float ratio)
    {
        return (float)model.getBook().getDefaultRowHeight() * ratio;
    }

    /**
     * Returns 0 when model.isHeaderShown(row) is false; otherwise the book default scaled and
     * rounded half up.
     */
    static public int getDefaultRowHeightIfVisible(SheetModel model, int row, float ratio)
    {
        int rowHeight = 0;
        if (model.isHeaderShown(row))
        {
            rowHeight = model.getBook().getDefaultRowHeight();
        }
        return (int)((float)rowHeight * ratio + 0.5);
    }

    /**
     * Scaled and rounded book default; for example, 18 at ratio 0.75 is 13.5, which becomes 14.
     */
    static public int getScaledDefaultSize(Workbook book, float ratio)
    {
        return (int)((float)book.getDefaultRowHeight() * ratio + 0.5);
    }

    /**
     * Sums, over indexes startColumn..endColumn, model.getColumnWidth (0 when column-hidden) plus
     * offSet, each times ratio. For a single cell the span first widens to cover any merged range
     * containing it.
     */
    static public float getRowsHeight(SheetModel model, int startRow, int startColumn, int endRow, int endColumn, float ratio)
    {
        int tempRow = startColumn;
        int tempRow_ = endColumn;
        // An end of -1 is replaced by the start, so a call naming one index is treated as the
        // single-cell case below.
        if (startRow >= 0 && endRow == -1)
        {
            endRow = startRow;
        }
        if (startColumn >= 0 && endColumn == -1)
        {
            endColumn = startColumn;
        }
        emo.doors.CellData cda_ = model.getAttributes();
        float offSet = 0.0f;

        if (cda_ != null)
        {
            Object temp = cda_.getAttribute(203, 0);

            if (temp == null)
            {
                offSet = 0.0f;
            }
            else
            {
                offSet = ((Float) temp).floatValue();
            }
        }
        if (startRow == endRow && startColumn == endColumn)
        {
            CellRange[] ranges = ValueUtil.findMergedRanges(model, startRow, startColumn, endRow, endColumn);
            if (ranges != null && ranges.length > 0)
            {
                for (int i = ranges.length - 1; i >= 0; i--)
                {
                    for (int j = startRow; j <= endRow; j++)
                    {
                        for (int k = startColumn; k <= endColumn; k++)
                        {
                            // The j and k loops repeat the same test on (startRow, startColumn);
                            // only the range loop changes the outcome, and it keeps the smallest
                            // start column and largest end column.
                            if (ranges[i].contains(startRow, startColumn))
                            {
                                int m = ranges[i].getStartColumn();
                                if (m < tempRow)
                                {
                                    tempRow = m;
                                }
                                m = ranges[i].getEndColumn();
                                if (m > tempRow_)
                                {
                                    tempRow_ = m;
                                }
                            }
                        }
                    }
                }
            }
        }
        float height = 0.0f;
        for (int i = tempRow; i <= tempRow_; i++)
        {
            float rowHeight = 0.0f;
            // A hidden index still adds offSet × ratio. For example, widths 64 and hidden with
            // offset 1 and ratio 1 give 65 + 1 = 66.
            rowHeight += (float)(model.isColumnHidden(i) ? 0 : model.getColumnWidth(i));
            rowHeight += offSet;
            rowHeight *= ratio;
            height += rowHeight;
        }
        return height;
    }

    /**
     * Sums, over indexes startRow..endRow, model.getRowHeight (0 when row-hidden) plus offSet,
     * each times ratio. For a single cell the span first widens to the row span of any merged
     * range containing it.
     */
    static public float getColumnsWidth(SheetModel model, int startRow, int startColumn, int endRow, int endColumn, float ratio)
    {
        int tempColumn = startRow;
        int tempColumn_ = endRow;
        if (startRow >= 0 && endRow == -1)
        {
            endRow = startRow;
        }
        if (startColumn >= 0 && endColumn == -1)
        {
            endColumn = startColumn;
        }
        emo.doors.CellData cda_ = model.getAttributes();
        float offSet = 0.0f;
        if (cda_ != null)
        {
            Object temp = cda_.getAttribute(203, 0);
            if (temp == null)
            {
                offSet = 0.0f;
            }
            else
            {
                offSet = ((Float) temp).floatValue();
            }
        }

        if (startRow == endRow && startColumn == endColumn)
        {
            CellRange[] ranges = ValueUtil.findMergedRanges(model, startRow, startColumn, endRow, endColumn);
            if (ranges != null && ranges.length > 0)
            {
                for (int j = ranges.length - 1; j >= 0; j--)
                {
                    for (int i = startRow; i <= endRow; i++)
                    {
                        for (int k = startColumn; k <= endColumn; k++)
                        {
                            // Unlike getRowsHeight, this test uses the loop indexes; for the
                            // single cell that reaches this branch they equal startRow and
                            // startColumn.
                            if (ranges[j].contains(i, k))
                            {
                                int m;
                                m = ranges[j].getStartRow();
                                if (m < tempColumn)
                                {
                                    tempColumn = m;
                                }
                                m = ranges[j].getEndRow();
                                if (m > tempColumn_)
                                {
                                    tempColumn_ = m;
                                }
                            }
                        }
                    }
                }
            }
        }
        float width = 0.0f;
        for (int i = tempColumn; i <= tempColumn_; i++)
        {
            float colWidth = 0;
            colWidth += (model.isRowHidden(i) ? 0 : model.getRowHeight(i));
            colWidth += offSet;
            colWidth *= ratio;
            width += colWidth;
        }
        return width;
    }

    /**
     * Same sum as getRowsHeight over startColumn..endColumn as passed, without widening for merged
     * ranges.
     */
    static public float getRowsHeightSimple(SheetModel model, int startRow, int startColumn, int endRow, int endColumn, float ratio)
    {
        int tempRow = startColumn;
        int tempRow_ = endColumn;
        if (startRow >= 0 && endRow == -1)
        {
            endRow = startRow;
        }
        if (startColumn >= 0 && endColumn == -1)
        {
            endColumn = startColumn;
        }
        emo.doors.CellData cda_ = model.getAttributes();
        float offSet = 0.0f;

        if (cda_ != null)
        {
            Object temp = cda_.getAttribute(203, 0);
            if (temp == null)
            {
                offSet = 0.0f;
            }
            else
            {
                offSet = ((Float) temp).floatValue();
            }
        }
        float height = 0.0f;
        for (int i = tempRow; i <= tempRow_; i++)
        {
            float rowHeight = 0;
            rowHeight += (float)(model.isColumnHidden(i) ? 0 : model.getColumnWidth(i));
            rowHeight += offSet;
            rowHeight *= ratio;
            height += rowHeight;
        }
        return height;
    }

    /**
     * Same sum as getColumnsWidth over startRow..endRow as passed, without widening for merged
     * ranges.
     */
    static public float getColumnsWidthSimple(SheetModel model, int startRow, int startColumn, int endRow, int endColumn, float ratio)
    {
        int tempColumn = startRow;
        int tempColumn_ = endRow;
        if (startRow >= 0 && endRow == -1)
        {
            endRow = startRow;
        }
        if (startColumn >= 0 && endColumn == -1)
        {
            endColumn = startColumn;
        }
        emo.doors.CellData cda_ = model.getAttributes();
        float offSet = 0.0f;
        if (cda_ != null)
        {
            Object temp = cda_.getAttribute(203, 0);
            if (temp == null)
            {
                offSet = 0.0f;
            }
            else
            {
                offSet = ((Float) temp).floatValue();
            }
        }

        float width = 0.0f;
        for (int i = tempColumn; i <= tempColumn_; i++)
        {
            float colWidth = 0;
            colWidth += (model.isRowHidden(i) ? 0 : model.getRowHeight(i));
            colWidth += offSet;
            colWidth *= ratio;
            width += colWidth;
        }
        return width;
    }

    /**
     * Returns true on the first drawn object whose normalized row and column span overlaps the
     * inclusive range, and false when there is no object model, no objects or no overlap.
     */
    static public boolean intersectsSolidObject(SheetModel model, int startRow, int startColumn, int endRow, int endColumn)
    {
        IObjectModelForUtil om = model.getObjectModel();

        if (om == null || om.hasObjects() == false)
        {
            return false;
        }
        ISolidObject[] solids = om.getCurrentObjects();

        int tempColumn_ = -1;
        int tempRow_ = -1;
        int tempColumn = -1;
        int tempRow = -1;
        for (int i = 0; i < solids.length; i++)
        {
            // Objects of type 10 are ignored when invisible or when the view's object display mode
            // is anything but 2; other types skip this test.
            if ((solids[i].getObjectType() == 10) && (!solids[i].isVisible() || (model.getViewOptions().getObjectDisplayMode() != 2)))
            {
                continue;
            }
            if (solids[i].getHide() > 0)
            {
                continue;
            }
            // An object lying wholly at or above 0 on y, or wholly at or left of 0 on x, is never
            // counted.
            if (solids[i].getY() <= 0 && solids[i].getY2() <= 0)
            {
                continue;
            }
            if (solids[i].getX() <= 0 && solids[i].getX2() <= 0)
            {
                continue;
            }
            // Min and max make the test work whichever end was stored first. For example, object
            // rows 5..8 and columns 2..3 against query rows 8..10 and columns 0..2 overlap and
            // return true.
            tempColumn_ = Math.min(solids[i].getStartRow(), solids[i].getEndRow());
            tempColumn = Math.min(solids[i].getStartColumn(), solids[i].getEndColumn());
            tempRow_ = Math.max(solids[i].getEndRow(), solids[i].getStartRow());
            tempRow = Math.max(solids[i].getEndColumn(), solids[i].getStartColumn());
            if (startRow <= tempRow_ && tempColumn_ <= endRow && startColumn <= tempRow && tempColumn <= endColumn)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Delegates with flag false.
     */
    static public int getTopPadding(SheetModel model, int row, int column, int step)
    {
        return computeTopPadding(model, row, column, step, false);
    }

    /**
     * Walks the first coordinate from row to column at second coordinate step. It keeps the widest
     * top border among cells whose flags carry bit 0x100 and whose conditional style has a top
     * type. It returns half that width, rounded, with any positive half raised to at least 1.
     */
    static public int computeTopPadding(SheetModel model, int row, int column, int step, boolean flag)
    {
        int visibleRows = TableRangeUtil.getLastRow(model);
        // The upper bound is clamped to TableRangeUtil.getLastRow, so the loop never goes past the
        // used area however large column is.
        column = column > visibleRows ? visibleRows : column;

        float temp = 0.0f;
        float padding = 0.0f;
        int style = -1;
        float ratio = Geometry.scale;
        CellStyle style_ = null;
        for (int i = row; i <= column; i++)
        {
            if ((CellBorderFlags.getFlags(model, i, step) & 0x100) != 0)
            {
                style_ = ConditionalFormatting.getStyle(model, i, step);

                if (style_ != null)
                {
                    style = style_.topType;
                    if (style != -1)
                    {
                        if (model.isMerged( i, step))
                        {
                            int[] merges = getMergeStart(model, i, step);

                            // A merged cell whose range starts before step counts as width 1
                            // instead of its styled width.
                            if (merges[1] < step)
                            {
                                temp = 1;
                            }
                            else
                            {
                                // Border widths below 1 are treated as 1 before scaling by
                                // Geometry.scale.
                                float colorRatio = style_.topWidth < 1 ? 1 : style_.topWidth;
                                temp = ShapeFactory.getLineWidth(style, colorRatio * ratio);
                            }
                        }
                        else
                        {
                            float colorRatio = style_.topWidth < 1 ? 1 : style_.topWidth;
                            temp = ShapeFactory.getLineWidth(style, colorRatio * ratio);
                        }
                        if (temp > padding)
                        {
                            padding = temp;
                        }
                    }
                }
            }
        }
        // Example: a widest width of 3 halves to 1.5 and returns 2; a width of 1 halves to 0.5, is
        // raised to 1 and returns 1; no border returns 0.
        padding = padding / 2;
        return (int)((padding > 0 ? (padding < 1 ? 1 : padding) : 0) + 0.5);
    }

    /**
     * Delegates with flag false.
     */
    static public int getBottomPadding(SheetModel model, int row, int column, int step)
    {
        return computeBottomPadding(model, row, column, step, false);
    }

    /**
     * Bottom counterpart of computeTopPadding using flag bit 0x1000, bottomType and bottomWidth; a
     * merged cell whose range ends after step contributes 0.
     */
    static public int computeBottomPadding(SheetModel model, int row, int column, int step, boolean flag)
    {
        int visibleRows = TableRangeUtil.getLastRow(model);
        column = column > visibleRows ? visibleRows : column;

        float temp = 0.0f;
        float padding = 0.0f;
        int style = -1;
        float ratio = Geometry.scale;

        CellStyle style_ = null;
        for (int i = row; i <= column; i++)
        {
            if ((CellBorderFlags.getFlags(model, i, step) & 0x1000) != 0)
            {
                style_ = ConditionalFormatting.getStyle(model, i, step);
                if (style_ != null)
                {
                    style = style_.bottomType;
                    if (style != -1)
                    {
                        if (model.isMerged( i, step))
                        {
                            int[] merges = getMergeEnd(model, i, step);
                            if (merges[1] > step)
                            {
                                temp = 0;
                            }
                            else
                            {
                                float colorRatio = style_.bottomWidth < 1 ? 1 : style_.bottomWidth;
                                temp = ShapeFactory.getLineWidth(style, colorRatio * ratio);
                            }
                        }
                        else
                        {
                            float colorRatio = style_.bottomWidth < 1 ? 1 : style_.bottomWidth;
                            temp = ShapeFactory.getLineWidth(style, colorRatio * ratio);
                        }
                        if (temp > padding)
                        {
                            padding = temp;
                        }
                    }
                }
            }
        }
        // Keeps the remainder after taking half. For example, width 3 leaves 1.5 and returns 2,
        // the same as the top side.
        padding = padding - padding / 2;
        return (int)((padding > 0 ? (padding < 1 ? 1 : padding) : 0) + 0.5);
    }

    /**
     * Delegates with flag false.
     */
    static public int getLeftPadding(SheetModel model, int row, int column, int step)
    {
        return computeLeftPadding(model, row, column, step, false);
    }

    /**
     * Same rule as the top padding, but uses flag bit 1 and the left border. The loop index is
     * passed as the second coordinate, so it walks along index step. The bound is clamped to
     * TableRangeUtil.getLastColumn.
     */
    static public int computeLeftPadding(SheetModel model, int row, int column, int step, boolean flag)
    {
        int visibleColumns = TableRangeUtil.getLastColumn(model);
        column = column > visibleColumns ? visibleColumns : column;

        float temp = 0.0f;
        float padding = 0.0f;
        float ra;
        float colorRatio;
        int style = -1;
        float ratio = Geometry.scale;

        CellStyle style_ = null;
        for (int i = row; i <= column; i++)
        {
            if ((CellBorderFlags.getFlags(model, step, i) & 1) != 0)
            {
                style_ = ConditionalFormatting.getStyle(model, step, i);
                if (style_ != null)
                {
                    style = style_.leftType;
                    if (style != -1)
                    {
                        // Width below 1 is raised to 1, then scaled by Geometry.scale; merged
                        // cells get no special case here, unlike the top and bottom methods.
                        temp = ShapeFactory.getLineWidth(style, (colorRatio = (ra = style_.leftWidth) < 1 ? 1 : ra) * ratio);
                        if (temp > padding)
                        {
                            padding = temp;
                        }
                    }
                }
            }
        }
        padding = padding / 2;
        return (int)((padding > 0 ? (padding < 1 ? 1 : padding) : 0) + 0.5);
    }

    /**
     * Delegates with flag false.
     */
    static public int getRightPadding(SheetModel model, int row, int column, int step)
    {
        return computeRightPadding(model, row, column, step, false);
    }

    /**
     * Right counterpart of computeLeftPadding using flag bit 0x10, rightType and rightWidth, and
     * the remainder-after-half split of computeBottomPadding.
     */
    static public int computeRightPadding(SheetModel model, int row, int column, int step, boolean flag)
    {
        int visibleColumns = TableRangeUtil.getLastColumn(model);
        column = column > visibleColumns ? visibleColumns : column;

        float temp = 0.0f;
        float padding = 0.0f;
        float ra;
        float colorRatio;
        int style = -1;
        float ratio = Geometry.scale;

        CellStyle style_ = null;
        for (int i = row; i <= column; i++)
        {
            if ((CellBorderFlags.getFlags(model, step, i) & 0x10) != 0)
            {
                style_ = ConditionalFormatting.getStyle(model, step, i);
                if (style_ != null)
                {
                    style = style_.rightType;
                    if (style != -1)
                    {
                        temp = ShapeFactory.getLineWidth(style, (colorRatio = (ra = style_.rightWidth) < 1 ? 1 : ra) * ratio);
                        if (temp > padding)
                        {
                            padding = temp;
                        }
                    }
                }
            }
        }
        padding = padding - padding / 2;
        return (int)((padding > 0 ? (padding < 1 ? 1 : padding) : 0) + 0.5);
    }

    /**
     * Stores any int as given into the shared static field, replacing the previous value for all
     * callers.
     */
    static public void setCurrentRow(int x)
    {
        currentRow = x;
    }

    /**
     * Stores any int as given into the shared static field, replacing the previous value for all
     * callers.
     */
    static public void setCurrentColumn(int x)
    {
        currentColumn = x;
    }

    static public int getCurrentColumn()
    {
        return currentColumn;
    }

    static public int getCurrentRow()
    {
        return currentRow;
    }

    /**
     * Disposes every cached renderer, then empties the map so the next getCachedInstance builds
     * fresh instances. Renderers created outside the cache, such as BorderRenderer or an
     * ObjectValue, are not touched.
     */
    static public void clearCache()
    {
        for (Enumeration e = cache.elements(); e.hasMoreElements();)
        {
            ((CellRenderer)e.nextElement()).dispose();
            Object disposed = null;
        }
        // Clearing happens after the enumeration ends, so the table is not changed while its
        // elements are being walked.
        cache.clear();
    }
}
