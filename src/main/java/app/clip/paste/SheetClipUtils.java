package app.clip.paste;

import app.calc.data.CustomFunction;
import emo.system.AppContext;
import app.common.AttrLibUtil;
import app.common.FillStyles;
import app.ss.util.ObjectFactory;
import app.ss.util.ValueUtil;
import app.common.link.Hyperlink;
import app.media.insert.MediaItem;
import app.common.number.FormatException;
import app.common.number.NumberDisplay;
import app.util.format.NumberFormatter;
import app.layout.ChartHolder;
import app.core.clip.ClipAssistant;
import app.base.layout.cell.Element2;
import app.core.layout.region.ElementGroup;
import app.model.object.ObjectValue;
import app.core.sheet.CellEntry;
import app.core.sheet.ContentOwner;
import app.model.sheet.Formula;
import emo.system.link.source.LinkSource;
import app.core.sheet.RangeClip;
import app.core.sheet.Sheet;
import app.core.sheet.SheetPane;
import app.model.sheet.Workbook;
import app.core.text.container.TextContainer;
import app.core.text.model.QueryNode;
import app.core.text.model.TextDocument;
import app.core.text.model.TextElement;
import app.doc.edit.EditSupport;
import app.doc.edit.TextEditor;
import app.doc.model.AttrElement;
import app.doc.model.AttrUtils;
import app.doc.model.ContentBuilder;
import app.doc.model.ContentStore;
import app.calc.cell.FormulaCell;
import app.doc.model.FormulaFactory;
import app.common.layout.LayoutUtil;
import app.text.model.TextRun;
import app.doc.util.DateFormatUtil;
import app.extra.edit.revise.ReviseUtils;
import app.style.CellStyle;
import emo.doors.value.ErrorValue;
import app.format.ImageValue;
import app.format.IntList;
import app.format.StyleDefaults;
import app.common.spec.StyleAttributes;
import app.graphics.EditableView;
import app.graphics.group.EmbeddedObject;
import app.graphics.group.ShapeGroup;
import app.graphics.shape.CharSpan;
import app.graphics.shape.SelectionEdit;
import app.graphics.shape.ShapeStyler;
import app.graphics.shape.ShapeUtils;
import app.font.FontInfo;
import app.doc.util.SectionLookup;
import app.query.data.attr.AttrArrays;
import app.sheet.book.calc.Recalc;
import app.sheet.book.cells.CellLink;
import app.formula.FormulaCalculator;
import app.sheet.book.cells.RegionInfo;
import app.sheet.book.formula.FormulaTracker;
import app.formula.FormulaWriter;
import app.sheet.draw.merge.MergeOps;
import app.sheet.layout.TextOps;
import app.sheet.input.cell.CellInput;
import app.sheet.model.editor.FormulaEditorHost;
import app.model.chart.ObjectLayer;
import app.office.view.ObjectSelection;
import app.sheet.ops.ClearSupport;
import app.sheet.ops.Controls;
import app.sheet.ops.DataRegions;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.ops.ValidationRule;
import app.sheet.edit.VerticalSliceAction;
import app.sheet.ops.array.check.ArrayFormulas;
import app.sheet.ops.revise.PrintActionCommand;
import app.sheet.edit.insert.HyperlinkStyler;
import app.sheet.ops.validation.ValidationItem;
import app.sheet.view.SheetRenderer;
import app.input.SheetView;

import emo.chart.control.ChartControl;
import emo.doors.AttrLibrary;
import emo.doors.CellCopier;
import emo.doors.CellRange;
import app.persist.CellStore;
import emo.doors.DataBinder;
import emo.doors.DoorCell;
import emo.doors.EditItem;
import app.value.text.TextValue;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.sheet.BinderBook;
import app.model.sheet.StyleTable;
import app.format.CellFormatter;
import emo.ss1.ops.RangeCommands;
import emo.ss1.ops.RowHeights;
import app.util.cell.SheetState;
import emo.ss1.edit.CellRangeEdit;
import emo.ss1.undo.DataRangeEdit;
import emo.ss1.undo.RowHeightEdit;
import emo.ss1.undo.SheetStateEdit;
import emo.system.AppSession;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.bind.LinkCommands;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 表格复制粘贴工具类
 */
public class SheetClipUtils {

    public static short[] attrCodes = {106, 107, 108, 109, -58, -306, -305, -304, -303, -301,
            -299, -298, -297, -296, -295, -282, 152, -6, -278};

    public final static int mode = 7;

    public static boolean conflict;// 是否部分覆盖数据域
    static int lastStyleIndex;

    protected static ClipItem clipItem;
    private static String pendingText;
    private static StringBuffer buffer;

    /**
     * 创建表格数据域粘贴命令
     */
    public static Edit buildRangeCommand(Sheet sourceSheet, int startRow, int startCol, int endRow, int endCol) {
        conflict = false;
        Vector data = sourceSheet.getDataRanges();
        if (data == null) {
            return null;
        }
        int size = data.size();
        int count = 0; // 完全包含的个数
        for (int i = 0; i < size; i++) {
            CellRange cell = (CellRange) data.get(i);
            int row1 = cell.getStartRow();
            int col1 = cell.getStartCol();
            int row2 = cell.getEndRow();
            int col2 = cell.getEndCol();
            if (row1 >= startRow && row2 <= endRow && col1 >= startCol && col2 <= endCol) {
                count++;
            } else if ((row1 >= startRow || row2 >= startRow) && (row1 <= endRow || row2 <= endRow)
                    && (col1 >= startCol || col2 >= startCol) && (col1 <= endCol || col2 <= endCol)) {
                conflict = true;
                return null;
            }
        }
        return count == 0 ? null : RangeCommands.createCopy(sourceSheet, startRow, startCol, endRow, endCol, false);
    }

    /** The data-range copy command over the target block of the sheet (null when none is copied). */
    public static Edit createCopyCommand(app.model.sheet.SheetModel sheet, app.model.sheet.Assistant target) {
        if (sheet == null || target == null) {
            return null;
        }
        return buildRangeCommand(sheet, target.getStartRow(), target.getStartColumn(),
                target.getStartRow() + target.getRowCount() - 1, target.getStartColumn() + target.getColumnCount() - 1);
    }

    /**
     * Binds the media to the data source and returns the change that puts the old source back on
     * undo (and the new one again on redo).
     */
    public static emo.doors.undo.Change rebindMedia(app.model.media.data.MediaData media, app.model.binding.DataSource source,
            ISolidObject object, boolean refresh, SheetView view) {
        if (media == null) {
            return null;
        }
        final app.model.binding.DataSource old = media.getDataSource();
        media.setDataSource(source);
        if (refresh && view != null) {
            view.repaint();
        }
        return new emo.doors.undo.Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                media.setDataSource(old);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                media.setDataSource(source);
                return true;
            }
        };
    }

    /**
     * 检验是否是部分覆盖
     */
    protected static boolean hasPartialOverlap(Sheet sheet, int startRow, int startCol, int endRow, int endCol) {
        Vector data = sheet.getDataRanges();
        if (data == null) {
            return false;
        }
        int size = data.size();
        for (int i = 0; i < size; i++) {
            CellRange cell = (CellRange) data.get(i);
            int row1 = cell.getStartRow();
            int col1 = cell.getStartCol();
            int row2 = cell.getEndRow();
            int col2 = cell.getEndCol();
            if ((row1 < startRow || row2 > endRow || col1 < startCol || col2 > endCol)
                    && (row1 >= startRow || row2 >= startRow) && (row1 <= endRow || row2 <= endRow)
                    && (col1 >= startCol || col2 >= startCol) && (col1 <= endCol || col2 <= endCol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检验是否有完全被覆盖的数据域
     */
    protected static boolean hasContainedCell(Sheet sheet, int startRow, int startCol, int endRow, int endCol) {
        Vector data = sheet.getDataRanges();
        if (data == null) {
            return false;
        }
        int size = data.size();
        for (int i = 0; i < size; i++) {
            CellRange cell = (CellRange) data.get(i);
            int row1 = cell.getStartRow();
            int col1 = cell.getStartCol();
            int row2 = cell.getEndRow();
            int col2 = cell.getEndCol();
            if (row1 >= startRow && row2 <= endRow && col1 >= startCol && col2 <= endCol) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判定选择区域是否是规则的
     */
    protected static boolean isRegularGrid(Vector cells) {
        // 先排序
        int total = cells.size();
        if (!quickSortCells(cells, 0, total - 1)) {
            return false;
        }

        int rows = 1;
        int cols = 1;
        int row0 = ((CellRange) cells.get(0)).getStartRow();
        for (int i = 1; i < total; i++) {
            if (((CellRange) cells.get(i)).getStartRow() != row0) {
                cols = i;
                break;
            }
            if (i == total - 1) {
                cols = total;
            }
        }

        if (total % cols != 0) {
            return false;
        }

        rows = total / cols;
        for (int i = 0; i < cols; i++) {
            CellRange cell0Temp = (CellRange) cells.get(i);
            for (int j = 1; j < rows; j++) {
                CellRange cell = (CellRange) cells.get(j * cols + i);
                if (cell0Temp.getStartCol() != cell.getStartCol() || cell0Temp.getEndCol() != cell.getEndCol()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 快速排序
     */
    private static boolean quickSortCells(Vector cells, int low, int high) {
        // 返回值表示排序结果是否规则，false 表示 不规则
        if (high <= low) {
            return true;
        } else if (high - low == 1) {
            CellRange cellHigh = (CellRange) cells.get(high);
            CellRange cellLow = (CellRange) cells.get(low);
            int position = compareCells(cellHigh, cellLow);
            if (position == 0) {
                return false;
            } else if (position == -1) {
                cells.set(high, cellLow);
                cells.set(low, cellHigh);
            }
            return true;
        }

        int middle = (low + high) / 2;

        CellRange cellMiddle = (CellRange) cells.get(middle);
        cells.set(middle, (CellRange) cells.get(low));
        cells.set(low, cellMiddle);
        int i = low + 1;
        int j = high;

        while (true) {
            while (i <= j) {
                int position1 = compareCells((CellRange) cells.get(i), cellMiddle);
                if (position1 == 0) {
                    return false;
                } else if (position1 == -1) {
                    i++;
                } else {
                    break;
                }
            }
            while (true) {
                int position2 = compareCells(cellMiddle, (CellRange) cells.get(j));
                if (position2 == 0) {
                    return false;
                } else if (position2 == -1) {
                    j--;
                } else {
                    break;
                }
            }
            if (i < j) {
                CellRange temp = (CellRange) cells.get(i);
                cells.set(i, (CellRange) cells.get(j));
                cells.set(j, temp);
            }
            if (i >= j) {
                cells.set(low, (CellRange) cells.get(j));
                cells.set(j, cellMiddle);
                if (j - 1 > low) {
                    if (!quickSortCells(cells, low, j - 1)) {
                        return false;
                    }
                }
                if (j + 1 < high) {
                    if (!quickSortCells(cells, j + 1, high)) {
                        return false;
                    }
                }
                break;
            }
        }

        return true;
    }

    private static int compareCells(CellRange cell1, CellRange cell2) {
        // -1 表示 cell1 在 cell2 上方或左边
        // 0 表示乱序
        // 1 表示 cell2 在 cell1 上方或左边
        if (cell1 == cell2) {
            return 1;
        }

        int row1 = cell1.getStartRow();
        int row2 = cell2.getStartRow();
        if (row1 == row2) {
            if (cell1.getEndRow() != cell2.getEndRow()) {
                return 0;
            }
            if (cell1.getStartCol() > cell2.getEndCol()) {
                return 1;
            } else if (cell1.getEndCol() < cell2.getStartCol()) {
                return -1;
            } else {
                return 0;
            }
        } else if (row1 > row2) {
            if (row1 <= cell2.getEndRow()) {
                return 0;
            }
            int col11 = cell1.getStartCol();
            int col12 = cell2.getStartCol();
            int col21 = cell1.getEndCol();
            int col22 = cell2.getEndCol();
            if (col11 == col12 && col21 == col22) {
                return 1;
            }
            if (col21 < col12 || col11 > col22) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (cell1.getEndRow() >= row2) {
                return 0;
            }
            int col11 = cell1.getStartCol();
            int col12 = cell2.getStartCol();
            int col21 = cell1.getEndCol();
            int col22 = cell2.getEndCol();
            if (col11 == col12 && col21 == col22) {
                return -1;
            }
            if (col21 < col12 || col11 > col22) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    protected static CellRange[][] toGrid(Vector cells) {
        int n = cells.size();
        int cols = n;
        int row0 = ((CellRange) cells.get(0)).getStartRow();

        for (int i = 0; i < n; i++) {
            if (row0 != ((CellRange) cells.get(i)).getStartRow()) {
                cols = i;
                break;
            }
        }

        int rows = n / cols;
        CellRange[][] grid = new CellRange[rows][cols];
        for (int i = 0; i < n; i++) {
            grid[i / cols][i % cols] = (CellRange) cells.get(i);
        }

        return grid;
    }

    /**
     * 判断区域是否无效，针对合并选择区域，列模式或行模式
     */
    public static boolean isInvalidSpan(int yNum, int xNum, int row, int col, int offrow, int offcol) {

        if (yNum == 1048576 && xNum == 16384) {
            // 全表选中
            if (row == 1048576 && col == 16384) {
                return false;
            } else if (row == 1 && col == 1 && offrow == 0 && offcol == 0) {
                return false;
            } else {
                return true;
            }
        } else if (yNum == 1048576) {
            // 列选中
            if ((col == 1 || col == xNum) || (row + col) == 2 && offrow == 0) {
                if (offcol + xNum - 1 < 16384 && offrow + yNum - 1 < 1048576) {
                    return false;
                }
            }
            return true;
        } else if (xNum == 16384) {
            // 行选中
            if ((row == 1 || row == yNum) || (row + col) == 2 && offcol == 0) {
                if (offrow + yNum - 1 < 1048576 && offcol + xNum - 1 < 16384) {
                    return false;
                }
            }
            return true;
        }

        if (offrow + yNum - 1 >= 1048576 || offcol + xNum - 1 >= 16384) {
            // 超出表格边界，除非区域与合并尺寸相同
            if (row == yNum && col == xNum) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 判断 两个范围的重合关系
     *
     * @param isCol
     *            是否是按列处理
     */
    public static boolean intersectsRange(int yNum, int xNum, int row, int col, int offrow, int offcol, boolean isCol, boolean isHeader) {

        if (isHeader) {
            // 包含
            if (offrow >= row && offrow <= row + yNum - 1 && offcol >= col
                    && offcol <= col + xNum - 1) {
                return true;
            }
            return false;
        }

        if (offcol < col + xNum && offrow < row + yNum) {
            if (isCol) {
                if (offcol != col && (offcol >= col || offcol + xNum - 1 >= col)) {
                    return true;
                }
                return false;
            }
            if (offrow != row && (offrow >= row || offrow + yNum - 1 >= row)) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * 合并元素调整
     *
     * @param isCol
     *            是否是按列处理
     */
    private static int[] computeMergeSpan(int yNum, int xNum, int row, int col, int r, int c, boolean isCol) {
        if (isCol) {
            int temp = yNum;
            yNum = xNum;
            xNum = temp;
        }

        if (r + yNum <= 1048576 && c + xNum <= 16384) {
            if (yNum == 1048576 && xNum == 16384) {
                // 全表选中
                return row == 1048576 && col == 16384 || row == 1 && col == 1 && r == 0 && c == 0 ? FontInfo.UNIT_SPAN
                        : FontInfo.NO_SPAN;
            }
            if (yNum == 1048576) {
                // 列选中
                if (isCol) {
                    return FontInfo.NO_SPAN;
                }
                if (row == 1048576 && col == 1 || row + col == 2 && r == 0) {
                    return FontInfo.UNIT_SPAN;
                }
                if ((row == 1048576 || row == 1 && r == 0) && col / xNum * xNum == col) {
                    return new int[]{1, col / xNum};
                }
            } else if (xNum == 16384) {
                // 行选中
                if (col == 16384 && row == 1 || row + col == 2 && c == 0) {
                    return FontInfo.UNIT_SPAN;
                }
                if ((col == 16384 || col == 1 && c == 0) && row / yNum * yNum == row) {
                    return new int[]{row / yNum, 1};
                }
            } else {
                if (row + col == 2 && r + yNum - 1 < 1048576 && c + xNum - 1 < 16384) {
                    return FontInfo.UNIT_SPAN;
                }
                if (row == 1 && col / xNum * xNum == col && r + yNum - 1 < 1048576) {
                    return new int[]{1, col / xNum};
                }
                if (col == 1 && row / yNum * yNum == row && c + xNum - 1 < 16384) {
                    return new int[]{row / yNum, 1};
                }
                if (row / yNum * yNum == row && col / xNum * xNum == col) {
                    return new int[]{row / yNum, col / xNum};
                }
            }
            return FontInfo.NO_SPAN;
        }
        return FontInfo.NO_SPAN;
    }

    protected static int[] computeMergeSpanFor(int yNum, int xNum, CellRange range, boolean isCol) {
        return computeMergeSpan(yNum, xNum, isCol ? 1 : range.getRowCount(),
                isCol ? 1 : range.getColCount(), range.getStartRow(), range.getStartCol(), isCol);
    }

    /**
     * 相对引用的地址显示
     */
    public static String formatCellAddress(int row, int col, int offrow, int offcol, boolean absolute) {

        StringBuffer address = new StringBuffer();
        if (AppContext.isR1C1Mode()) {
            // R1C1模式
            address.append('R');
            int row2 = row - offrow;
            if (row2 != 0) {
                address.append('[');
                address.append(row2);
                address.append(']');
            }

            int col2 = col - offcol;
            address.append('C');
            if (col2 != 0) {
                address.append('[');
                address.append(col2);
                address.append(']');
            }
        } else {

            if (absolute) {
                address.append('$');
            }

            if (col < 26) {
                address.append((char) ('A' + col));
            } else {
                address.append(ValueUtil.columnName(col));
            }

            if (absolute) {
                address.append('$');
            }
            address.append(row + 1);
        }
        return address.toString();
    }

    /**
     * 计算单元格合并情况
     */
    public static int[] computeMergeLayout(Sheet sheet, Vector cells) {
        int total = cells.size();
        int[] offsets = new int[total * 2 + 3];
        int len = 0;
        CellRange cell1 = (CellRange) cells.get(0);
        int t = cell1.getStartCol();
        int v = cell1.getEndCol();
        int y = cell1.getStartRow();
        int w = cell1.getEndRow();
        int second = 1;
        CellRange cell2 = (CellRange) cells.get(1);
        int z = cell2.getStartCol();
        int u = cell2.getEndCol();
        int x = cell2.getStartRow();
        int h = cell2.getEndRow();
        int byRow;
        int length;
        if (x == y && h == w) {
            byRow = 1;
            offsets[0] = w - y + 1;
            offsets[1] = y;
            offsets[2] = t;
            offsets[3] = v;
            offsets[4] = z;
            offsets[5] = u;
            length = len + (v - t + u - z + 2);
        } else {
            if (z != t || u != v) {
                return FontInfo.NO_SPAN;
            }
            byRow = 0;
            offsets[0] = v - t + 1;
            offsets[1] = t;
            offsets[2] = y;
            offsets[3] = w;
            offsets[4] = x;
            offsets[5] = h;
            length = len - (w - y + h - x + 2);
        }

        Rectangle rect1 = null;
        Rectangle rect2 = null;
        for (int i = 0; i < total; i++) {
            CellRange cell = (CellRange) cells.get(i);
            int t0 = cell.getStartCol();
            int v0 = cell.getEndCol();
            int y0 = cell.getStartRow();
            int w0 = cell.getEndRow();
            if (rect1 == null) {
                rect1 = new Rectangle(y0, t0, w0 - y0 + 1, v0 - t0 + 1);
            } else {
                rect1.setBounds(y0, t0, w0 - y0 + 1, v0 - t0 + 1);
            }
            for (int j = 0; j < total; j++) {
                if (i != j) {
                    // 判断合并元素之间的重叠、穿插
                    CellRange cell0 = (CellRange) cells.get(j);
                    int y1 = cell0.getStartRow();
                    int t1 = cell0.getStartCol();
                    int w1 = cell0.getEndRow() - y1 + 1;
                    int v1 = cell0.getEndCol() - t1 + 1;
                    if (rect2 == null) {
                        rect2 = new Rectangle(y1, t1, w1, v1);
                    } else {
                        rect2.setBounds(y1, t1, w1, v1);
                    }
                    if (SwingUtilities.computeDifference(rect1, rect2).length != 0) {
                        return FontInfo.NO_SPAN;
                    }
                    if (SwingUtilities.computeDifference(rect2, rect1).length != 0
                            || y0 == y1 && t0 == t1 && w0 - y0 + 1 == w1 && v0 - t0 + 1 == v1) {
                        return FontInfo.NO_SPAN;
                    }
                }
            }
            if (i >= 2) {
                if (byRow != 0) {
                    if (y0 != y || w0 != w) {
                        return FontInfo.NO_SPAN;
                    }
                    offsets[i * 2 + 2] = t0;
                    offsets[i * 2 + 3] = v0;
                    length += v0 - t0 + 1;
                } else {
                    if (t0 != t || v0 != v) {
                        return FontInfo.NO_SPAN;
                    }
                    offsets[i * 2 + 2] = y0;
                    offsets[i * 2 + 3] = w0;
                    length -= w0 - y0 + 1;
                }
            }
        }
        offsets[total * 2 + 2] = length;
        if (length < 0) {
            // 判断扣除行列时，是否会将原有表格的单元格拆开
            Vector data = sheet.getDataRanges();
            if (data != null) {
                int rowB = offsets[1];
                int colB = rowB + offsets[0];
                int total2 = offsets.length;
                Rectangle rectB = null;
                Rectangle rectB0 = null;
                int size = data.size();
                for (int k = 1; k <= (total2 - 3) / 2; k++) {
                    int colAt = offsets[k * 2];
                    int colA2 = offsets[k * 2 + 1];
                    for (int m = 0; m < size; m++) {
                        CellRange paler = (CellRange) data.elementAt(m);
                        if (rectB == null) {
                            rectB = new Rectangle(colAt, rowB, colA2 - colAt + 1, colB - rowB + 1);
                            rectB0 = new Rectangle(paler.getStartRow(), paler.getStartCol(),
                                    paler.getEndRow() - paler.getStartRow() + 1, paler.getEndCol() - paler.getStartCol() + 1);
                        } else {
                            rectB.setBounds(colAt, rowB, colA2 - colAt + 1, colB - rowB + 1);
                            rectB0.setBounds(paler.getStartRow(), paler.getStartCol(),
                                    paler.getEndRow() - paler.getStartRow() + 1, paler.getEndCol() - paler.getStartCol() + 1);
                        }
                        if (SwingUtilities.computeDifference(rectB, rectB0).length != 0
                                && (paler.getStartRow() < colAt || paler.getEndRow() > colA2)) {
                            return FontInfo.NO_SPAN;
                        }
                    }
                }
                return offsets;
            }
        }
        return offsets;
    }

    /**
     * 计算相对的偏移
     */
    protected static Point computeRelativeOffset(Sheet oldSheet, Sheet sheet,
                                                 int oldR, int oldC, int r, int c) {
        SheetView view = sheet.getBinder().getControl().getActiveView();
        if (view != null) {
            float factor = view.getViewState().getScale();
            Rectangle rect0 = view.getCellBounds(0, oldR, oldC, false);
            Rectangle rect = view.getCellBounds(0, r, c, false);
            return new Point((int) ((rect.x / sheet.getZoomX() - rect0.x / oldSheet.getZoomX()) / factor),
                    (int) ((rect.y / sheet.getZoomY() - rect0.y / oldSheet.getZoomY()) / factor));
        }
        return new Point(0, 0);
    }

    /**
     * 在当前单元格插入文字
     */
    public static emo.doors.undo.Change createTextCommand(AppSession context, String locRef,
                                         int row, int col, int offset, String old, String text, int mode) {
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return null;
        }
        return DoorManager.buildDoorsFromSpec((AppContext) context, locRef, row, col, offset, old, text, mode);
    }

    /**
     * 创建表格区域粘贴命令
     */
    public static emo.doors.undo.Change createRangeCommand(int originRow, int originCol, int startRow, int startCol, int endRow,
                                          int endCol, int targetRow, int targetCol, String locRef, String locRef0,
                                          Sheet sheet, boolean removeOldState) {
        return DoorManager.buildDoorFor(originRow, originCol, startRow, startCol, endRow, endCol, targetRow,
                targetCol, locRef, locRef0, (app.model.sheet.SheetModel) sheet, removeOldState);
    }

    /**
     * 创建表格区域粘贴命令
     */
    public static emo.doors.undo.Change createSimpleRangeCommand(int startRow, int startCol, int endRow, int endCol, int targetRow,
                                                int targetCol, String locRef, String locRef0, Sheet sheet,
                                                boolean removeOldState) {
        return createRangeCommand(0, 0, startRow, startCol, endRow, endCol, targetRow, targetCol, locRef, locRef0,
                sheet, removeOldState);
    }

    /**
     * 计算浮动对象所在的单元格
     *
     * @return 依次存放各对象的行、列
     */
    public static int[] computeObjectCellIndices(SheetView view, ISolidObject[] formulas) {
        int n = formulas.length;
        int[] temp = new int[2 * n];
        for (int i = 0; i < n; i++) {
            float x = formulas[i].getX();
            temp[2 * i] = view.getRowAt(0, Math.round(formulas[i].getY()), false);
            temp[2 * i + 1] = view.getColumnAt(0, Math.round(x), false);
        }
        return temp;
    }

    /**
     * 设置在单元格的值，以回车结尾的，去掉回车
     */
    public static void setCellText(AppSession context, String str) {
        if (context.editor == null) {
            return;
        }
        if (str.endsWith("\r")) {
            str = str.substring(0, str.length() - 1);
        }
        context.editor.setText(str);
        ContentOwner owner = context.getActiveFrame().getOwner();
        if (owner instanceof FormulaEditorHost) {
            // 更新对应的字号
            TextEditor editor = ((FormulaEditorHost) owner).getEditor();
            ((CellInput) context.editor).textField.getFontState().setFontSize((int) editor.getCharFormat().getFontSize());
        }
        if (context.getActiveFrame().isEditing() && context.editor != null) {
            ((CellInput) context.editor).commit();
        }
    }

    /**
     * 设置单元格文本，换行显示为回车符号
     */
    public static void setCellTextTrimmed(AppSession context, String str) {
        if (str.endsWith("\r")) {
            str = str.substring(0, str.length() - 1);
        }
        context.editor.setText(str.replace('\n', '\u21b5').trim());
    }

    /**
     * 当前表格是否可编辑
     */
    public static boolean canEditSheet(AppSession context) {
        if (!context.getDocumentState().hasFlag(16384) && context.getViewSettings().getViewMode() != 2) {
            return true;
        }
        return false;
    }

    public static boolean containsCell(int r, int c, int dr, int dc, int startRow, int startCol, int rows, int cols) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (startRow + i * dr == r && startCol + j * dc == c) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 粘贴Excel数据域范围判断
     */
    public static boolean matchesDataRange(AppSession context, String locRef, int index,
                                           int row, int col, int offrow, int offcol) {
        if (offrow == 1 && offcol == 1) {
            return false;
        }
        if (context.getDocuments().find(locRef) != null
                && context.getDocuments().find(locRef).getWorkbook() != null) {
            Sheet sheet = context.getDocuments().find(locRef).getWorkbook().getSheet(index);
            if (sheet == null) {
                return false;// 未找到目标区域对应的数据域
            }
            Vector data = sheet.getDataRanges();
            if (data != null && data.size() != 0) {
                int row2 = row + offrow - 1;
                int col2 = col + offcol - 1;
                for (int i = data.size() - 1; i >= 0; i--) {
                    CellRange cell = (CellRange) data.get(i);
                    if (cell.getStartRow() == row && cell.getEndRow() == row2 && cell.getStartCol() == col
                            && cell.getEndCol() == col2) {
                        lastStyleIndex = sheet.getCellStyle(row, col) == null ? 0 : sheet.getCellStyle(row, col).styleIndex;
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * 查找Excel中包含指定区域的数据域
     */
    public static boolean containsDataRange(AppSession context, String locRef, int index,
                                            int row, int col, int offrow, int offcol) {
        if (context.getDocuments().find(locRef) != null
                && context.getDocuments().find(locRef).getWorkbook() != null) {
            Sheet sheet = context.getDocuments().find(locRef).getWorkbook().getSheet(index);
            if (sheet == null) {
                return false;// 未找到目标区域对应的数据域
            }
            Vector data = sheet.getDataRanges();
            if (data != null && data.size() != 0) {
                int row2 = row + offrow - 1;
                int col2 = col + offcol - 1;
                for (int i = data.size() - 1; i >= 0; i--) {
                    CellRange cell = (CellRange) data.get(i);
                    if (cell.getStartRow() <= row && cell.getEndRow() >= row2 && cell.getStartCol() <= col
                            && cell.getEndCol() >= col2) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * 获取Excel中数据域对象
     */
    public static CellRange findDataRange(AppSession context, String locRef, int index,
                                          int row, int col, int endRow, int endCol) {
        if (context.getDocuments().find(locRef) != null
                && context.getDocuments().find(locRef).getWorkbook() != null) {
            Sheet sheet = context.getDocuments().find(locRef).getWorkbook().getSheet(index);
            if (sheet == null) {
                return new CellRange(row, col, endRow, endCol);// 未找到目标区域对应的数据域
            }
            Vector data = sheet.getDataRanges();
            if (data != null && data.size() != 0) {
                for (int i = data.size() - 1; i >= 0; i--) {
                    CellRange cell = (CellRange) data.get(i);
                    if (cell.getStartRow() <= row && cell.getEndRow() >= endRow && cell.getStartCol() <= col
                            && cell.getEndCol() >= endCol) {
                        return cell;
                    }
                }
                return new CellRange(row, col, endRow, endCol);
            }
            return new CellRange(row, col, endRow, endCol);
        }
        return new CellRange(row, col, endRow, endCol);
    }

    public static boolean overlapsAnyCell(Sheet sheet, int row, int col, int rows, int cols) {
        if (sheet == null) {
            return false;
        }
        Vector data = sheet.getDataRanges();
        if (data == null) {
            return false;
        }
        int row1 = row;
        int row2 = row + rows - 1;
        int col1 = col;
        int col2 = col + cols - 1;
        int len = data.size();
        for (int j = 0; j < len; j++) {
            CellRange cell = (CellRange) data.get(j);
            int cellRow1 = cell.getStartRow();
            int cellCol1 = cell.getStartCol();
            int cellRow2 = cell.getEndRow();
            int cellCol2 = cell.getEndCol();
            if ((cellRow1 < row1) || (cellRow2 > row2 || cellCol2 > col2 || cellCol1 < col1)) {
                if ((cellRow1 < row1 && cellRow2 < row1) || (cellRow1 > row2 && cellRow2 > row2)
                        || (cellCol1 < col1 && cellCol2 < col1) || (cellCol1 > col2 && cellCol2 > col2)) {
                    continue;
                } else {
                    if (cols == 16384 && cellRow1 <= row1 && cellRow2 >= row2)
                        continue;
                    if (rows == 1048576 && cellCol1 <= col1 && cellCol2 >= col2)
                        continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断粘贴范围内是否有数据域（不包括完全覆盖的）
     */
    public static boolean overlapsPartially(Sheet sheet, int row, int col, int offrow, int offcol) {
        if (sheet == null || sheet.getBinder() == null) {
            return false;
        }
        Vector data = sheet.getDataRanges();
        if (data == null) {
            return false;
        }
        int row1 = row;
        int row2 = row + offrow - 1;
        int col1 = col;
        int col2 = col + offcol - 1;

        int len = data.size();
        for (int j = 0; j < len; j++) {
            CellRange cell = (CellRange) data.get(j);
            int cellRow1 = cell.getStartRow();
            int cellCol1 = cell.getStartCol();
            int cellRow2 = cell.getEndRow();
            int cellCol2 = cell.getEndCol();

            // 区域没有包住数据域
            if (cellRow1 < row1 || cellRow2 > row2 || cellCol1 < col1 || cellCol2 > col2) {
                // 位置没有重合
                if (cellRow1 < row1 && cellRow2 < row1 || cellRow1 > row2 && cellRow2 > row2
                        || cellCol1 < col1 && cellCol2 < col1 || cellCol1 > col2 && cellCol2 > col2) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean matchesCellRange(AppSession context, String locRef, int index, CellRange cell) {
        return matchesDataRange(context, locRef, index, cell.getStartRow(), cell.getStartCol(), cell.getRowCount(),
                cell.getColCount());
    }

    /**
     * 查找Excel中与区域相关的数据域
     */
    public static String findRegionCodes(AppSession context, String locRef, int index,
                                         int row, int col, int offrow, int offcol) {
        RegionInfo[] infos = DoorManager.getDoorRects((AppContext) context, locRef, index);
        if (infos == null || infos.length == 0) {
            return null;
        }
        StringBuffer ret = new StringBuffer("");
        int len = infos.length;
        int tmpRow = row + offrow - 1;
        int tmpCol = col + offcol - 1;
        for (int i = len - 1; i >= 0; i--) {
            int row1 = infos[i].getStartRow();
            int col1 = infos[i].getStartCol();
            int row2 = infos[i].getEndRow();
            int col2 = infos[i].getEndCol();
            int type = infos[i].getType();
            if (type == 2 && row <= row2 && col <= col2 && tmpRow >= row1 && tmpCol >= col1) { // 位置重合
                ret.append((char) type);
                ret.append((char) Math.max(row1, row));
                ret.append((char) Math.max(col1, col));
                ret.append((char) Math.min(row2, tmpRow));
                ret.append((char) Math.min(col2, tmpCol));
            } else if (type == 1 && row1 >= row && row2 <= tmpRow && col1 >= col && col2 <= tmpCol) {
                ret.append((char) type);
                ret.append((char) Math.max(row1, row));
                ret.append((char) Math.max(col1, col));
                ret.append((char) Math.min(row2, tmpRow));
                ret.append((char) Math.min(col2, tmpCol));
            }
        }
        return ret.length() == 0 ? null : ret.toString();
    }

    /**
     * Excel数据域定位
     */
    protected static boolean hasDataRegion(AppSession context, String locRef, int index,
                                           int row, int col, int offrow, int offcol) {
        RegionInfo[] infos = DataRegions.findRegions(context, locRef, index);
        if (infos == null) {
            return false;
        }
        int len = infos.length;
        int tmpRow = row + offrow - 1;
        int tmpCol = col + offcol - 1;
        for (int i = len - 1; i >= 0; i--) {
            int row1 = infos[i].getStartRow();
            int col1 = infos[i].getStartCol();
            int row2 = infos[i].getEndRow();
            int col2 = infos[i].getEndCol();
            if (row1 <= tmpRow && row2 >= row && col1 <= tmpCol && col2 >= col) {
                return true;
            }
        }
        return false;
    }

    /**
     * 定位Excel中的控件
     */
    protected static boolean hasControl(AppSession context, String locRef, int index,
                                        int row, int col, int offrow, int offcol) {
        RegionInfo[] infos = Controls.findControls(context, locRef, index);
        if (infos == null) {
            return false;
        }
        int len = infos.length;
        int tmpRow = row + offrow - 1;
        int tmpCol = col + offcol - 1;
        for (int i = len - 1; i >= 0; i--) {
            int row1 = infos[i].getStartRow();
            int col1 = infos[i].getStartCol();
            int row2 = infos[i].getEndRow();
            int col2 = infos[i].getEndCol();
            if (row1 <= tmpRow && row2 >= row && col1 <= tmpCol && col2 >= col) {
                return true;
            }
        }
        return false;
    }

    /*
     * 是否是单字节之外的字符（几个符号字体字符除外）
     */
    public static boolean isWideChar(char c) {
        if (((c & 0xFF) == c) || c == '\uF052' || c == '\uF053'
                || c == '\uF0A3') {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 按隐藏行拆分区域
     */
    public static Vector splitHiddenRows(Sheet table, Vector data) {
        int size = data.size();
        Vector dataTemp = new Vector<>(size);
        boolean hiding = SheetState.hasHiddenRows(table);
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) data.get(i);
            int rowEnd = range.getEndRow();
            int inHidden = 0;
            int rowStart;
            for (int r = rowStart = range.getStartRow(); r <= rowEnd; r++) {
                if (hiding && table.isRowHidden(r)) {
                    if (inHidden == 0) {
                        inHidden = 1;
                        if (rowStart < r) {
                            dataTemp.add(new CellRange(rowStart, range.getStartCol(), r - 1, range.getEndCol()));
                        }
                    }
                } else if (inHidden != 0) {
                    inHidden = 0;
                    rowStart = r;
                }
                if (r == rowEnd && inHidden == 0) {
                    dataTemp.add(new CellRange(rowStart, range.getStartCol(), r, range.getEndCol()));
                }
            }
        }
        return dataTemp;
    }

    /**
     * 是否是整行或整列复制
     *
     * @return true - 是
     */
    static boolean isWholeLineCopy(Vector data) {
        CellRange cell = (CellRange) data.get(0);
        if (cell.getRowCount() == 1048576
                || cell.getColCount() == 16384) {
            return true;
        } else {
            return false;
        }
    }

    public static SheetView getSheetView(AppSession context, int workBookOwner) {
        return context.getPanes().getPane(workBookOwner);
    }

    public static Edit selectRowsCommand(Sheet sheet, RangeClip simple) {
        if (simple != null) {
            CompoundEdit doorCollection = new CompoundEdit();
            doorCollection.add(sheet.selectRows(((CellBlock) simple).startRow,
                    ((CellBlock) simple).startRow + ((CellBlock) simple).rowSpan - 1, true, 5));
            doorCollection.end();
            return doorCollection;
        }
        return null;
    }

    protected static Object findTemplateCell(DataBinder doors, CellStore fromCells, AttrElement attributesHolder) {
        if (doors != null && fromCells != null) {
            if (AttrArrays.getValue(doors.getAttrLibrary().getAttrs(268435469, attributesHolder.getRecordIndex()), -311) == 0) {
                CellStore tmp = fromCells.getContentStore();
                int indexId = AttrArrays.getValue(attributesHolder.getAttrs(), 16048);
                if (indexId >= 0 && tmp != null) {
                    return (DoorCell) tmp.getObject(89, indexId);
                }
            }
            return null;
        }
        return null;
    }

    protected static Edit createLinkCommand(CellStore cells, CharSpan chars, CellStore oldCell, int userIndex) {
        Object sub = oldCell.getContentStore().getObject(86, userIndex);
        if (sub instanceof LinkSource) {
            return LinkCommands.createLinkCommand(cells, chars, (LinkSource) sub);
        }
        return null;
    }

    protected static Object findEditItem(DataBinder doors, CellStore fromCells, AttrElement attributesHolder) {
        if (doors == null) {
            return null;
        }
        short[] attr = doors.getAttrLibrary().getAttrs(268435469, attributesHolder.getRecordIndex());
        if (AttrArrays.getValue(attr, -311) == -48) {
            int indexId = AttrArrays.getValue(attr, -48);
            if (indexId >= 0) {
                return (EditItem) fromCells.getContentStore().getObject(91, indexId);
            }
        }
        return null;
    }

    /**
     * 只粘贴外部ClipItem的格式和样式
     */
    public static void pasteFormatsOnly(DataBinder doors, ClipItem clipItem) {
        if (doors == null) {
            return;
        }
        Workbook book = doors.getWorkbook();
        if (book == null) {
            return;
        }
        Sheet sheet = book.getActiveSheet();
        if (sheet == null) {
            return;
        }
        int row = sheet.getMaxRow() - 1;
        int col = sheet.getMaxColumn() - 1;
        int[] info = ((ObjectLayer) sheet.getObjectLayer()).getUsedExtent();
        int maxRow = Math.max(row, info[0]);
        int maxCol = Math.max(col, info[1]);
        if (maxRow >= 0 && maxCol >= 0) {
            Vector data = sheet.getDataRanges();
            if (data != null && data.size() > 0) {
                for (int i = data.size() - 1; i >= 0; i--) {
                    CellRange cell = (CellRange) data.get(i);
                    maxRow = cell.getEndRow() > maxRow ? cell.getEndRow() : maxRow;
                    maxCol = cell.getEndCol() > maxCol ? cell.getEndCol() : maxCol;
                }
            }
            CellBlock simple = new CellBlock(book, sheet, 0, 0, maxRow, maxCol);
            int[][][] roots = new int[1][][];
            int[][] items = new int[1][7];
            roots[0] = items;
            int[] item = new int[7];
            item[1] = 983040;
            item[2] = sheet.getId();
            item[5] = maxRow;
            item[6] = maxCol;
            items[0] = item;
            Object pending = null;
            if (clipItem.getSourceObjectType() != -1) {
                DataBinder doors0 = clipItem.getDataBinder();
                Workbook book0 = doors0.getWorkbook();
                if (book0 == null) {
                    book0 = new BinderBook(doors0);
                }
                PasteHandler.prepareFormatPaste(sheet, 0, 0, maxRow, maxCol, book0.getBookKey());
            }
            PasteHandler.setSuppressed(false);
            clipItem.setRoots(roots);
            clipItem.setAssistant((app.model.assist.AssistantInterface) simple);
            clipItem.setSourceObjectType(0);
            PasteHandler.pasteRange(sheet, clipItem, 0, 0, maxRow, maxCol, false);
            return;
        }
    }

    /**
     * 图形是否带有修订标记；复制对象被保护时不处理
     */
    protected static boolean isTrackedShape(TextElement item, AttrLibrary attrList, app.model.assist.AssistantInterface assistant) {
        return isTrackedShape(item, attrList, assistant instanceof ClipAssistant ? (ClipAssistant) assistant : null);
    }

    protected static boolean isTrackedShape(TextElement item, AttrLibrary attrList, ClipAssistant assistant) {
        if (assistant != null && !assistant.isEnabled(14)) {
            return false;
        }
        if (item.getAttrs() == null) {
            return false;
        }
        int inx = AttrArrays.getValue(item.getAttrs(), 16042);
        if (inx < 0) {
            return false;
        }
        int[] temp = (int[]) attrList.getData(536870967, inx);
        if (temp == null) {
            return false;
        }
        for (int i = 0; i < temp.length / 4; i++) {
            if (temp[4 * i + 1] == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断粘贴的对象是否为复制的自选图形
     */
    public static boolean isCopyAutoShape(AppSession context) {
        if (context.getClipboard().isFromSystem()) {
            return false;
        }
        return context.getClipboard().getClip(context).isCopyAutoShape();
    }

    /**
     * 文本段是否带有段落修订标记
     */
    protected static boolean isRevisionInParagraph(TextRun run) {
        short[] par = run.getAttrs();
        int r = Integer.MIN_VALUE;
        int i = 0;
        while (par != null && par.length > 0 && i < par.length) {
            if (par[i] != 16043) {
                i += 3;
                continue;
            }
            int fm = AttrArrays.combine(par[i + 1], par[i + 2]);
            if ((fm & 8) != 0) {
                r = fm;
            }
            break;
        }
        if ((r & 2) == 2) {
            return true;
        }
        return false;
    }

    /**
     * @return 返回源剪贴板的各单元格内容
     */
    public static Object[][] buildTextCells(ClipItem clipItem, CellStore cells, TextDocument doc) {
        if (clipItem.getAssistant() != null && clipItem.getAssistant() instanceof RangeClip) {
            RangeClip simple = (RangeClip) clipItem.getAssistant();
            int rows = ((CellBlock) simple).rowCount;
            int cols = ((CellBlock) simple).colCount;
            if (rows > 0 && cols > 0) {
                Sheet sheet = simple.getSheet();
                Workbook book = simple.getWorkbook();
                int row = ((CellBlock) simple).startRow;
                int col = ((CellBlock) simple).startCol;
                int y = 0;
                boolean d30Format = book == null ? false : book.getFormatVersion() == 1;
                boolean simpleForPG = sheet == null ? false : sheet.getBinder() == null ? false : sheet.isFormulaView();
                int[][][] roots = clipItem.getRoots();
                for (int i = 0; i < roots.length; i++) {
                    int[][] item = roots[i];
                    for (int j = 0; j < item.length; j++) {
                        int[] topNode = item[j];
                        if (topNode[1] == 983040) {
                            Object[][] singles = new Object[topNode[5] - topNode[3] + 1][topNode[6] - topNode[4] + 1];
                            if (clipItem.getSourceObjectType() != -1) {
                                CellStore originallyCells = clipItem.getDataBinder().getCellStore(topNode[2]);
                                for (int r = topNode[3]; r <= topNode[5]; r++) {
                                    for (int c = topNode[4]; c <= topNode[6]; c++) {
                                        CellEntry cell = originallyCells.getCell(r, c);
                                        if (cell != null && cell.getValue() != null) {
                                            Object obj = cell.getValue();
                                            if (obj instanceof FormulaCell) {
                                                FormulaCell f = (FormulaCell) obj;
                                                singles[r - topNode[3]][c - topNode[4]] = f.clone(originallyCells.getContentStore(),
                                                        f.getStoreType(), cells, f.getStoreType(), 0);
                                                y = (int) (y + f.getTextLength(doc));
                                            } else if (obj instanceof MediaItem) {
                                                MediaItem media = (MediaItem) obj;
                                                singles[r - topNode[3]][c - topNode[4]] = media.clone(originallyCells.getContentStore(), 0, cells, 0, 0);
                                            } else if (obj instanceof ImageValue) {
                                                ImageValue image = (ImageValue) obj;
                                                singles[r - topNode[3]][c - topNode[4]] = image.clone(originallyCells.getContentStore(), 0, cells, 0, 0);
                                            } else if (obj instanceof ObjectValue) {
                                                ObjectValue object = (ObjectValue) obj;
                                                singles[r - topNode[3]][c - topNode[4]] = object.clone(originallyCells.getContentStore(), 0, cells, 0, 0);
                                            } else if (obj instanceof CustomFunction) {
                                                CellLink link = new CellLink(book.getBookId(), sheet.getId(), row + r - topNode[3],
                                                        col + c - topNode[4]);
                                                singles[r - topNode[3]][c - topNode[4]] = link;
                                            } else {
                                                String head;
                                                if (sheet != null && book != null) {
                                                    int kind = book == null ? 0
                                                            : book.getFormulaContext() == null ? 0 : book.getCellKind(sheet, r, c, 1, 1);
                                                    head = formatCellValue(cell.getValue(), simpleForPG, r, c, sheet, book, d30Format, kind == 2).toString();
                                                } else {
                                                    head = cell.getValue().toString();
                                                }
                                                String item2 = head + '\n';
                                                singles[r - topNode[3]][c - topNode[4]] = SectionLookup.createParagraph(cells, doc, y, item2);
                                                y += item2.length();
                                            }
                                        } else {
                                            singles[r - topNode[3]][c - topNode[4]] = SectionLookup.createParagraph(cells, doc, y, "\n");
                                            y++;
                                        }
                                    }
                                }
                                return singles;
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }

    public static Object[][] buildPlainTextCells(ClipItem clipItem, CellStore cells, TextDocument doc) {
        if (clipItem.getAssistant() != null && clipItem.getAssistant() instanceof RangeClip) {
            RangeClip simple = (RangeClip) clipItem.getAssistant();
            int rows = ((CellBlock) simple).rowCount;
            int cols = ((CellBlock) simple).colCount;
            if (rows > 0 && cols > 0) {
                Sheet sheet = ((CellBlock) simple).getSheet();
                Workbook book = ((CellBlock) simple).getWorkbook();
                int row = ((CellBlock) simple).startRow;
                int col = ((CellBlock) simple).startCol;
                int y = 0;
                boolean d30Format = book == null ? false : book.getFormatVersion() == 1;
                boolean simpleForPG = sheet == null ? false : sheet.getBinder() == null ? false : sheet.isFormulaView();
                int[][][] roots = clipItem.getRoots();
                for (int i = 0; i < roots.length; i++) {
                    int[][] item = roots[i];
                    for (int j = 0; j < item.length; j++) {
                        int[] topNode = item[j];
                        if (topNode[1] == 983040) {
                            Object[][] singles = new Object[topNode[5] - topNode[3] + 1][topNode[6] - topNode[4] + 1];
                            if (clipItem.getSourceObjectType() != -1) {
                                CellStore originallyCells = clipItem.getDataBinder().getCellStore(topNode[2]);
                                for (int r = topNode[3]; r <= topNode[5]; r++) {
                                    for (int c = topNode[4]; c <= topNode[6]; c++) {
                                        CellEntry cell = originallyCells.getCell(r, c);
                                        if (cell != null && cell.getValue() != null) {
                                            Object obj = cell.getValue();
                                            if (obj instanceof FormulaCell) {
                                                FormulaCell f = (FormulaCell) obj;
                                                singles[r - topNode[3]][c - topNode[4]] = f.clone(originallyCells.getContentStore(),
                                                        f.getStoreType(), cells, f.getStoreType(), 0);
                                                y = (int) (y + f.getTextLength(doc));
                                            } else if (!(obj instanceof CustomFunction) && !(obj instanceof MediaItem)
                                                    && !(obj instanceof ImageValue) && !(obj instanceof ObjectValue)) {
                                                String head;
                                                if (sheet != null && book != null) {
                                                    int kind = book == null ? 0
                                                            : book.getFormulaContext() == null ? 0 : book.getCellKind(sheet, r, c, 1, 1);
                                                    head = formatCellValue(cell.getValue(), simpleForPG, r, c, sheet, book, d30Format, kind == 2).toString();
                                                } else {
                                                    head = cell.getValue().toString();
                                                }
                                                String item2 = head + "\n";
                                                singles[r - topNode[3]][c - topNode[4]] = SectionLookup.createParagraph(cells, doc, y, item2);
                                                y += item2.length();
                                            } else {
                                                singles[r - topNode[3]][c - topNode[4]] = SectionLookup.createParagraph(cells, doc, y, "\n");
                                                y++;
                                            }
                                        } else {
                                            singles[r - topNode[3]][c - topNode[4]] = SectionLookup.createParagraph(cells, doc, y, "\n");
                                            y++;
                                        }
                                    }
                                }
                                return singles;
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }

    public static Object[] collectObjects(ClipItem clipItem, CellStore cells) {
        if (clipItem.getAssistant() != null && clipItem.getAssistant() instanceof RangeClip) {
            RangeClip simple = (RangeClip) clipItem.getAssistant();
            int rows = ((CellBlock) simple).rowCount;
            int cols = ((CellBlock) simple).colCount;
            if (rows > 0 && cols > 0) {
                Sheet sheet = simple.getSheet();
                Workbook book = simple.getWorkbook();
                int row = ((CellBlock) simple).startRow;
                int col = ((CellBlock) simple).startCol;
                Object[] result = new Object[0];
                int[][][] roots = clipItem.getRoots();
                for (int i = 0; i < roots.length; i++) {
                    int[][] item = roots[i];
                    for (int j = 0; j < item.length; j++) {
                        int[] topNode = item[j];
                        if (topNode[1] == 983040 && clipItem.getSourceObjectType() != -1) {
                            CellStore originallyCells = clipItem.getDataBinder().getCellStore(topNode[2]);
                            for (int r = topNode[3]; r <= topNode[5]; r++) {
                                for (int c = topNode[4]; c <= topNode[6]; c++) {
                                    CellEntry cell = originallyCells.getCell(r, c);
                                    if (cell != null && cell.getValue() != null) {
                                        Object obj = cell.getValue();
                                        Object item2 = null;
                                        if (obj instanceof MediaItem) {
                                            item2 = ((MediaItem) obj).clone(originallyCells.getContentStore(), 0, cells, 0, 0);
                                        } else if (obj instanceof ImageValue) {
                                            item2 = ((ImageValue) obj).clone(originallyCells.getContentStore(), 0, cells, 0, 0);
                                        } else if (obj instanceof ObjectValue) {
                                            item2 = ((ObjectValue) obj).clone(originallyCells.getContentStore(), 0, cells, 0, 0);
                                        } else if (obj instanceof CustomFunction) {
                                            item2 = new CellLink(book.getBookId(), sheet.getId(), row + r - topNode[3], col + c - topNode[4]);
                                        }
                                        if (item2 != null) {
                                            if (result != null && result.length != 0) {
                                                Object[] temp = new Object[result.length + 1];
                                                System.arraycopy(result, 0, temp, 0, result.length);
                                                temp[result.length] = item2;
                                                result = temp;
                                            } else {
                                                result = new Object[1];
                                                result[0] = item2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return result;
            }
            return null;
        }
        return null;
    }

    /**
     * @param simpleForPG     true时，得到公式
     * @param d30Format       为0时显示为空
     * @param d30SpecialStyle 是否需要特殊处理的表格格式
     */
    public static StringBuffer formatCellValue(Object obj, boolean simpleForPG, int row, int col, Sheet sheet0,
                                                  Workbook book, boolean d30Format, boolean d30SpecialStyle) {
        if (buffer == null) {
            buffer = new StringBuffer();
        } else {
            buffer.setLength(0);
        }

        if (simpleForPG && !d30SpecialStyle && obj instanceof Formula) {
            // 要求获得公式
            buffer.append(FormulaWriter.formulaText((Formula) obj, (app.model.sheet.SheetModel) sheet0, row, col));
        } else {
            if (obj instanceof Formula) {
                obj = ((Formula) obj).getResult();
                if (obj instanceof Boolean) {
                    obj = String.valueOf(obj).toUpperCase();
                }
            }
            // 为0显示空格的处理相当于为空
            if (d30Format && ("0".equals(obj) || obj instanceof Number && ((Number) obj).doubleValue() == 0)) {
                obj = "";
            }
            if (obj instanceof ErrorValue) {
                obj = ((ErrorValue) obj).getText(book.getFormulaContext());
            } else if (obj instanceof ImageValue) {
                obj = ((ImageValue) obj).getText();
            } else if (obj instanceof CustomFunction || obj instanceof ObjectValue) {// 自定义函数或对象复制时显示为空
                obj = "";
            }
            if (sheet0 != null && obj != null) {
                obj = formatNumber(sheet0, obj, row, col);
            }
            if (obj != null) {
                buffer.append(obj);
            }
        }

        if (buffer.indexOf("\n") != -1 || buffer.indexOf("\r") != -1) {
            buffer.insert(0, '"');
            buffer.append('"');
        }
        return buffer;
    }

    public static StringBuffer formatValue(Object obj, CellStyle style) {
        StringBuffer buff = new StringBuffer();
        if (obj instanceof Formula) {
            obj = ((Formula) obj).getResult();
            if (obj != null && !(obj instanceof Number)) {
                if (obj instanceof ErrorValue) {
                    obj = "";
                } else {
                    obj = obj.toString();
                }
            }
        }
        if (obj instanceof String) {
            buff.append((String) obj);
        } else if (obj instanceof Number) {
            String format = null;
            if (style != null) {
                format = style.formatPattern;
                if (style.formatCategory == 1 && "".equals(format)) {
                    format = "0_ ";
                }
            }
            if (format == null) {
                format = "General";
            }
            double value = ((Number) obj).doubleValue();
            buff.append(new NumberFormatter().format(value, format));
        } else if (obj instanceof FormulaCell) {
            buff.append(ValueUtil.formulaText((FormulaCell) obj));
        } else if (obj instanceof TextValue) {
            buff.append(((TextValue) obj).getText());
        }
        return buff;
    }

    /**
     * 数字内容的显示
     */
    private static Object formatNumber(Sheet sheet, Object obj, int row, int col) {
        if (obj instanceof Number) {
            boolean isValueInCyrillic = false;
            CellStyle fmt = null;
            if (sheet != null && sheet.getBinder() != null) {
                isValueInCyrillic = sheet.getBinder().getControl().getSettings().isCyrillicValues(sheet.getBinder());
                fmt = sheet.getCellStyle(row, col);
            }
            int category = 0;
            String pattern = "General";
            if (fmt != null) {
                category = fmt.formatCategory;
                pattern = fmt.formatPattern;
                if (pattern == null) {
                    category = 0;
                    pattern = "General";
                }
            }
            obj = NumberDisplay.format(sheet, ((Number) obj).doubleValue(), category, pattern, isValueInCyrillic, fmt);
        } else if (obj instanceof TextElement) {
            obj = ValueUtil.elementText((TextElement) obj);
        } else if (obj instanceof LinkSource) {
            obj = "";
        }
        return obj;
    }

    /**
     * 剪贴板预览文字，最多60个字符
     */
    protected static String getPreviewText(ClipItem clipItem) {
        try {
            if (clipItem.getAssistant() != null && clipItem.getAssistant() instanceof RangeClip) {
                RangeClip simple = (RangeClip) clipItem.getAssistant();
                int rows = ((CellBlock) simple).rowCount;
                int cols = ((CellBlock) simple).colCount;
                if (rows > 0 && cols > 0) {
                    StringBuffer sb = new StringBuffer();
                    Sheet sheet = simple.getSheet();
                    Workbook book = simple.getWorkbook();
                    if (simple.isDirectText()) {
                        int rows0 = simple.getTextRows();
                        int cols0 = simple.getTextCols();
                        int startRow = simple.getTextStartRow();
                        int startCol = simple.getTextStartCol();
                        for (int i = 0; i < rows0; i++) {
                            for (int j = 0; j < cols0; j++) {
                                CellEntry cell = simple.getCell(clipItem.getDataBinder(), i, j);
                                if (cell != null && cell.getValue() != null) {
                                    if (!cell.getValue().toString().toUpperCase().equals("FALSE")
                                            && !cell.getValue().toString().toUpperCase().equals("TRUE")) {
                                        StringBuffer per = formatCellValue(cell.getValue(), false, startRow + i, startCol + j,
                                                sheet, book, false, false);
                                        for (int k = per.length() - 1; k >= 0; k--) {
                                            if (per.charAt(k) == '\n') {
                                                per.setCharAt(k, '\r');
                                            }
                                        }
                                        sb.append(per);
                                    } else {
                                        sb.append(cell.getValue().toString().toUpperCase());
                                    }
                                    if (j != cols0 - 1) {
                                        sb.append('\t');
                                    }
                                }
                                if (sb.length() >= 60) {
                                    return sb.substring(0, 60);
                                }
                            }
                            if (i != rows0 - 1) {
                                sb.append('\n');
                            }
                        }
                        return new String(sb);
                    }
                    boolean d30Format = book == null ? false : book.getFormatVersion() == 1;
                    boolean simpleForPG = sheet == null ? false : sheet.isFormulaView();
                    if (simple.isRangeCopy()) {
                        // 按范围的处理方式
                        CellRange[] ranges = simple.getRanges();
                        int rCount = ranges.length;
                        for (int i = 0; i < rCount; i++) {
                            CellRange range = ranges[i];
                            int offRow = range.getStartRow();
                            int offCol = range.getStartCol();
                            int toRow = range.getEndRow();
                            int toCol = range.getEndCol();
                            for (int x = offRow; x <= toRow; x++) {
                                for (int jj = offCol; jj <= toCol; jj++) {
                                    CellEntry cell = (CellEntry) sheet.getCell(x, jj);
                                    if (cell != null && cell.getValue() != null) {
                                        Object srcObj = cell.getValue();
                                        if (srcObj instanceof Boolean) {
                                            sb.append(srcObj.toString().toUpperCase());
                                        } else if (!(srcObj instanceof String)) {
                                            StringBuffer per = formatCellValue(srcObj, simpleForPG, x, jj, sheet, book, d30Format,
                                                    book.getCellKind(sheet, x, jj, 1, 1) == 2);
                                            for (int k = per.length() - 1; k >= 0; k--) {
                                                if (per.charAt(k) == '\n') {
                                                    per.setCharAt(k, '\r');
                                                }
                                            }
                                            sb.append(per);
                                        } else {
                                            sb.append(srcObj);
                                        }
                                    }
                                    if (jj != toCol) {
                                        sb.append('\t');
                                    }
                                    if (sb.length() >= 60) {
                                        return sb.substring(0, 60);
                                    }
                                }
                                if (x != toRow) {
                                    sb.append('\n');
                                }
                            }
                        }
                        return new String(sb);
                    }
                    int[][][] roots = clipItem.getRoots();
                    for (int i = 0; i < roots.length; i++) {
                        int[][] item = roots[i];
                        for (int j = 0; j < item.length; j++) {
                            int[] topNode = item[j];
                            if (topNode[1] == 983040) {
                                for (int r = topNode[3]; r <= topNode[5]; r++) {
                                    for (int c = topNode[4]; c <= topNode[6]; c++) {
                                        if (clipItem.getSourceObjectType() != -1) {
                                            CellEntry cell = clipItem.getDataBinder().getCell(topNode[2], r, c);
                                            if (cell != null && cell.getValue() != null) {
                                                if (!cell.getValue().toString().toUpperCase().equals("FALSE")
                                                        && !cell.getValue().toString().toUpperCase().equals("TRUE")) {
                                                    sb.append(formatCellValue(cell.getValue(), simpleForPG, r, c, sheet, book, d30Format,
                                                            book.getCellKind(sheet, r, c, 1, 1) == 2));
                                                } else {
                                                    sb.append(cell.getValue().toString().toUpperCase());
                                                }
                                            }
                                            if (c != topNode[6]) {
                                                sb.append('\t');
                                            }
                                            if (sb.length() >= 60) {
                                                return sb.substring(0, 60);
                                            }
                                        }
                                    }
                                    if (r != topNode[5]) {
                                        sb.append('\n');
                                    }
                                }
                            }
                        }
                    }
                    return new String(sb);
                }
                return "";
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static SheetPane createSheetPane(DataBinder doors, ClipItem clipItem, float zoom) {
        RangeClip simple = (RangeClip) clipItem.getAssistant();
        int rows = simple.getRowCount();
        int cols = simple.getColCount();
        int row = ((CellBlock) simple).startRow;
        int col = ((CellBlock) simple).startCol;

        SheetPane sheetRenderer = new SheetRenderer(doors, rows, cols, zoom);
        Vector pasteCells = new Vector<>();
        pasteCells.add(new CellRange(row, col, row, col));

        Sheet sheet = sheetRenderer.getSheet();
        sheetRenderer.setOrigin(row, col);
        sheetRenderer.setBinder(doors);
        if (clipItem.getSourceObjectType() == 0 && !((RangeClip) clipItem.getAssistant()).isRangeCopy()) {
            Sheet sourceSheet = (Sheet) clipItem.getDataBinder().getCellStore(clipItem.getRoots()[0][0][2]);
            sheet.importLayout(sourceSheet.exportLayout(simple.getLayoutKey()));
            // 复制行高
            for (int i = 0; i < rows; i++) {
                sheet.setRowHeight(i + row, sourceSheet.getRowHeight(i + row), true);
            }
            // 复制列宽
            for (int i = 0; i < cols; i++) {
                sheet.setColumnWidth(i + col, sourceSheet.getColumnWidth(i + col), true);
            }
        }
        PasteHandler.pasteClip(sheet.getWorkbook(), (app.model.sheet.SheetModel) sheet, new int[]{sheet.getIndex()}, pasteCells, clipItem, (byte) -1, null);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // 粘贴后根据单元格样式计算单元格高度
                sheet.updateCellHeight(i + row, j + col, sheet.getCellEntry(i + row, j + col), 1);
            }
        }
        return sheetRenderer;
    }

    public static SheetPane createDefaultSheetPane(DataBinder doors, ClipItem clipItem) {
        return createSheetPane(doors, clipItem, 1.0F);
    }

    /*
     * 获取源文档中原来的Objects，同时在目标中新建Objects
     *
     * @return 二维数组，分别为原来的Objects和转移到新文档的Objects
     */
    protected static ISolidObject[][] copySolidObjects(ClipItem clipItem, CellStore cellsToPasted, emo.doors.undo.ChangeList dc) {
        ClipAssistant assistant = clipItem.getAssistant();
        Object pending = null;
        int[][][] roots = clipItem.getRoots();
        if (roots == null) {
            return null;
        }
        SheetView sheetView = cellsToPasted.getBinder().getControl().getActiveView();
        ObjectSelection selection = null;
        if (sheetView != null) {
            selection = sheetView.getObjectSelection();
        }
        int[][] topNodes = roots[0];
        int len = topNodes.length;
        if (clipItem.getSourceObjectType() == -1) {
            return null;
        }
        DataBinder doors = clipItem.getDataBinder();
        for (int idx = 0; idx < len; idx++) {
            int[] home = topNodes[idx];
            if (home != null) {
                int st = home[2];
                int snapshot = home[3];
                int docRef = home[4];
                CellStore dataCells = doors.getCellStore(st);
                if (snapshot == 49 && ((ISolidObject) dataCells.getObject(snapshot, docRef)).getObjectType() == 12) {
                    MessageBox.show("w10087");
                    return null;
                }
            }
        }
        ISolidObject[] newCreateObj = new ISolidObject[len];
        ISolidObject[] oldObj = new ISolidObject[len];
        int j = 0;
        int k = 0;
        for (int idx = 0; idx < len; idx++) {
            int[] home = topNodes[idx];
            if (home != null) {
                int st = home[2];
                int snapshot = home[3];
                int docRef = home[4];
                CellStore dataCells = doors.getCellStore(st);
                if (snapshot == 49) {
                    oldObj[k++] = (ISolidObject) dataCells.getObject(snapshot, docRef);
                    if (oldObj[k - 1].getObjectType() == 13 && oldObj[k - 1].getDataByPointer() == null) {
                        MessageBox.show("w10087");
                        return null;
                    }
                    StyleAttributes cellStyleAttributes = (StyleAttributes) dataCells.getObject(36, (Integer) assistant.getValue(22));
                    if (oldObj[k - 1].isComposite()) {
                        ISolidObject[] groupObject = oldObj[k - 1].getObjects();
                        for (ISolidObject group : groupObject) {
                            ShapeStyler.applyStyle(group, cellStyleAttributes);
                        }
                    } else {
                        ShapeStyler.applyStyle(oldObj[k - 1], cellStyleAttributes);
                    }
                    ISolidObject newObj;
                    int cell;
                    if (oldObj[k - 1].getObjectType() != 3 && oldObj[k - 1].getObjectType() != 14
                            && oldObj[k - 1].getObjectType() != 9 || !clipItem.isFromSystem()) {
                        if (oldObj[k - 1] instanceof EmbeddedObject && clipItem.isFromSystem()) {
                            newObj = PasteHandler.cloneChartObjects(sheetView, cellsToPasted, dataCells,
                                    clipItem.getBinderFileName(), (app.object.group.ObjectGroup) oldObj[k - 1]);
                            cell = cellsToPasted.addObject(49, newObj);
                        } else {
                            cell = CellCopier.copy(dataCells, snapshot, docRef, cellsToPasted, 49, -1, 536870912);
                            newObj = (ISolidObject) cellsToPasted.getObject(49, cell);
                        }
                    } else {
                        // 从系统剪贴板粘贴图表对象
                        newObj = PasteHandler.copyChartObject(sheetView, cellsToPasted, clipItem.getBinderFileName(), oldObj[k - 1]);
                        cell = cellsToPasted.addObject(49, newObj);
                    }
                    newObj.setColumnNumber(cell);
                    newObj.setApplicationType(0);
                    SolidContentInterface content = newObj.getDataByPointer();
                    if (content != null && content instanceof ISolidContentEvent) {
                        ((ISolidContentEvent) content).addStateChangeListener(selection);
                    }
                    if (content != null && content instanceof TextContainer) {
                        AppContext.of(dataCells.getBinder().getControl()).beginEdit(2);
                        ClipAssistant newAssist = (ClipAssistant) assistant.getValueAt(25, idx);
                        newObj.setPlaceHolderType(0);
                        TextContainer gcon = (TextContainer) content;
                        gcon.setMode(12);
                        gcon.setState((byte) -1);
                        TextEditor document = gcon.getEditor();
                        FormulaCell shapeCell = gcon.getFormula();
                        shapeCell.setCellStore(cellsToPasted);
                        TextDocument doc = document.getDocument();
                        AttrUtils.normalizeAttrs(doc);
                        AttrUtils.normalizeParagraphs(doc);
                        newObj.setTextAttLib(AttrLibUtil.mergeTextAttrs(newObj.getShareAttLib(), newObj.getTextAttRow(),
                                newObj.getTextAttLib(), true));
                        EditSupport.getInstance().setCurrentObject(newObj);
                        doc.pasteInto(newAssist, shapeCell);
                        EditSupport.getInstance().setCurrentObject(null);
                        if (newObj.isPGFreeTable() || newObj.getObjectType() == 1) {
                            EditSupport.attachTable(newObj, selection);
                        }
                        dc.add(AppContext.of(document.getOwner()).endEdit(2));
                    } else if (newObj instanceof ShapeGroup) {
                        // 组合对象逐个处理其中的文本
                        ISolidObject[] tmpObj = ((ShapeGroup) newObj).getObjects();
                        ClipAssistant[] gAssistant = (ClipAssistant[]) assistant.getValueAt(27, idx);
                        for (int j2 = 0; j2 < tmpObj.length; j2++) {
                            if (tmpObj[j2] != null) {
                                SolidContentInterface subContent = tmpObj[j2].getDataByPointer();
                                if (subContent != null && subContent instanceof TextContainer) {
                                    AppContext.of(dataCells.getBinder().getControl()).beginEdit(2);
                                    ClipAssistant newAssist = gAssistant[j2];
                                    TextContainer gcon = (TextContainer) subContent;
                                    gcon.setMode(12);
                                    gcon.setState((byte) -1);
                                    TextEditor document = gcon.getEditor();
                                    FormulaCell shapeCell = gcon.getFormula();
                                    shapeCell.setCellStore(cellsToPasted);
                                    TextDocument doc = document.getDocument();
                                    AttrUtils.normalizeAttrs(doc);
                                    AttrUtils.normalizeParagraphs(doc);
                                    tmpObj[j2].setTextAttLib(AttrLibUtil.mergeTextAttrs(tmpObj[j2].getShareAttLib(),
                                            tmpObj[j2].getTextAttRow(), tmpObj[j2].getTextAttLib(), true));
                                    EditSupport.getInstance().setCurrentObject(tmpObj[j2]);
                                    doc.pasteInto(newAssist, shapeCell);
                                    EditSupport.getInstance().setCurrentObject(null);
                                    if (tmpObj[j2].isPGFreeTable() || tmpObj[j2].getObjectType() == 1) {
                                        EditSupport.attachTable(tmpObj[j2], selection);
                                    }
                                    dc.add(AppContext.of(document.getOwner()).endEdit(2));
                                }
                            }
                        }
                    }
                    newCreateObj[j++] = newObj;
                    newObj.setColumnNumber(cell);
                    newObj.setTextSize(null);
                }
            }
        }
        // 使为空的值移动到数组的尾部
        ShapeUtils.compact(oldObj, newCreateObj);
        if (j == 0) {
            return null;
        }
        ISolidObject[] finalObj = new ISolidObject[j];
        System.arraycopy(newCreateObj, 0, finalObj, 0, j);
        return new ISolidObject[][]{oldObj, finalObj};
    }

    protected static ClipItem getNestedClipItem(ClipItem clipItem) {
        return (ClipItem) ((app.model.assist.AssistantInterface) clipItem.getAssistant()).getValueAt(23, 0);
    }

    public static void setPendingText(String text) {
        SheetClipUtils.pendingText = text;
    }

    public static String getPendingText() {
        return pendingText;
    }

    public static TextElement getFirstObjectOfFormula(FormulaCell formulaCell) {
        return formulaCell.getContent().getElement(formulaCell.getOffset(), 1);
    }

    public static TextElement[] resolveCopiedRefs(TextDocument doc, TextElement[] objs) {
        AttrLibrary attrLib = doc.getAttrLibrary();
        ContentStore cursor = doc.getContentStore();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof AttrElement) {
                AttrElement attrs = (AttrElement) objs[i];
                int attrIndex = attrs.getRecordIndex();
                if (AttrArrays.getValue(attrLib.getAttrs(268435469, attrIndex), -311) == -48) {
                    attrs.setAttrIndex(attrLib.removeAttr(268435469, attrLib.removeAttr(268435469, attrIndex, -48), -311), doc);
                    cursor.markChanged();
                }
            }
        }
        return objs;
    }

    /**
     * 将剪贴板中的区域元素转换成CellState对象的数组
     */
    private static CellState[][] buildCellsFromItem(Sheet sheet, ClipItem clipItem, Element2 root) {
        int startRow = root.getStartRow();
        int startCol = root.getStartCol();
        int endRow = root.getEndRow();
        int endCol = root.getEndCol();
        int sheetIndex = root.getSheetIndex();
        if (clipItem.getSourceObjectType() == -1) {
            return null;
        }
        Sheet beginSheet = clipItem.getDataBinder().getSheetAt(sheetIndex);
        Vector data = beginSheet.getDataRanges();
        CellStore begin = beginSheet.getContentStore();
        CellStore attrCells = null;
        // 表格样式属性表
        if (begin.getId() >= 165537 && begin.getId() < 199999) {
            int attrsRec = begin.getHeader().getAttrStoreId();
            attrCells = begin.getBinder().getCellStore(attrsRec);
        }
        TextDocument doc = EditSupport.getEditorFactory().createEditor(sheet, 7).getDocument();
        CellState[][] states = new CellState[root.getRowCount()][root.getColumnCount() - 1];
        app.format.FormatInfo defaultStyle = PasteHandler.getCellFormat((app.model.sheet.SheetModel) beginSheet);
        int tableStyleIndex = beginSheet.getTableStyleId();
        if (tableStyleIndex != -1) {
            // 表格样式ID映射
            tableStyleIndex = AttrLibrary.mapIndex(clipItem.getDataBinder().getAttrLibrary(), sheet.getBinder().getAttrLibrary(),
                    268435484, tableStyleIndex, 0);
        }
        CellStyle tableStyle = sheet.getWorkbook().getStyleTable().getStyle(tableStyleIndex);
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startCol; j < endCol; j++) {
                CellState state = new CellState();
                states[i - startRow][j - startCol] = state;
                Object obj = PasteHandler.getCellObject((app.model.sheet.SheetModel) beginSheet, i, j);
                boolean isTopLine = i == startRow;
                boolean isBottomLine = i == endRow;
                boolean isLeftLine = j == startCol;
                boolean isRightLine = j == endCol - 1;
                int index = beginSheet.getStyleId(i, j);
                if (index != -1) {
                    // 单元格样式ID映射
                    index = AttrLibrary.mapIndex(clipItem.getDataBinder().getAttrLibrary(), sheet.getBinder().getAttrLibrary(),
                            268435484, index, 0);
                }
                CellStyle parStyle = sheet.getWorkbook().getStyleTable().getStyle(index);
                CellStyle newStyle = parStyle != null ? (CellStyle) parStyle.clone() : null;
                if (tableStyle != null) {
                    CellStyle clone = (CellStyle) tableStyle.clone();
                    if (newStyle != null) {
                        clone.overlay(newStyle);
                    }
                    newStyle = clone;
                }
                // 与默认表格格式融合后，新的格式
                CellStyle mergedStyle = mergeStyle(newStyle, defaultStyle, isTopLine, isBottomLine, isLeftLine, isRightLine);
                state.setFormat(mergedStyle);
                // 是否是合并单元格，提取合并信息
                if (mergedStyle != null && mergedStyle.merged) {
                    int[] span = getMergeSpan(data, i, j);
                    if (span[0] != 1 || span[1] != 1) {
                        state.setCount(span[0]);
                        state.setWidth(span[1]);
                    }
                }
                Hyperlink mark = null;
                int isMarkSetted = 0;
                if (obj instanceof FormulaCell) {
                    FormulaCell f = (FormulaCell) obj;
                    int start = f.getStartParagraph(null);
                    int end = f.getEndParagraph(null);
                    TextElement[][] cFontCont = new TextElement[f.getParagraphCount()][f.getMaxElements() - 1];
                    // 获取第一个元素的偏移
                    long offsetBox = getFirstOffset(f);
                    for (int index1 = start; index1 < end; index1++) {
                        int relativeRow = index1 - start;
                        int height = cFontCont[relativeRow].length;
                        int z = 0;
                        for (int relativeCol = 0; relativeCol < height; relativeCol++) {
                            TextElement fc = FormulaFactory.getElement(begin, index1, relativeCol);
                            if (fc instanceof TextRun) {
                                TextRun run = (TextRun) fc;
                                if (run.getText().charAt(0) != '\u0007') {
                                    Hyperlink markTmp = cloneHyperlink(run, attrCells, sheet);
                                    // 处理超连接
                                    if (markTmp != null) {
                                        if (isMarkSetted != 0) {
                                            mark = null;
                                        } else {
                                            mark = markTmp;
                                            isMarkSetted = 1;
                                        }
                                    }
                                }
                                if (run.getText().charAt(0) != '\b' && run.getText().charAt(0) != '\u0007'
                                        && run.getText().charAt(0) != '\u0001') {
                                    if (!isRevisionInParagraph(run)) {
                                        cFontCont[relativeRow][z++] = (TextRun) run.copyTo(begin, -1, sheet, -1, 0, SheetClipUtils.attrCodes);
                                    }
                                } else {
                                    short[] par = new short[0];
                                    char[] chars = new char[1];
                                    chars[0] = '\n';
                                    cFontCont[relativeRow][z++] = new TextRun(sheet.getBinder().getAttrLibrary().add(par, 268435470), chars, null, doc);
                                }
                            } else if (fc instanceof AttrElement) {
                                AttrElement attr = (AttrElement) fc;
                                long offset = attr.getPosition() - offsetBox;
                                cFontCont[relativeRow][z++] = ContentBuilder.createPlaceholder(doc, null, offset, offset + 1L);
                                Object copyObj = findTemplateCell(clipItem.getDataBinder(), attrCells, attr);
                                if (copyObj != null) {
                                    char[] ret = collectRegionText((Element2) copyObj, clipItem.getDataBinder()).toCharArray();
                                    // 替换回车为空格
                                    int tmpLen = ret.length;
                                    for (int m = 0; m < tmpLen; m++) {
                                        if (ret[m] == '\r') {
                                            ret[m] = ' ';
                                        }
                                    }
                                    if (tmpLen > 0) {
                                        short[] par = new short[0];
                                        cFontCont[relativeRow][z++] = new TextRun(sheet.getBinder().getAttrLibrary().add(par, 268435470), ret, null, doc);
                                    }
                                    short[] par = new short[0];
                                    if (z < height - 1) {
                                        cFontCont[relativeRow][z++] = new TextRun(sheet.getBinder().getAttrLibrary().add(par, 268435470),
                                                new char[]{'\n'}, null, doc);
                                    }
                                    relativeCol = height;
                                }
                            }
                        }
                    }
                    FormulaCell cell = ContentBuilder.build(7, doc, doc.getCellStore(), cFontCont);
                    LayoutUtil.layout(doc, cell, doc.getParagraphStart(cell.getEndPosition(doc)));
                    if (ValueUtil.formulaText(cell) != null) {
                        state.setValue(cell);
                    }
                    // 处理超连接格式
                    state.setStyle((app.ss.util.mark.LineBreakMark) mark);
                }
            }
        }
        restoreFillPatterns(states, sheet.getBinder().getAttrLibrary());
        return states;
    }

    /**
     * 收集区域元素中各单元格的文字
     */
    private static String collectRegionText(Element2 root, DataBinder doors) {
        String text = "";
        int startRow = root.getStartRow();
        int endRow = root.getEndRow();
        int startCol = root.getStartCol();
        int endCol = root.getEndCol();
        Sheet sheet = (Sheet) doors.getCellStore(root.getSheetIndex());
        CellStore contents = sheet.getContentStore();
        CellStore attrCells = doors.getCellStore(contents.getHeader().getAttrStoreId());
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startCol; j <= endCol; j++) {
                Object obj = PasteHandler.getCellObject((app.model.sheet.SheetModel) sheet, i, j);
                if (obj != null && obj instanceof FormulaCell) {
                    FormulaCell f = (FormulaCell) obj;
                    int start = f.getStartParagraph(null);
                    int end = f.getEndParagraph(null);
                    for (; start < end; start++) {
                        Element2 sub = (Element2) attrCells.getObject(89,
                                AttrArrays.getValue(((AttrElement) FormulaFactory.getObject(contents, start, 0)).getAttrs(), 16048));
                        if (sub == null) {
                            int count = FormulaFactory.getElementCount(contents, start);
                            for (int k = 0; k < count; k++) {
                                Object element = FormulaFactory.getObject(contents, start, k + 1);
                                if (element instanceof TextRun) {
                                    text = text.concat(((TextRun) element).getText());
                                }
                            }
                        } else {
                            text = text.concat(collectRegionText(sub, doors));
                        }
                    }
                }
            }
        }
        return text;
    }

    private static long getFirstOffset(FormulaCell f) {
        return f.getContent().getParagraphElement(f.getStartParagraph(null), 0).getPosition();
    }

    /**
     * 将合并单元格公式的内容填入CellState，带区域元素的拆分为多段
     */
    protected static void fillCellState(Sheet sheet, ClipItem clipItem, Sheet sourceSheet, FormulaCell root, CellState state) {
        CellStore begin = sourceSheet.getContentStore();
        TextDocument doc = EditSupport.getEditorFactory().createEditor(sheet, 7).getDocument();
        Vector states = null;
        boolean haveAttaches = hasAttachedRegions(root, doc, begin);
        if (haveAttaches) {
            states = new Vector<>();
        }
        int start = root.getStartParagraph(doc);
        int end = root.getEndParagraph(doc);
        int w = root.getMaxElements() - 1;
        CellStore attrCells = null;
        if (begin.getId() >= 165537 && begin.getId() < 199999) {
            int attrsRec = begin.getHeader().getAttrStoreId();
            attrCells = begin.getBinder().getCellStore(attrsRec);
        }
        IntList ints = new IntList();
        ints.add(start);
        for (int i = start; i < end; i++) {
            TextElement fc = FormulaFactory.getElement(begin, i, 0);
            if (fc instanceof AttrElement) {
                AttrElement attr = (AttrElement) fc;
                if (findTemplateCell(clipItem.getDataBinder(), attrCells, attr) != null) {
                    if (i != start) {
                        ints.add(i);
                    }
                    ints.add(i + 1);
                }
            }
        }
        ints.add(end);
        FormulaCell cell = null;
        int time = ints.size() - 1;
        // 处理合并格子的超连接
        Hyperlink mark = null;
        int isMarkSetted = 0;
        for (int inx = 0; inx < time; inx++) {
            int nStart = ints.get(inx);
            int nEnd = ints.get(inx + 1);
            TextElement[][] cFontCont = new TextElement[nEnd - nStart][w];
            long offsetBox = ((AttrElement) FormulaFactory.getElement(begin, nStart, 0)).getPosition();
            for (int index = nStart; index < nEnd; index++) {
                int relativeRow = index - nStart;
                int height = cFontCont[relativeRow].length;
                int z = 0;
                for (int relativeCol = 0; relativeCol < height; relativeCol++) {
                    TextElement subFc = FormulaFactory.getElement(begin, index, relativeCol);
                    if (subFc instanceof TextRun) {
                        TextRun run = (TextRun) subFc;
                        if (run.getText().charAt(0) != '\u0007') {
                            Hyperlink markTmp = cloneHyperlink(run, attrCells, sheet);
                            if (markTmp != null) {
                                if (isMarkSetted != 0) {
                                    mark = null;
                                } else {
                                    mark = markTmp;
                                    isMarkSetted = 1;
                                }
                            }
                        }
                        if (run.getText().charAt(0) != '\b' && run.getText().charAt(0) != '\u0007'
                                && run.getText().charAt(0) != '\u0001') {
                            if (!isRevisionInParagraph(run)) {
                                cFontCont[relativeRow][z++] = (TextRun) run.copyTo(begin, -1, sheet, -1, 0, SheetClipUtils.attrCodes);
                            }
                        } else {
                            short[] par = new short[0];
                            char[] chars = new char[1];
                            chars[0] = '\n';
                            cFontCont[relativeRow][z++] = new TextRun(sheet.getBinder().getAttrLibrary().add(par, 268435470), chars, null, doc);
                        }
                    } else if (subFc instanceof AttrElement) {
                        AttrElement attr = (AttrElement) subFc;
                        Object attrAnch = findTemplateCell(clipItem.getDataBinder(), attrCells, attr);
                        if (attrAnch != null) {
                            // 带有区域元素的公式处理
                            states.add(buildCellsFromItem(sheet, clipItem, (Element2) attrAnch));
                            relativeCol = height;
                        } else {
                            long offset = attr.getPosition() - offsetBox;
                            cFontCont[relativeRow][z++] = ContentBuilder.createPlaceholder(doc, null, offset, offset + 1L);
                        }
                    }
                }
            }
            cell = ContentBuilder.build(7, doc, doc.getCellStore(), cFontCont);
            try {
                LayoutUtil.layout(doc, cell, cell.getEndPosition(doc));
            } catch (Exception e) {
                continue;
            }
            if (ValueUtil.formulaText(cell) != null && states != null) {
                states.add(cell);
            }
        }
        ints.clear();
        Object cont = null;
        if (haveAttaches) {
            state.setValue(states);
        } else if (ValueUtil.formulaText(cell) != null) {
            state.setValue(cell);
        }
        // 处理超连接格式
        state.setStyle((app.ss.util.mark.LineBreakMark) mark);
    }

    private static boolean hasAttachedRegions(FormulaCell cell, TextDocument doc, CellStore destCells) {
        int start = cell.getStartParagraph(doc);
        int end = cell.getEndParagraph(doc);
        TextElement[][] cFontCont = new TextElement[cell.getParagraphCount()][cell.getMaxElements() - 1];
        for (int i = start; i < end; i++) {
            int length = cFontCont[i - start].length;
            for (int relativeCol = 0; relativeCol < length; relativeCol++) {
                TextElement subFc = FormulaFactory.getElement(destCells, i, relativeCol);
                if (subFc instanceof AttrElement) {
                    AttrElement attr = (AttrElement) subFc;
                    if (destCells.getId() >= 165537 && destCells.getId() < 199999) {
                        int attrsRec = destCells.getHeader().getAttrStoreId();
                        CellStore attrCells = destCells.getBinder().getCellStore(attrsRec);
                        if (findTemplateCell(destCells.getBinder(), attrCells, attr) != null) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 计算剪贴板的尺寸，返回数组{totalRows, totalCols}
     */
    protected static int[] computeGridSize(CellState[][] states) {
        int totalRows = 0;
        int totalCols = 0;
        int height = states.length;
        int width = states[0].length;
        int[] heights = new int[height];
        int[] widths = new int[width];
        for (int i = 0; i < height; i++) {
            int h = 1;
            for (int j = 0; j < width; j++) {
                h = Math.max(h, states[i][j].getCount());
            }
            heights[i] = h;
            totalRows += h;
        }
        for (int i = 0; i < width; i++) {
            int w = 1;
            for (int j = 0; j < height; j++) {
                w = Math.max(w, states[j][i].getWidth());
            }
            widths[i] = w;
            totalCols += w;
        }
        return new int[]{totalRows, totalCols};
    }

    /**
     * 按行列顺序从states中获取内容，并设置到指定位置。
     * 返回数组{endRow, endCol}即states在sheet上粘贴后的行列边界。
     */
    protected static int[] applyGridLayout(Sheet sheet, int offRow, int offCol, CellState[][] states, CompoundEdit dc) {
        int totalRows = offRow;
        int totalCols = offCol;
        int height = states.length;
        int width = states[0].length;
        int[] heights = new int[height];
        int[] widths = new int[width];
        for (int i = 0; i < height; i++) {
            int h = 1;
            for (int j = 0; j < width; j++) {
                h = Math.max(h, states[i][j].getCount());
            }
            heights[i] = h;
            totalRows += h;
        }
        for (int i = 0; i < width; i++) {
            int w = 1;
            for (int j = 0; j < height; j++) {
                w = Math.max(w, states[j][i].getWidth());
            }
            widths[i] = w;
            totalCols += w;
        }
        // 清除原有区域内的单元格内容
        for (int i = offRow; i < totalRows; i++) {
            for (int j = offCol; j < totalCols; j++) {
                sheet.clearCell(i, j, null);
            }
        }
        int unusedRow = 0;
        int unusedCol = 0;
        int currentRow = offRow;
        int currentCol = offCol;
        int i = 0;
        label: while (i < height) {
            int j = 0;
            while (true) {
                if (j < width) {
                    int h = heights[i];
                    int w = widths[j];
                    CellState state = states[i][j];
                    Object o = state.getValue();
                    CellStyle style = state.getFormat();
                    Hyperlink mark = state.getStyle();
                    if (style != null && style.merged) {
                        if (state.getCount() == 0) {
                            // 被合并掉的格子设置边框样式
                            dc.add(CellFormatter.format(sheet.getWorkbook(), sheet, currentRow, currentCol, currentRow, currentCol, style, 1029));
                            currentCol += widths[j];
                            j++;
                            continue;
                        }
                        for (int k = i + 1; k < i + state.getCount(); k++) {
                            h += heights[k];
                        }
                        for (int k = j + 1; k < j + state.getWidth(); k++) {
                            w += widths[k];
                        }
                    }
                    int endCol = currentCol + w - 1;
                    int endRow = currentRow + h - 1;
                    if (endRow > 1048575) {
                        endRow = 1048575;
                    }
                    if (endCol > 16383) {
                        endCol = 16383;
                    }
                    if (o == null && (h != 1 || w != 1)) {
                        dc.add(sheet.mergeCells(currentRow, currentCol, endRow, endCol, false, false, 5));
                    }
                    if (o instanceof FormulaCell) {
                        if (h != 1 || w != 1) {
                            dc.add(sheet.mergeCells(currentRow, currentCol, endRow, endCol, false, false, 5));
                        }
                        putFormulaCell(sheet, currentRow, currentCol, (FormulaCell) o, mark, dc);
                    } else if (o instanceof Vector) {
                        // 一个单元格中有多个公式的状况
                        int tempWidth = 0;
                        Vector temp = (Vector) o;
                        int size = temp.size();
                        int tempCurrentRow = currentRow;
                        for (int m = 0; m < size; m++) {
                            Object obj = temp.get(m);
                            if (obj instanceof FormulaCell) {
                                if (w != 1) {
                                    dc.add(sheet.mergeCells(tempCurrentRow, currentCol, tempCurrentRow, endCol, false, false, 5));
                                }
                                putFormulaCell(sheet, tempCurrentRow, currentCol, (FormulaCell) obj, null, dc);
                                tempCurrentRow++;
                                tempWidth++;
                            } else if (obj instanceof CellState[][]) {
                                CellState[][] subStates = (CellState[][]) obj;
                                int subRows = subStates.length;
                                int subCols = subStates[0].length;
                                for (int k = 0; k < subRows && tempCurrentRow + k <= 1048575; k++) {
                                    for (int l = 0; l < subCols && currentCol + l <= 16383; l++) {
                                        CellState tempState = subStates[k][l];
                                        CellStyle tempStyle = tempState.getFormat();
                                        Hyperlink tempMark = tempState.getStyle();
                                        sheet.applyStyle(tempCurrentRow + k, currentCol + l, tempStyle, 1024);
                                        if (tempStyle != null && tempStyle.merged) {
                                            if (tempState.getCount() == 0) {
                                                dc.add(CellFormatter.format(sheet.getWorkbook(), sheet, tempCurrentRow + k, currentCol + l, tempCurrentRow + k, currentCol + l, tempStyle, 1029));
                                                continue;
                                            }
                                            dc.add(sheet.mergeCells(tempCurrentRow + k, currentCol + l, tempCurrentRow + k + tempState.getCount() - 1,
                                                    currentCol + l + tempState.getWidth() - 1, false, false, 5));
                                        }
                                        putFormulaCell(sheet, tempCurrentRow + k, currentCol + l, (FormulaCell) tempState.getValue(), tempMark, dc);
                                    }
                                }
                                tempWidth += ((CellState[][]) obj).length;
                                tempCurrentRow += ((CellState[][]) obj).length;
                            }
                        }
                        // 设置剩余部分的合并格子
                        if (tempWidth < h) {
                            dc.add(sheet.mergeCells(tempCurrentRow, currentCol, tempCurrentRow + h - tempWidth - 1, endCol, false, false, 5));
                        }
                    }
                    // 对整个区域进行格式设置
                    dc.add(CellFormatter.format(sheet.getWorkbook(), sheet, currentRow, currentCol, endRow, currentCol + w - 1, style, 1029));
                    currentCol += widths[j];
                    if (endRow <= 1048575 && currentCol <= 16383 && currentCol + w - 1 <= 16383) {
                        j++;
                        continue;
                    }
                }
                currentCol = offCol;
                currentRow += heights[i];
                if (currentRow > 1048575) {
                    // 越界情况
                    break;
                }
                i++;
                continue label;
            }
            break;
        }
        dc.add(((ObjectLayer) sheet.getObjectLayer()).getAnchorUpdater().update());
        return new int[]{totalRows, totalCols};
    }

    /** The same with the changes gathered in a change list: they join it as one compound edit. */
    protected static int[] applyGridLayout(Sheet sheet, int offRow, int offCol, CellState[][] states, emo.doors.undo.ChangeList list) {
        CompoundEdit dc = new CompoundEdit();
        int[] written = applyGridLayout(sheet, offRow, offCol, states, dc);
        dc.end();
        list.add(dc);
        return written;
    }

    private static void putFormulaCell(Sheet sheet, int curRow, int colNum, FormulaCell o, Hyperlink mark, CompoundEdit da) {
        if (o == null) {
            return;
        }
        TextElement userObj = getFirstObjectOfFormula(o);
        AttrLibrary attrList = sheet.getBinder().getAttrLibrary();
        int userOIndex = attrList.add(attrList.getAttrs(268435470, userObj.getAttrIndex()), 268435470);
        int indexRef = sheet.getStyleId(curRow, colNum);
        int style = sheet.getWorkbook().getStyleTable().mergeStyle(indexRef, userOIndex);
        sheet.setStyle(curRow, colNum, sheet.getWorkbook().getStyleTable().getStyle(style), 1025);
        String formulaStr = ValueUtil.formulaText(o);
        int isNumber = 0;
        try {
            Object obj = app.sheet.formula.FormulaEvaluator.evaluateWithPosition(formulaStr, (app.model.sheet.SheetModel) sheet, curRow, colNum);
            if (obj instanceof Number || obj instanceof Formula) {
                isNumber = 1;
            }
        } catch (FormatException e) {
            // 解析错误 按字符串处理
        }
        if (isNumber != 0) {
            Object obj = PasteHandler.parseCellInput(formulaStr, (app.model.sheet.SheetModel) sheet, curRow, colNum);
            if (obj != formulaStr) {
                sheet.applyStyle(curRow, colNum, app.sheet.formula.FormulaEvaluator.getResultCache((app.model.sheet.SheetModel) sheet), 1024);
            }
            if (SheetState.isTracking(sheet.getWorkbook())) {
                RevisionTracker.editCount = 0;
                da.add(new PrintActionCommand(sheet, curRow, colNum, curRow, colNum, 16249));
                RevisionTracker.record((app.model.sheet.SheetModel) sheet, curRow, colNum, 1, 1, obj);
                da.add(new VerticalSliceAction(sheet.getWorkbook(), RevisionTracker.editCount));
                RevisionTracker.editCount = 0;
                if (obj instanceof Formula) {
                    FormulaTracker.track((Formula) obj, sheet, curRow, colNum);
                }
            }
            sheet.setValue(curRow, colNum, obj, 1);
        } else {
            if (SheetState.isTracking(sheet.getWorkbook())) {
                RevisionTracker.editCount = 0;
                da.add(new PrintActionCommand(sheet, curRow, colNum, curRow, colNum, 16249));
                RevisionTracker.record((app.model.sheet.SheetModel) sheet, curRow, colNum, 1, 1, o);
                da.add(new VerticalSliceAction(sheet.getWorkbook(), RevisionTracker.editCount));
                RevisionTracker.editCount = 0;
            }
            sheet.setValue(curRow, colNum, o, 1);
        }
        // 粘贴超连接
        if (mark != null) {
            sheet.setHyperlink(curRow, colNum, mark, 1);
            HyperlinkStyler.applyLinkStyle(sheet, curRow, colNum, curRow, colNum, true, 3073);
        }
    }

    public static CompoundEdit createCopyTarget(TextContainer formulaCon, ClipAssistant assistant,
                                                ISolidObject formula, boolean findProp, SheetView sheetView) {
        return createCopyTargetEx(formulaCon, assistant, formula, findProp, sheetView, false);
    }

    /** The same for the text data of a pasted shape: its text container gets the data's formula cell. */
    public static CompoundEdit createCopyTarget(app.model.media.data.MediaObjectData data, Object assistant,
                                                ISolidObject shape, boolean findProp, Object sheetView) {
        TextContainer con = TextContainer.of(shape);
        if (data != null && data.getFormulaCell() != null) {
            con.setFormula(data.getFormulaCell());
        }
        return createCopyTarget(con, assistant instanceof ClipAssistant ? (ClipAssistant) assistant : null,
                shape, findProp, sheetView instanceof SheetView ? (SheetView) sheetView : null);
    }

    /** The same with the assistant as the paste code holds it; one that is no clip assistant counts as none. */
    public static CompoundEdit createCopyTarget(TextContainer formulaCon, app.model.assist.AssistantInterface assistant,
                                                ISolidObject formula, boolean findProp, SheetView sheetView) {
        return createCopyTarget(formulaCon, assistant instanceof ClipAssistant ? (ClipAssistant) assistant : null,
                formula, findProp, sheetView);
    }

    /**
     * 创建文本对象内容并返回创建命令
     */
    public static CompoundEdit createCopyTargetEx(TextContainer gcon, ClipAssistant simpleLook,
                                                  ISolidObject formula, boolean findProp, SheetView sheetView,
                                                  boolean pasteAsShape) {
        AppContext.of(gcon.getEditor().getOwner()).beginEdit(2);
        formula.setPlaceHolderType(0);
        formula.setApplicationType(pasteAsShape ? 6 : 0);
        gcon.setMode(pasteAsShape ? 26 : 12);
        gcon.setState((byte) -1);
        FormulaCell shapeCell = gcon.getFormula();
        TextDocument doc = gcon.getEditor().getDocument();
        gcon.getEditor().resetCaret();
        if (simpleLook != null) {
            EditSupport.getInstance().setCurrentObject(gcon.getSolidObject());
            doc.pasteInto(simpleLook, shapeCell);
            EditSupport.getInstance().setCurrentObject(null);
        }
        AttrUtils.normalizeAttrs(doc);
        AttrUtils.normalizeParagraphs(doc);
        if (1 != 0) {
            EditSupport.refreshContainer(gcon);
            if (sheetView != null) {
                gcon.relayout();
                EditSupport.attachTable(formula, sheetView.getObjectSelection());
            }
        }
        return AppContext.of(gcon.getEditor().getOwner()).endEdit(2);
    }

    /*
     * 粘贴时合并属性简单查找及其数据
     */
    public static void mergeSimpleQueries(TextElement[] attrs, TextDocument doc, ClipAssistant simpleLook) {
        if (System.identityHashCode(doc) == ((Integer) simpleLook.getValue(52)).intValue()) {
            return;
        }
        if (((Integer) simpleLook.getValue(40)).intValue() == 1) {
            return;
        }
        ArrayList pro = (ArrayList) simpleLook.getValue(35);
        ArrayList proValue = (ArrayList) simpleLook.getValue(36);
        if (pro != null && proValue != null) { // 存数据时此2个属性是一起放的
            DataBinder sourceDoors = (DataBinder) simpleLook.getValue(30);
            DataBinder targetDoors = doc.getCellStore().getBinder();
            AttrLibrary sourceAttrLib = sourceDoors.getAttrLibrary();
            AttrLibrary targetAttrLib = targetDoors.getAttrLibrary();
            ArrayList newId = new ArrayList<>();
            ArrayList horizontalPosition = (ArrayList) simpleLook.getValue(44);
            ArrayList stringData = null;
            ArrayList formatIndexes = null;
            ArrayList preferencesName = null;
            int proValueSize = horizontalPosition != null ? horizontalPosition.size() : 0;
            if (proValueSize > 0) {
                stringData = new ArrayList<>();
                formatIndexes = new ArrayList<>();
                preferencesName = new ArrayList<>();
            }
            int proLen = proValue.size();
            for (int i = 0; i < proLen; i++) {
                int att = AttrLibrary.mapIndex(sourceAttrLib, targetAttrLib, 268435469, (Integer) proValue.get(i), 536870912);
                if (proValueSize > 0 && i < proValueSize) {
                    short[] attr = targetDoors.getAttrLibrary().getAttrs(268435469, att).clone();
                    int inx = (Integer) horizontalPosition.get(i);
                    short[] newAttr = EditSupport.getInstance().mergeQueryAttrs(doc, (QueryNode) simpleLook, inx, attr,
                            stringData, formatIndexes);
                    att = doc.getAttrLibrary().add(newAttr, 268435469);
                }
                newId.add(Integer.valueOf(att));
            }
            remapQueryAttrs(attrs, doc, simpleLook, pro, targetAttrLib, newId, preferencesName, horizontalPosition);
            if (formatIndexes != null && preferencesName != null) {
                ArrayList infos = new ArrayList<>();
                int oListLen = formatIndexes.size();
                // 取数据对应的定义号
                for (int i = 0; i < oListLen; i++) {
                    int inx = (Integer) formatIndexes.get(i);
                    if (inx != -1) {
                        DateFormatUtil.addUnique(infos, inx);
                    }
                }
                // 添加不在保存链表中的数据定义号到文档中
                int infoLen = infos.size();
                for (int i = 0; i < infoLen; i++) {
                    int inx = (Integer) infos.get(i);
                    if (!preferencesName.contains(inx)) {
                        DateFormatUtil.registerDataDef(doc, inx);
                    }
                }
                return;
            }
            return;
        }
    }

    private static void remapQueryAttrs(TextElement[] attrs, TextDocument doc, ClipAssistant simpleLook, ArrayList pro,
                                        AttrLibrary attrLib, ArrayList newId, ArrayList preferencesName,
                                        ArrayList horizontalPosition) {
        int found = 0;
        ContentStore cells = doc.getContentStore();
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i] != null) {
                byte kind = attrs[i].getKind(doc);
                if (kind == 0) {
                    found = 1;
                    remapQueryAttrs(DateFormatUtil.getChildren(attrs[i], doc), doc, simpleLook, pro, attrLib, newId,
                            preferencesName, horizontalPosition);
                } else if (kind == 3) {
                    found = 1;
                    int attrIndex = attrs[i].getAttrIndex();
                    if (AttrArrays.getValue(attrLib.getAttrs(268435469, attrIndex), -311) == -48) {
                        int reduced = attrLib.removeAttr(268435469, attrLib.removeAttr(268435469, attrIndex, -48), -311);
                        attrs[i].setAttrIndex(reduced, doc);
                        cells.markChanged();
                    }
                    short[] blc = null;
                    int attrTextBlockId = cells.findAttr(attrs[i], -307);
                    int defId = -1;
                    if (attrTextBlockId >= 0) {
                        int toQueryIndex = pro.indexOf(attrTextBlockId);
                        if (toQueryIndex >= 0) {
                            int valueId = (Integer) newId.get(toQueryIndex);
                            if (valueId >= 0) {
                                blc = attrLib.getAttrs(268435469, valueId);
                                defId = horizontalPosition != null && horizontalPosition.size() > 0
                                        ? ((Integer) horizontalPosition.get(toQueryIndex)).intValue() : -1;
                            }
                        }
                    }
                    short[] ownAttrs = attrs[i].getEffectiveAttrs(doc);
                    short[] merged = AttrUtils.removeKey(AttrUtils.merge(DateFormatUtil.copyAttrs(blc), ownAttrs), -307);
                    if (defId != -1 && !AttrUtils.contains(ownAttrs, -10) && !cells.hasDataKey(ownAttrs)) {
                        DateFormatUtil.addUnique(preferencesName, defId);
                        DateFormatUtil.addUnique(preferencesName, ReviseUtils.getParentDef(doc, defId));
                    }
                    int newIndex = doc.getAttrLibrary().add(merged, 268435469);
                    attrs[i].setAttrIndex(newIndex, doc);
                    cells.markChanged();
                    i++;
                    // 紧随其后的子元素
                    for (; i < attrs.length; i++) {
                        if (attrs[i] != null) {
                            if (attrs[i].getKind(doc) != 4) {
                                i--;
                                break;
                            }
                            int childBlockId = cells.findAttr(attrs[i], -307);
                            short[] childAttrs = null;
                            if (childBlockId >= 0) {
                                int childQueryIndex = pro.indexOf(childBlockId);
                                if (childQueryIndex >= 0) {
                                    childAttrs = attrLib.getAttrs(268435469, (Integer) newId.get(childQueryIndex));
                                }
                            }
                            short[] data = DateFormatUtil.extractData(blc);
                            short[] childMerged = AttrUtils.removeKey(AttrUtils.merge(childAttrs != null
                                    ? AttrUtils.merge(data, DateFormatUtil.extractData(childAttrs)) : data,
                                    attrs[i].getEffectiveAttrs(doc)), -307);
                            int childIndex = doc.getAttrLibrary().add(childMerged, 268435470);
                            attrs[i].setAttrIndex(childIndex, doc);
                            cells.markChanged();
                            int textIndex = doc.getAttrLibrary().removeAttr(268435470, attrs[i].getAttrIndex(), -294);
                            if (textIndex == -1) {
                                textIndex = doc.getAttrLibrary().add(new short[0], 268435470);
                            }
                            ((DoorCell) attrs[i]).setIndexes(doc.getAttrLibrary(), textIndex, -1, -1);
                        }
                    }
                }
            }
        }
        if (found == 0) {
            int queryIndex = pro.indexOf((Integer) simpleLook.getValue(51));
            short[] blc = null;
            if (queryIndex >= 0) {
                int valueId = (Integer) newId.get(queryIndex);
                if (valueId >= 0) {
                    blc = attrLib.getAttrs(268435469, valueId);
                }
            }
            for (int i = 0; i < attrs.length; i++) {
                if (attrs[i] != null && attrs[i].getKind(doc) == 4) {
                    int childBlockId = cells.findAttr(attrs[i], -307);
                    short[] childAttrs = null;
                    if (childBlockId >= 0) {
                        int childQueryIndex = pro.indexOf(childBlockId);
                        if (childQueryIndex >= 0) {
                            childAttrs = attrLib.getAttrs(268435469, (Integer) newId.get(childQueryIndex));
                        }
                    }
                    short[] data = DateFormatUtil.extractData(blc);
                    short[] childMerged = AttrUtils.removeKey(AttrUtils.merge(childAttrs != null
                            ? AttrUtils.merge(data, DateFormatUtil.extractData(childAttrs)) : data,
                            attrs[i].getEffectiveAttrs(doc)), -307);
                    int childIndex = doc.getAttrLibrary().add(childMerged, 268435470);
                    attrs[i].setAttrIndex(childIndex, doc);
                    cells.markChanged();
                    int textIndex = doc.getAttrLibrary().removeAttr(268435470, attrs[i].getAttrIndex(), -294);
                    if (textIndex == -1) {
                        textIndex = doc.getAttrLibrary().add(new short[0], 268435470);
                    }
                    ((DoorCell) attrs[i]).setIndexes(doc.getAttrLibrary(), textIndex, -1, -1);
                }
            }
            return;
        }
    }

    /**
     * 在表格中新建一个文本框，把剪贴板内容粘贴进去
     */
    protected static Edit createTextBoxCommand(Sheet sheet, ObjectSelection selection, ClipItem clipItem) {
        ISolidObject[] selectedObjects = selection.getSelectedObjects();
        CompoundEdit doorCollection = new CompoundEdit();
        FormulaCell cell = ContentBuilder.createEmpty(12,
                EditSupport.getEditorFactory().createEditor(sheet.getContentStore(), 12).getDocument());
        Object[] args = new Object[5];
        args[0] = cell;
        args[2] = sheet.getBinder().getAttrLibrary();
        args[3] = sheet.getContentStore();
        args[4] = 12;
        ISolidObject solidObject = selection.getSolidObject((TextContainer) ObjectFactory.create("b.a4.c.ac", args));
        solidObject.setTextSize(null);
        float width = 100.0F;
        float height = 100.0F;
        float x = Float.MAX_VALUE;
        float y = Float.MAX_VALUE;
        if (selectedObjects != null) {
            int length = selectedObjects.length;
            for (int i = 0; i < length; i++) {
                x = x > selectedObjects[i].getX() ? selectedObjects[i].getX() : x;
                y = y > selectedObjects[i].getY() ? selectedObjects[i].getY() : y;
            }
        } else if (sheet.isChartSheet()) {
            ChartHolder holder = sheet.getWorkbook().getChartHolder(sheet.getId());
            if (holder != null) {
                ChartControl chart = holder.getChart();
                x = chart.getX() + 10;
                y = chart.getY() + 10;
            } else {
                x = 10.0F;
                y = 10.0F;
            }
        } else {
            x = 100.0F;
            y = 100.0F;
        }
        solidObject.setBounds(x, y, width, height);
        Edit addEdit = sheet.getObjectLayer().addObject(solidObject);
        selection.select(solidObject, true, false, true);
        solidObject.setXY(x, y);
        ShapeUtils.attach(solidObject, sheet);
        ShapeView view = selection.getView();
        view.beginEdit();
        TextEditor editor = (TextEditor) view.getEditor();
        editor.getUndoManager().suspend(editor, 1023);
        editor.selectAll();
        EditSupport.getInstance().paste(editor, clipItem, null);
        TextDocument doc = editor.getDocument();
        long caret = DateFormatUtil.getCaretPosition(editor);
        if (EditSupport.getInstance().isBlankParagraph(doc, doc.getParagraphStart(caret), doc.getParagraphEnd(caret))
                && editor.getSelectionLength() == 0
                && DateFormatUtil.getSelection(editor.getOwner()).getSelectedObjects() != null) {
            DateFormatUtil.deleteParagraph(editor);
        }
        view.stopEdit();
        editor.getUndoManager().resume(editor, 15);
        ((EditableView) view).setChanged(true);
        doorCollection.add(addEdit);
        doorCollection.add(new SelectionEdit(selection, selectedObjects, new ISolidObject[]{solidObject}));
        doorCollection.end();
        return doorCollection;
    }

    protected static Hyperlink cloneHyperlink(TextRun run, CellStore cells, Sheet sheet) {
        if (cells == null) {
            return null;
        }
        int inx = AttrArrays.getValue(run.getAttrs(), 32728);
        Hyperlink mark = inx < 0 ? null : (Hyperlink) FormulaFactory.getObject(cells, 30, inx);
        if (mark != null) {
            return (Hyperlink) mark.clone(cells, 30, sheet.getContentStore(), 30, 0);
        }
        return null;
    }

    /**
     * The hyperlink mark of a text run (attribute 32728 indexes it in table 30 of the source
     * cells), copied for the target sheet; null when the run has none.
     */
    protected static app.ss.util.mark.LineBreakMark findMark(TextRun run, emo.doors.CellData cells, app.model.sheet.SheetModel sheet) {
        if (run == null || cells == null) {
            return null;
        }
        int inx = AttrArrays.getValue(run.getAttrs(), 32728);
        Object mark = inx < 0 ? null : cells.getObject(30, inx);
        if (!(mark instanceof app.ss.util.mark.LineBreakMark)) {
            return null;
        }
        return (app.ss.util.mark.LineBreakMark) ((app.ss.util.mark.LineBreakMark) mark).clone(cells, 30,
                sheet == null ? null : sheet.getCellData(), 30, 0);
    }

    /**
     * The first node of a cell content made of text: the content itself when it is a node, else a
     * block at its start (which carries the default attributes).
     */
    protected static app.model.tree.node.NodeRef getFirstNode(FormulaCell content) {
        if (content instanceof app.model.tree.node.NodeRef) {
            return (app.model.tree.node.NodeRef) content;
        }
        return new app.text.model.TextBlock(0L);
    }

    /**
     * Pastes the special object (attribute 16370 of a text run gives its type) that the source
     * sheet data holds for the run. The clip data of this program keeps no such objects apart
     * from the floating ones, so there is nothing to paste: null is returned and the run is
     * pasted as text.
     */
    protected static emo.doors.undo.Change pasteSpecialObject(app.cell.comment.CellCommentMediator objects,
            app.cell.comment.CellCommentMediator mediator, emo.doors.CellData source, int type) {
        return null;
    }

    protected static void cloneCellHyperlinks(int line, int col, Sheet sheet, Sheet destSheet) {
        CellEntry entry = sheet.getCellEntry(line, col);
        CellStore docD = sheet.getContentStore();
        if (!(entry instanceof CellEntry)) {
            return;
        }
        int index = entry != null ? entry.getAttr(32708) : Integer.MAX_VALUE;
        FormulaCell cell = ValueUtil.isValidIndex(index) ? (FormulaCell) docD.getObject(23, index) : null;
        if (cell == null) {
            return;
        }
        TextElement[][] fcs = getFormulaElements(cell, docD);
        for (int i = 0; i < fcs.length; i++) {
            TextElement[] one = fcs[i];
            if (one != null) {
                for (int j = 0; j < one.length; j++) {
                    TextElement fc = one[j];
                    if (fc instanceof TextRun) {
                        int pos = AttrArrays.getValue(((TextRun) fc).getAttrs(), 32728);
                        Hyperlink mark = pos < 0 ? null : (Hyperlink) FormulaFactory.getObject(docD, 30, pos);
                        if (mark != null) {
                            Hyperlink newMark = (Hyperlink) mark.clone(sheet.getContentStore(), 30, destSheet.getContentStore(), 30, 0);
                            destSheet.getContentStore().setObject(30, pos, newMark);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获得公式的各个元素
     */
    protected static TextElement[][] getFormulaElements(FormulaCell root, CellStore cells) {
        TextDocument doc = EditSupport.getEditorFactory().createEditor(cells, 7).getDocument();
        int start = root.getStartParagraph(doc);
        int end = root.getEndParagraph(doc);
        TextElement[][] fcs = new TextElement[root.getParagraphCount()][root.getMaxElements() - 1];
        CellStore docNew = cells.getContentStore();
        for (int index = start; index < end; index++) {
            int row = index - start;
            int height = fcs[row].length;
            int z = 0;
            for (int col = 0; col < height; col++) {
                fcs[row][z++] = FormulaFactory.getElement(docNew, index, col);
            }
        }
        return fcs;
    }

    /**
     * 计算块的范围，返回结束行列{row, col}
     */
    protected static int[] computeBlockSize(Sheet sheet, ClipItem clipItem, int curRow, int curCol, Vector totalCells) {
        int size = totalCells.size();
        int height = curRow;
        int width = curCol;
        int maxWidth = 0;
        for (int i = 0; i < size; i++) {
            Object currSlice = totalCells.get(i);
            if (currSlice instanceof Element2) {
                Element2 root = (Element2) currSlice;
                int startRow = root.getStartRow();
                int startCol = root.getStartCol();
                int endRow = root.getEndRow();
                int endCol = root.getEndCol();
                if (clipItem.getSourceObjectType() == -1) {
                    break;
                }
                CellState[][] states = new CellState[root.getRowCount()][root.getColumnCount() - 1];
                for (int j = startRow; j <= endRow; j++) {
                    for (int j2 = startCol; j2 < endCol; j2++) {
                        CellState state = new CellState();
                        states[j - startRow][j2 - startCol] = state;
                    }
                }
                int[] sizes = computeGridSize(states);
                height += sizes[0];
                maxWidth = Math.max(maxWidth, sizes[1]);
            } else {
                if (currSlice instanceof TextRun) {
                    String text = ((TextRun) currSlice).getText();
                    // 排除单独的段落行
                    if (text.length() == 1 && (text.charAt(0) == '\b' || text.charAt(0) == '\n' || text.charAt(0) == '\u0006')) {
                        continue;
                    }
                }
                height++;
            }
        }
        int endColumn = width + (maxWidth > 0 ? maxWidth - 1 : 0);
        height--;
        return new int[]{height, endColumn};
    }

    /**
     * 判断字符串是否含有可见内容
     *
     * @return true - 是
     */
    protected static boolean hasVisibleText(String text) {
        if (text != null && text.length() != 0
                && (text.length() != 1 || text.charAt(0) != '\b' && text.charAt(0) != '\n' && text.charAt(0) != '\u0006')
                && (text.length() != 2 || text.charAt(0) != ' ' && text.charAt(0) != '\0' && text.charAt(0) != '\u0001'
                || text.charAt(1) != '\n')) {
            return true;
        }
        return false;
    }

    /**
     * 勘验复制的数据源是否可用
     *
     * @return 返回可用字符串信息
     */
    protected static String checkCopySource(Sheet sheet, int x1, int y1, int x2, int y2) {
        DoorManager.clearPending();
        if (!DoorManager.canPlaceDoor(sheet.getBinder().getControl(), sheet.getWorkbook().getBookId(), sheet.getId(), x1, y1, x2, y2)) {
            DoorManager.setValid(false);
            return "w10013";
        }
        if (!DoorManager.canMoveDoors(sheet.getBinder().getControl(), sheet.getWorkbook().getBookId(), sheet.getId(), x1, y1, x2, y2)) {
            DoorManager.setValid(false);
            return "w10203";
        }
        DoorManager.setValid(true);
        if (sheet.hasArrayFormula(x1, y1, x2, y2, false)) {
            // 如果包含数组公式
            return "w11392";
        }
        if (!ArrayFormulas.isCompatible(sheet, x1, y1, x2, y2, false)) {
            return "w10941";
        }
        for (int i = x2; i >= x1; i--) {
            for (int j = y2; j >= y1; j--) {
                if (sheet.getCellValue(i, j) instanceof ErrorValue) {
                    return "w10505";
                }
            }
        }
        if (x2 <= 1048575 && y2 <= 16383) {
            return "CORRECT";
        }
        return "w20060";
    }

    /**
     * 对格式进行融合
     */
    protected static CellStyle mergeStyle(CellStyle newStyle, app.format.FormatInfo defaultStyle,
                                          boolean isTopLine, boolean isBottomLine, boolean isLeftLine,
                                          boolean isRightLine) {
        if (newStyle != null) {
            CellStyle style = (CellStyle) newStyle.clone();
            style.decorTopOn = false;
            style.decorTop = 0;
            style.decorBottomOn = false;
            style.decorBottom = 0;
            style.decorLeftOn = false;
            style.decorLeft = 0;
            style.decorRightOn = false;
            style.decorRight = 0;
            style.fillOn = false;
            style.fillPattern = style.fillPattern > 0 ? 0 : style.fillPattern;
            if (isTopLine && style.topLine == -1) {
                style.topLine = defaultStyle.topStyle;
                style.topColor = defaultStyle.topColor;
                style.topWidth = defaultStyle.topWidth;
            }
            if (style.topLine == -1) {
                style.topLine = defaultStyle.innerHorizontalStyle;
                style.topColor = defaultStyle.innerHorizontalColor;
                style.topWidth = defaultStyle.innerHorizontalWidth;
            }
            if (isBottomLine && style.bottomLine == -1) {
                style.bottomLine = defaultStyle.bottomStyle;
                style.bottomColor = defaultStyle.bottomColor;
                style.bottomWidth = defaultStyle.bottomWidth;
            }
            if (style.bottomLine == -1) {
                style.bottomLine = defaultStyle.innerHorizontalStyle;
                style.bottomColor = defaultStyle.innerHorizontalColor;
                style.bottomWidth = defaultStyle.innerHorizontalWidth;
            }
            if (isLeftLine && style.leftLine == -1) {
                style.leftLine = defaultStyle.leftStyle;
                style.leftColor = defaultStyle.leftColor;
                style.leftWidth = defaultStyle.leftWidth;
            }
            if (style.leftLine == -1) {
                style.leftLine = defaultStyle.innerVerticalStyle;
                style.leftColor = defaultStyle.innerVerticalColor;
                style.leftWidth = defaultStyle.innerVerticalWidth;
            }
            if (isRightLine && style.rightLine == -1) {
                style.rightLine = defaultStyle.rightStyle;
                style.rightColor = defaultStyle.rightColor;
                style.rightWidth = defaultStyle.rightWidth;
            }
            if (style.rightLine == -1) {
                style.rightLine = defaultStyle.innerVerticalStyle;
                style.rightColor = defaultStyle.innerVerticalColor;
                style.rightWidth = defaultStyle.innerVerticalWidth;
            }
            if (style.diagDownLine == -1) {
                style.diagDownLine = defaultStyle.diagonalDownStyle;
                style.diagDownColor = defaultStyle.diagonalDownColor;
                style.diagDownWidth = defaultStyle.diagonalDownWidth;
            }
            if (style.diagUpLine == -1) {
                style.diagUpLine = defaultStyle.diagonalUpStyle;
                style.diagUpColor = defaultStyle.diagonalUpColor;
                style.diagUpWidth = defaultStyle.diagonalUpWidth;
            }
            // -2 表示无边框
            style.topLine = style.topLine == -2 ? -1 : style.topLine;
            style.bottomLine = style.bottomLine == -2 ? -1 : style.bottomLine;
            style.leftLine = style.leftLine == -2 ? -1 : style.leftLine;
            style.rightLine = style.rightLine == -2 ? -1 : style.rightLine;
            style.diagDownLine = style.diagDownLine == -2 ? -1 : style.diagDownLine;
            style.diagUpLine = style.diagUpLine == -2 ? -1 : style.diagUpLine;
            return style;
        }
        return null;
    }

    /*
     * 获取剪贴板中浮动对象的最小坐标
     */
    protected static float[] getObjectsOrigin(ClipItem clipItem) {
        float x = 0.0F;
        float y = 0.0F;
        int[][][] roots = clipItem.getRoots();
        if (roots != null) {
            int len = roots.length;
            int[] line0 = (int[]) null;
            for (int i = 0; i < len; i++) {
                int[][] rootsItem = roots[i];
                if (rootsItem != null) {
                    for (int[] line : rootsItem) {
                        if (line[1] == 1769472) {
                            ISolidObject obj = (ISolidObject) clipItem.getRootObject(line[2], line[0], line[3], line[4]);
                            if (obj != null) {
                                float tempX = x > obj.getX() ? obj.getX() : x;
                                x = tempX > 0.0F ? tempX : obj.getX();
                                float tempY = y > obj.getY() ? obj.getY() : y;
                                y = tempY > 0.0F ? tempY : obj.getY();
                            }
                        }
                    }
                }
            }
        }
        return new float[]{x, y};
    }

    /**
     * 获得剪贴板中各组对象的最小坐标
     */
    protected static float[] getGroupObjectsOrigin(ClipItem clipItem) {
        float x = 0.0F;
        float y = 0.0F;
        QueryNode[][] logicObjs = ((ElementGroup) clipItem.getAssistant()).getQueries();
        for (int i = 0; i < logicObjs.length; i++) {
            for (int j = 0; j < logicObjs[0].length; j++) {
                int[][] tmphandle = logicObjs[i][j] == null ? null : logicObjs[i][j].getRoots();
                if (tmphandle != null) {
                    for (int jj = 0; jj < tmphandle.length; jj++) {
                        int[] group = tmphandle[jj];
                        if (group[1] == 1769472) {
                            ISolidObject obj = (ISolidObject) clipItem.getRootObject(group[2], group[0], group[3], group[4]);
                            float tempX = x > obj.getX() ? obj.getX() : x;
                            x = tempX > 0.0F ? tempX : obj.getX();
                            float tempY = y > obj.getY() ? obj.getY() : y;
                            y = tempY > 0.0F ? tempY : obj.getY();
                        }
                    }
                }
            }
        }
        return new float[]{x, y};
    }

    /**
     * 获取修订标记节点的数量
     */
    public static int[] countRevisionMarks(ClipItem clipItem) {
        int totalNum = 0;
        int revisionNum = 1;
        int[][][] roots = clipItem.getRoots();
        if (roots != null) {
            int len = roots.length;
            int[] line0 = (int[]) null;
            for (int i = 0; i < len; i++) {
                int[][] rootOne = roots[i];
                for (int[] line : rootOne) {
                    if (line[1] == 4259840) {
                        totalNum++;
                    }
                }
            }
        }
        int count = totalNum != 0 ? totalNum - 1 : totalNum;
        return new int[]{count, revisionNum};
    }

    /**
     * 获得指定单元格的合并情况，返回数组{行数, 列数}
     */
    protected static int[] getMergeSpan(Vector data, int curRow, int curCol) {
        int x = 1;
        int y = 1;
        if (data != null) {
            int len = data.size();
            for (int i = 0; i < len; i++) {
                CellRange cell = (CellRange) data.get(i);
                if (curRow == cell.getStartRow() && curCol == cell.getStartCol()) {
                    return new int[]{cell.getRowCount(), cell.getColCount()};
                }
            }
        }
        return new int[]{x, y};
    }

    /**
     * 将图案填充的样式还原为对应的填充
     */
    protected static void restoreFillPatterns(CellState[][] states, AttrLibrary attrList) {
        if (states != null && attrList != null) {
            for (int i = states.length - 1; i >= 0; i--) {
                for (int j = states[0].length - 1; j >= 0; j--) {
                    CellStyle style = states[i][j].getFormat();
                    if (style != null) {
                        int ref = style.fillStyleId;
                        attrList.setRetained(268435479, ref, false);
                        if (FillStyles.getFillKind(attrList, 268435479, ref) == 2) {
                            int fill = FillStyles.getPatternType(attrList, 268435479, ref);
                            int pattern;
                            if (fill == 0) {
                                pattern = FillStyles.setFill(attrList, 268435479, ref, FillStyles.getBackColor(attrList, 268435479, ref));
                            } else if (fill == 1) {
                                pattern = FillStyles.setFill(attrList, 268435479, ref, FillStyles.getForeColor(attrList, 268435479, ref));
                            } else {
                                pattern = FillStyles.setPattern(attrList, 268435479, ref, mapPattern(fill));
                            }
                            attrList.setRetained(268435479, style.fillStyleId, true);
                            style.fillStyleId = pattern;
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * 将图案类型映射为填充图案
     */
    private static int mapPattern(int patType) {
        switch (patType) {
            case 2:
                return 0;
            case 3:
            case 4:
                return 8;
            case 5:
            case 6:
                return 16;
            case 7:
                return 24;
            case 8:
                return 32;
            case 9:
            case 10:
            case 11:
                return 40;
            case 12:
            case 13:
                return 1;
            case 14:
            case 15:
            case 16:
                return 9;
            case 17:
            case 18:
                return 17;
            case 19:
                return 25;
            case 20:
                return 33;
            case 21:
            case 22:
            case 23:
            case 24:
                return 41;
            case 25:
                return 2;
            case 26:
                return 10;
            case 27:
                return 18;
            case 28:
                return 26;
            case 29:
                return 34;
            case 30:
                return 42;
            case 31:
                return 3;
            case 32:
                return 11;
            case 33:
                return 19;
            case 34:
                return 27;
            case 35:
                return 35;
            case 36:
                return 43;
            case 37:
                return 4;
            case 38:
                return 12;
            case 39:
                return 28;
            case 40:
                return 20;
            case 41:
                return 36;
            case 42:
                return 44;
            case 43:
                return 5;
            case 44:
                return 13;
            case 45:
                return 21;
            case 46:
                return 29;
            case 47:
                return 37;
            case 48:
                return 45;
            case 49:
                return 6;
            case 50:
                return 14;
            case 51:
                return 22;
            case 52:
                return 30;
            case 53:
                return 38;
            case 54:
                return 46;
            case 55:
                return 7;
            case 56:
                return 15;
            case 57:
                return 23;
            case 58:
                return 31;
            case 59:
                return 39;
            case 60:
                return 47;
            default:
                return -1;
        }
    }

    /**
     * 判断区域是否与任一范围相交
     */
    protected static boolean intersectsAny(int row, int col, int offRow, int offCol, CellRange[] ranges) {
        for (int i = ranges.length - 1; i >= 0; i--) {
            if (ranges[i].intersects(row, col, row + offRow - 1, col + offCol - 1)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the rows x cols block at (row, col) meets one of the merged ranges (CellRange). */
    public static boolean isRangeOverlapMerged(int row, int col, int rows, int cols, Vector merged) {
        return merged != null && intersectsAny(row, col, rows, cols, (CellRange[]) merged.toArray(new CellRange[0]));
    }

    /**
     * Whether the active document is kept in the old binary format (.xls), where charts are
     * stored like media objects and so are collected with them.
     */
    public static boolean isOldFormat(AppContext context) {
        emo.doors.DocumentModel doc = context == null ? null : context.getActiveDocument();
        String name = doc == null ? null : doc.getFileName();
        return name != null && name.toLowerCase().endsWith(".xls");
    }

    /** Whether charts are collected like media objects when objects are copied. */
    public static boolean shouldCollectCharts(AppContext context) {
        return isOldFormat(context);
    }

    /** Pastes the clip into a new text box among the objects selected in the view. */
    public static Edit pasteObjects(app.model.sheet.SheetModel sheet, ShapeView view, ClipItem clipItem) {
        ObjectSelection selection = new ObjectSelection();
        selection.setSelectedObjects(view == null ? null : view.getSelectedObjects());
        return createTextBoxCommand(sheet, selection, clipItem);
    }

    /** Pastes the clip into a new text box among the objects selected by the mediator. */
    public static Edit pasteIntoSelection(app.model.sheet.SheetModel sheet,
            app.cell.comment.CellCommentMediator mediator, ClipItem clipItem) {
        ObjectSelection selection = new ObjectSelection();
        selection.setSelectedObjects(mediator == null ? null : mediator.getSelectedObjects());
        return createTextBoxCommand(sheet, selection, clipItem);
    }

    /** Pastes the clip into a new text box of the sheet while a chart is selected. */
    public static Edit pasteObject(app.model.sheet.SheetModel sheet, ChartControl chart, ClipItem clipItem) {
        return createTextBoxCommand(sheet, new ObjectSelection(), clipItem);
    }

    /**
     * 合并为一个包含所有范围的范围
     */
    protected static Vector unionRanges(Vector data) {
        if (data != null && data.size() != 1) {
            Vector ret = new Vector<>();
            CellRange returnRange = new CellRange(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
            for (int i = data.size() - 1; i >= 0; i--) {
                CellRange aRange = (CellRange) data.get(i);
                returnRange.setStartRow(Math.min(returnRange.getStartRow(), aRange.getStartRow()));
                returnRange.setStartCol(Math.min(returnRange.getStartCol(), aRange.getStartCol()));
                returnRange.setEndRow(Math.max(returnRange.getEndRow(), aRange.getEndRow()));
                returnRange.setEndCol(Math.max(returnRange.getEndCol(), aRange.getEndCol()));
            }
            ret.add(returnRange);
            return ret;
        }
        return data;
    }

    public static Edit applyStyleToFormulas(Sheet sheet, int row1, int col1, int row2, int col2, CellStyle style, int attrsCode) {
        CompoundEdit doorCollection = null;
        if ((attrsCode & 4) != 0) {
            doorCollection = new CompoundEdit();
            doorCollection.add(new CellRangeEdit(sheet, row1, col1, row2, col2, true, true));
            switch (ValueUtil.rangeKind(row1, col1, row2, col2)) {
                case 1:
                case 2:
                case 3:
                    attrsCode &= ~4;
                    break;
                default:
                    break;
            }
        }
        CellEntry prevCell = null;
        CellEntry currCell = null;
        for (int i = Math.min(sheet.getLastRow(), row2); i >= row1; i--) {
            // 跳过隐藏行
            if (!SheetState.isRowSkipped(sheet, i)) {
                int endCol = sheet.getRowLength(i) - 1;
                if (endCol > col2) {
                    endCol = col2;
                }
                for (int j = endCol; j >= col1; j--) {
                    CellEntry cell = sheet.getCellEntry(i, j);
                    Object obj = cell != null ? cell.getValue() : null;
                    if (obj instanceof FormulaCell) {
                        if (cell != prevCell && (prevCell == null || cell == null || prevCell.getValue() != obj
                                || cell.getKey() != prevCell.getKey())) {
                            prevCell = cell;
                            FormulaCell formula = (FormulaCell) ((FormulaCell) obj).clone(sheet.getContentStore(), -1,
                                    sheet.getContentStore(), -1, 0);
                            TextOps.applyStyle(sheet, formula, style);
                            currCell = cell.withValue(formula);
                            sheet.putEntry(i, j, currCell, 1026);
                        } else {
                            sheet.putEntry(i, j, currCell, 1026);
                        }
                    }
                }
            }
        }
        Edit comm = CellFormatter.format(sheet.getWorkbook(), sheet, row1, col1, row2, col2, style, attrsCode);
        if (doorCollection != null) {
            doorCollection.add(comm);
            doorCollection.end();
        }
        return doorCollection != null ? doorCollection : comm;
    }

    /**
     * 对剪贴sheet中有效性设置相关的ID,映射到目标文档
     */
    public static void remapValidations(Sheet sheetTmp, Sheet sheet, Workbook sheetbook, Workbook workbook) {
        Vector range = sheetTmp.getValidations();
        if (range != null) {
            Vector lvcs = new Vector<>();
            AttrLibrary fromAttrLib = sheetbook.getAttrLibrary();
            AttrLibrary toAttrLib = workbook.getAttrLibrary();
            int size = range.size();
            for (int i = 0; i < size; i++) {
                ValidationRule rule = (ValidationRule) ((ValidationRule) range.get(i)).clone();
                if (rule != null) {
                    ValidationItem[] items = rule.getDefinition().getItems();
                    for (int j = 0; j < items.length; j++) {
                        if (items[j] != null) {
                            int id = AttrLibrary.mapIndex(fromAttrLib, toAttrLib, 268435484, items[j].getStyleId(), 0);
                            items[j].setStyleId(id);
                        }
                    }
                    lvcs.add(rule);
                }
            }
            sheet.setValidations(lvcs);
            return;
        }
    }

    public static Edit clearRangeCommand(Sheet sheet, int row1, int col1, int row2, int col2, int flag) {
        CompoundEdit doorCollection = new CompoundEdit();
        doorCollection.add(new SheetStateEdit(sheet, sheet.getActiveCell(), sheet.getSelectedRanges(), true));
        doorCollection.add(new CellRangeEdit(sheet, row1, col1, row2, col2));
        doorCollection.add(ArrayFormulas.clearCommand(sheet, row1, col1, row2, col2));
        if (ValueUtil.rangeKind(row1, col1, row2, col2) == 3) {
            doorCollection.add(new DataRangeEdit(sheet, sheet.getDataRanges()));
            sheet.setDataRanges(null);
        } else {
            doorCollection.add(sheet.removeDataRanges(row1, col1, row2, col2, false));
        }
        if (!sheet.getWorkbook().isLoading() && SheetState.isTracking(sheet.getWorkbook())) {
            RevisionTracker.applyEditsToSelection((app.model.sheet.SheetModel) sheet, row1, col1, row2, col2);
            doorCollection.add(new VerticalSliceAction(sheet.getWorkbook(), RevisionTracker.editCount));
            RevisionTracker.editCount = 0;
            RevisionTracker.limitWarned = false;
        }
        doorCollection.add(MergeOps.unmergeCommand(sheet.getWorkbook(), sheet, row1, col1, row2 - row1 + 1, col2 - col1 + 1));
        doorCollection.add(ClearSupport.clearCommand(sheet, row1, col1, row2, col2, flag));
        sheet.refreshArea(0, 0, 1048575, 16383, 0);
        for (int i = row2; i >= row1; i--) {
            if (!sheet.hasCustomHeight(i)) {
                int height = sheet.getStoredRowHeight(i, true);
                int fitHeight = RowHeights.fitHeight(sheet, i);
                if (fitHeight != -1 && fitHeight != height) {
                    if (doorCollection != null) {
                        doorCollection.add(new RowHeightEdit(sheet, i, true));
                    }
                    sheet.resizeRow(i, fitHeight, false, flag);
                }
            }
        }
        if (sheet.getEditingIndex() == -1) {
            doorCollection.add(((ObjectLayer) sheet.getObjectLayer()).getAnchorUpdater().update());
        }
        doorCollection.add(sheet.removeComments(row1, col1, row2 - row1 + 1, col2 - col1 + 1));
        doorCollection.add(sheet.removeObjects(row1, col1, row2 - row1 + 1, col2 - col1 + 1));
        SheetState.refresh(sheet, row1, col1, row2, col2);
        doorCollection.end();
        Recalc.recalc(sheet.getWorkbook(), sheet, row1, col1, row2, col2);
        sheet.setModified(2L);
        return doorCollection;
    }

    /** Pastes the clip item into the selection of the active sheet of the document's workbook. */
    public static void applyClipPaste(emo.doors.DocumentModel doc, ClipItem clipItem) {
        emo.sheet.SheetTable book = doc.getContent();
        if (book != null && book.getCurrent() != null) {
            PasteHandler.pasteClip(book, book.getCurrent(), book.getSelectedRanges(), clipItem);
        }
    }

    /** The target of a clip item pasted at a scale into the document. */
    public static app.model.sheet.PasteTarget createPasteTarget(emo.doors.DocumentModel doc, ClipItem clipItem, float scale) {
        return new app.model.sheet.PasteTarget(clipItem, scale);
    }

    /** The text of a cell value as pasted into other documents. */
    public static StringBuffer formatCellText(Object value, app.style.CellStyle style) {
        return new StringBuffer(value == null ? "" : String.valueOf(value));
    }

    /** Adds the pasted nodes to the node tree. */
    public static void applyPasteAttributes(app.model.tree.node.NodeRef[] refs, app.model.node.tree.NodeTree tree, app.model.assist.AssistantInterface assistant) {
        for (int i = 0; refs != null && i < refs.length; i++) {
            tree.add(refs[i]);
        }
    }
}
