/*
 * Shows a popup beside a text-formatted cell that offers to turn its text into a number, and
 * carries out that conversion over the selected range. showTipForCell runs a chain of guards on
 * the view, the cell and the selection, creates or rebinds the one popup, and places it next to
 * the cell's bounds (merge-aware) clamped to the visible area. convertTextToNumber repeats the
 * cell and selection guards, then rewrites each eligible cell's style and value inside one change
 * list, hides the tip and recalculates. The popup field is the only state shared between calls,
 * and disposeTip clears it.
 */
package emo.sheet.layout;

import app.calc.cell.FormulaCell;
import app.style.CellStyle;
import app.model.sheet.SheetModel;
import app.grid.model.TipHost;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RecalcEngine;
import app.sheet.ui.tip.NumberTipPopup;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.ss1.command.ConversionCommand;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class CellTipHandler implements TipHost {
    
    /**
     * One popup shared by every view; built on first show, rebound with setView afterwards, and
     * reset to null by disposeTip.
     */
    private NumberTipPopup tip;
    
    /**
     * 设置提示框是否可见。
     * 
     * @param visible true可见，false不可见
     */
    public void setTipVisible(boolean visible) {
        if (tip != null)
        {
            tip.setVisible(visible);
        }
    }
    
    // 视图 view，行 row，列 column
    public void showTipForCell(SheetView view, int row, int column)
    {
        // Only the app context's active view may show the tip; any other view returns without
        // touching the popup.
        if (view == null || view != view.getSheetPane().getAppContext().getActiveView())
        {
            return;
        }
        if (!view.isShowing() || !view.isTipEnabled())
        {
            if (tip != null)
            {
                tip.setVisible(false);
            }
            return;
        }
        
        if (view.isEditing())
        {
            if (tip != null)
            {
                tip.setVisible(false);
            }
            return;
        }
        
        // A tip that is already showing is hidden first, and focus goes back to the sheet.
        if (tip != null && tip.isVisible())
        {
            tip.setView(view);
            tip.setVisible(false);
            view.requestFocus();
        }
        
        SheetModel model = view.getSheetModel();
        if (model.isRangeLocked(row, column, row, column, false))
        {
            return;
        }
        
        if (model.getBook().isReadOnly())
        {
            return;
        }
        
        CellStyle style = model.getCellStyle(row, column);
        if (style == null || !style.textFormat)
        {
            return;
        }
        // A text-formatted cell whose formatType is 0 still gets no tip.
        if (style.formatType == 0)
        {
            return;
        }
        
        Vector<CellRange> selects = model.getSelectedRanges();
        // With more than one selected range there is no tip, because the conversion works on one
        // rectangle.
        if (selects == null || selects.size() > 1)
        {
            return;
        }
        CellRange sel = selects.elementAt(0);
        if (sel == null)
        {
            return;
        }
        if (model.isRangeLocked(sel.getStartRow(), sel.getStartColumn(), sel.getEndRow(), sel.getEndColumn(), false))
        {
            return;
        }
        
        // The popup is created lazily; later calls only point it at the current view.
        if (tip == null)
        {
            tip = new NumberTipPopup(view, this);
        }
        else
        {
            tip.setView(view);
        }
        Rectangle rect = computeTipBounds(view, model, row, column);
        if (rect == null)
        {
            tip.setVisible(false);
            view.requestFocus();
            return;
        }
        
        int width = tip.getWidth();
        
        // If the first visible column lies right of the cell, the cell is scrolled out of view and
        // the tip is hidden.
        int cellColumnIndex = model.getFirstVisibleColumn(view.getOriginX(), view.getOriginY());
        if (cellColumnIndex > column)
        {
            tip.setVisible(false);
            view.requestFocus();
            return;
        }
        
        // Example, left to right: the cell is the first visible column, rect.x=0, width 64, tip
        // width 20, so x=0+64+3=67, right of the cell; otherwise x=rect.x-20-3, left of it. Right
        // to left mirrors this from the view width: width 500, rect.x 100, not the first column,
        // gives 500-100+3=403.
        if (view.isRightToLeft())
        {
            if (column == cellColumnIndex)
            {
                rect.x = view.getWidth() - rect.x - rect.width - width - 3;
            }
            else
            {
                rect.x = view.getWidth() - rect.x + 3;
            }
        }
        else
        {
            if (column == cellColumnIndex)
            {
                rect.x = rect.x + rect.width + 3;
            }
            else
            {
                rect.x = rect.x - width - 3;
            }
        }
        
        Point loc = view.getLocationOnScreen();
        int sx = rect.x + loc.x;
        int sy = rect.y + loc.y;
        
        // The variable now holds the first visible row; a cell in that row gets the tip dropped
        // below it by its height, and a row above it is out of view.
        cellColumnIndex = model.getFirstVisibleRow(view.getOriginX(), view.getOriginY());
        if (cellColumnIndex == row)
        {
            sy += rect.height;
        }
        else if (cellColumnIndex > row)
        {
            tip.setVisible(false);
            view.requestFocus();
            return;
        }
        Rectangle visibleRect = view.getVisibleRect();
        // This test uses view-relative coordinates; visibleRect only becomes screen-based after
        // this point.
        if (rect.x > visibleRect.width || rect.y > visibleRect.height)
        {
            tip.setVisible(false);
            view.requestFocus();
            return;
        }
        
        visibleRect.x += loc.x;
        visibleRect.y += loc.y;
        int pHeight = tip.getHeight();
        // Right-edge clamp: visible x 100, width 400, tip width 50, sx 480 gives 530>500, so
        // sx=450.
        if (sx + width > visibleRect.x + visibleRect.width)
        {
            sx = visibleRect.width + visibleRect.x - width;
        }
        int top = visibleRect.y + view.getHeaderHeight();
        // A tip above the header band moves to the right of the cell and no higher than the band's
        // bottom.
        if (sy < top)
        {
            sx = rect.x + rect.width + loc.x + 5;
            sy = rect.y > top ? rect.y : top;
        }
        if (sy + pHeight > visibleRect.y + visibleRect.height)
        {
            sy = visibleRect.height + visibleRect.y - pHeight;
        }
        if (sx < visibleRect.x)
        {
            sx = visibleRect.x;
        }
        // A non-positive screen coordinate hides the tip instead of showing it off screen.
        if (sx <= 0 || sy <= 0)
        {
            tip.setVisible(false);
            view.requestFocus();
            return;
        }
        
        if (model.isRowHidden(row) || model.isColumnHidden(column))
        {
            tip.setVisible(false);
            view.requestFocus();
            return;
        }
        
        // visibleRect is passed in screen coordinates.
        tip.setTipLocation(sx, sy, visibleRect);
        tip.setVisible(true);
        view.requestFocus();
    }
    
    // 单元格所在合并区域的范围，不在合并区域时为单元格本身的范围
    private Rectangle computeTipBounds(SheetView view, SheetModel model,
            int row, int column)
    {
        // The first merged range holding the cell decides the bounds: the top-left cell's origin
        // plus the summed widths and heights of every spanned column and row, so a merge B2:C3
        // gets width(B)+width(C).
        Vector<CellRange> merges = model.getMergedRanges();
        int mcount;
        if (merges != null && (mcount = merges.size()) != 0)
        {
            for (int m = 0; m < mcount; m++)
            {
                CellRange range = merges.get(m);
                if (range != null && range.contains(row, column))
                {
                    Rectangle bound = view.getCellBounds(range.getFirstRow(), range.getFirstColumn());
                    bound.width = view.getColumnsWidth(range.getFirstColumn(), range.getLastColumn());
                    bound.height = view.getRowsHeight(range.getFirstRow(), range.getLastRow());
                    return bound;
                }
            }
        }
        return view.getCellBounds(row, column);
    }
    
    /**
     * 将所选区域中的单元格内容转为数值。
     * 
     * @param model 模型
     * @param row 行
     * @param column 列
     */
    public void convertTextToNumber(SheetModel model, int row, int column)
    {
        if (model.getBook().isReadOnly())
        {
            return;
        }
        
        CellStyle style = model.getCellStyle(row, column);
        if (style == null || !style.textFormat)
        {
            return;
        }
        if (style.formatType == 0)
        {
            return;
        }
        
        // The clicked cell must hold a value; if it is empty, nothing in the selection is
        // converted.
        Object obj = model.getCellValue(row, column);
        if (obj == null)
        {
            return;
        }
        
        Vector<CellRange> selects = model.getSelectedRanges();
        if (selects == null || selects.size() > 1)
        {
            return;
        }
        CellRange sel = selects.elementAt(0);
        if (sel == null)
        {
            return;
        }
        if (model.isRangeLocked(sel.getStartRow(), sel.getStartColumn(), sel.getEndRow(), sel.getEndColumn(), false))
        {
            return;
        }
        
        Object value;
        boolean needRecal = false;
        ChangeList cl = new ChangeList();
        // The conversion command for the whole selection is recorded before any cell changes.
        cl.addEdit(new ConversionCommand(model, sel.getStartRow(), sel.getStartColumn(), sel.getEndRow(), sel.getEndColumn(), 2));
        for (int r = sel.getStartRow(); r <= sel.getEndRow(); r++)
        {
            for (int c = sel.getStartColumn(); c <= sel.getEndColumn(); c++)
            {
                // Each cell is checked again with the same style and value filters; cells that
                // fail are skipped, not treated as errors.
                style = model.getCellStyle(r, c);
                if (style == null || !style.textFormat)
                {
                    continue;
                }
                if (style.formatType == 0)
                {
                    continue;
                }
                
                obj = model.getCellValue(r, c);
                if (obj == null)
                {
                    continue;
                }
                
                // The cell's existing style object is left as it is; a copy with number format,
                // text flag and format type reset replaces it.
                style = (CellStyle) style.clone();
                style.resetNumberFormat();
                style.resetTextFlag();
                style.resetFormatType();
                model.prepareCellEdit(r, c, -1, -2);
                model.setCellStyle(r, c, style, 0);
                
                // A formula cell first goes through ValueUtil.toPlainValue, so its result, not the
                // cell object, supplies the text.
                if (obj instanceof FormulaCell)
                {
                    obj = ValueUtil.toPlainValue((FormulaCell) obj);
                }
                
                // The text is evaluated as if typed at (r,c), so "12" can become a number.
                value = FormulaEvaluator.instance.evaluateText(obj.toString(), model, r, c);
                model.setCellValue(r, c, value, 1);
                needRecal = true;
            }
        }
        // Closing the list posts every cell change as one named workbook edit.
        cl.end();
        EmbedSSUtil.postWorkbookEdit(cl, model.getBook(), "文本转换为数值");
        
        tip.setVisible(false);
        // A recalculation runs only if at least one cell was rewritten.
        if (needRecal)
        {
            RecalcEngine.runNaturalRecalc(model.getBook());
        }
    }
    
    public void disposeTip()
    {
        if (tip == null)
        {
            return;
        }
        // After release and removeAll the field is nulled, so the next showTipForCell builds a new
        // popup; later calls return early.
        tip.release(true);
        tip.removeAll();
        tip = null;
    }
}
