package app.border;

import app.clip.paste.PasteHandler;
import app.persist.ShareMessages;
import app.ss.util.EmbedSSUtil;
import app.command.BorderCommand;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.CellRange;
import app.cell.comment.DocFlags;
import app.style.CellStyle;
import emo.sheet.layout.RowHeightKit;
import emo.system.AppContext;

import java.awt.Color;
import java.util.Vector;

public class BorderSetter
{
    private int borderStyle;
    private int borderWeight = 6;
    private float innerWidth = 0.5F;
    private float outerWidth = 1.5F;

    public BorderSetter()
    {
        this(0.5F, 1.5F);
    }

    public BorderSetter(float inner, float outer)
    {
        if (inner < 0.5F)
            inner = 0.5F;
        if (outer < 0.5F)
            outer = 0.5F;
        this.innerWidth = inner;
        this.outerWidth = outer;
    }

    public void applyBorder(AppContext mc, int borderType, Color color)
    {
        applyBorderOptions(mc, borderType, color, false);
    }

    public void applyBorderOptions(AppContext mc, int borderType, Color color, boolean execute)
    {
        Workbook book = mc.getMainFrame().getActivePane().getWorkbook();
        SheetModel[] sheets = book.getSelectedSheets();
        Vector ranges = book.getSelectionRanges();
        int update = 3364;

        Change operation = buildBorderCommand(book, sheets, ranges, borderType, color, execute, update);
        EmbedSSUtil.addUndo(operation, book, "\u8bbe\u7f6e\u8fb9\u6846");

        BorderCommand.recordBorder(mc, borderType, null);
        ShareMessages.sendIntRangeWith(book, String.valueOf('\u000f'), book.getSheetIndices(sheets), ranges, null, new int[]{borderType, update});
    }

    public Change buildBorderCommand(Workbook book, SheetModel[] sheets, Vector ranges, int borderType, Color color, boolean execute, int update)
    {
        if (!execute) update |= 1 << 18 | 1 << 17 | 1 << 16 | 1 << 15;
        ShareMessages.sendIntMessage(book, String.valueOf('\u000f'), book.getSheetIndices(sheets), ranges, null, new int[]{borderType, update});

        // 从右到左的工作表中左右边框互换
        if (book.isRightToLeft())
        {
            if (borderType == 2)
                borderType = 3;
            else if (borderType == 3)
                borderType = 2;
        }

        PasteHandler.cancelPaste(book.getAppContext().getPasteState());
        return createBorderCells(book, sheets, ranges, borderType, color, update);
    }

    public Change createBorderCells(Workbook book, SheetModel[] sheets, Vector ranges, int borderType, Color color, int update)
    {
        if (sheets == null || ranges == null)
            return null;
        boolean isUpdating = book.isRedrawEnabled();
        book.setRedrawEnabled(false);
        try
        {
            ChangeList undoList = (update & 4) != 0 ? new ChangeList() : null;
            int count = ranges.size();
            for (int i = 0; i < count; ++i)
            {
                CellRange range = (CellRange)ranges.get(i);
                int minRow = range.getStartRow(), minCol = range.getStartColumn();
                int maxRow = range.getEndRow(), maxCol = range.getEndColumn();
                Change change;
                CellStyle format;
                switch (borderType)
                {
                case 0:
                    format = new CellStyle(book.getAppContext());
                    format.hasDiagonalDown = true;
                    format.hasDiagonalUp = true;
                    format.hasLeft = true;
                    format.hasBottom = true;
                    format.hasRight = true;
                    format.hasTop = true;
                    format.diagonalDownType = -1;
                    format.diagonalUpType = -1;
                    format.leftType = -1;
                    format.bottomType = -1;
                    format.rightType = -1;
                    format.topType = -1;
                    change = book.applyCellStyle(sheets, minRow, minCol, maxRow, maxCol, format, update);
                    if (undoList != null) undoList.add(change);
                    break;

                case 1:
                    change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 2:
                    change = setLeftBorder(book, sheets, minRow, minCol, maxRow, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 3:
                    change = setRightBorder(book, sheets, minRow, maxCol, maxRow, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 4:
                    change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderWeight, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;

                case 5:
                    change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderStyle, color, outerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 6:
                    change = setTopBorder(book, sheets, minRow, minCol, maxCol, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 7:
                    change = setTopBorder(book, sheets, minRow, minCol, maxCol, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderWeight, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 8:
                    change = setTopBorder(book, sheets, minRow, minCol, maxCol, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderStyle, color, outerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 9:
                    format = new CellStyle(book.getAppContext());
                    format.hasLeft = true;
                    format.hasBottom = true;
                    format.hasRight = true;
                    format.hasTop = true;
                    format.leftType = borderStyle;
                    format.bottomType = borderStyle;
                    format.rightType = borderStyle;
                    format.topType = borderStyle;
                    format.leftColor = color;
                    format.bottomColor = color;
                    format.rightColor = color;
                    format.topColor = color;
                    format.leftWidth = innerWidth;
                    format.bottomWidth = innerWidth;
                    format.rightWidth = innerWidth;
                    format.topWidth = innerWidth;
                    update |= 1 << 18 | 1 << 17 | 1 << 16 | 1 << 15;
                    change = book.applyCellStyle(sheets, minRow, minCol, maxRow, maxCol, format, update);
                    if (undoList != null) undoList.add(change);
                    break;

                case 10:
                    change = setTopBorder(book, sheets, minRow, minCol, maxCol, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    change = setRightBorder(book, sheets, minRow, maxCol, maxRow, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    change = setLeftBorder(book, sheets, minRow, minCol, maxRow, borderStyle, color, innerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;
                case 11:
                    if (range.getRowCount() != 1048576)
                    {
                        change = setTopBorder(book, sheets, minRow, minCol, maxCol, borderStyle, color, outerWidth, update);
                        if (undoList != null) undoList.add(change);
                        change = setBottomBorder(book, sheets, maxRow, minCol, maxCol, borderStyle, color, outerWidth, update);
                        if (undoList != null) undoList.add(change);
                    }
                    if (range.getColumnCount() != 16384)
                    {
                        change = setRightBorder(book, sheets, minRow, maxCol, maxRow, borderStyle, color, outerWidth, update);
                        if (undoList != null) undoList.add(change);
                    }
                    change = setLeftBorder(book, sheets, minRow, minCol, maxRow, borderStyle, color, outerWidth, update);
                    if (undoList != null) undoList.add(change);
                    break;

                default:
                    break;
                }

            }

            for (int i = sheets.length - 1; i >= 0; i--)
            {
                SheetModel model = sheets[i];
                Change change = RowHeightKit.applyRangesWithBase(model, ranges, false, update);
                if (undoList != null) undoList.add(change);
                change = model.getAuxData().getLayoutCache().flush();
                if (undoList != null) undoList.add(change);
            }
            if (undoList != null)
                undoList.end();

            SheetModel model = book.getActiveSheet();
            if (model != null)
                model.markDirty(4194304L);
            return undoList;
        }
        finally
        {
            book.setRedrawEnabled(isUpdating);
        }
    }

    private Change setTopBorder(Workbook book, SheetModel[] sheets, int row, int startCol, int endCol, int style, Color color, float width, int update)
    {
        CellStyle format = new CellStyle(book.getAppContext());
        format.hasTop = true;
        format.topType = style;
        format.topColor = color;
        format.topWidth = width;
        update |= 1 << 15;
        return book.applyCellStyle(sheets, row, startCol, row, endCol, format, update);
    }

    private Change setRightBorder(Workbook book, SheetModel[] sheets, int startRow, int col, int endRow, int style, Color color, float width, int update)
    {
        CellStyle format = new CellStyle(book.getAppContext());
        format.hasRight = true;
        format.rightType = style;
        format.rightColor = color;
        format.rightWidth = width;
        update |= 1 << 17;
        return book.applyCellStyle(sheets, startRow, col, endRow, col, format, update);
    }

    private Change setBottomBorder(Workbook book, SheetModel[] sheets, int row, int startCol, int endCol, int style, Color color, float width, int update)
    {
        CellStyle format = new CellStyle(book.getAppContext());
        format.hasBottom = true;
        format.bottomType = style;
        format.bottomColor = color;
        format.bottomWidth = width;
        update |= 1 << 18;
        return book.applyCellStyle(sheets, row, startCol, row, endCol, format, update);
    }

    private Change setLeftBorder(Workbook book, SheetModel[] sheets, int startRow, int col, int endRow, int style, Color color, float width, int update)
    {
        CellStyle format = new CellStyle(book.getAppContext());
        format.hasLeft = true;
        format.leftType = style;
        format.leftColor = color;
        format.leftWidth = width;
        update |= 1 << 16;
        return book.applyCellStyle(sheets, startRow, col, endRow, col, format, update);
    }
}
