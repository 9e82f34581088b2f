package emo.sheet;

import core.calc.dialog.widget.ErrorLabel;
import app.sheet.edit.DoorCache;
import app.sheet.edit.DoorManager;
import app.sheet.edit.FillPlanner;
import app.sheet.edit.RefShifter;
import app.print.action.BorderRangeAction;
import app.conditional.SheetCache;
import app.clip.paste.PasteHandler;
import app.clip.paste.RangeFill;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.formula.FormulaEvaluator;
import app.formula.FunctionDispatcher;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.layout.TextOps;
import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.layout.ChartHolder;
import app.layout.Host;
import app.model.tree.node.NodeRef;
import app.model.sheet.ActiveEditor;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.style.CellStyle;
import core.macro.record.log.CellInputLog;
import core.macro.record.log.MacroLog;
import app.calc.cell.FormulaCell;
import core.rich.edit.InlineEditor;
import app.persist.ShareMessages;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import app.ss.util.ValueUtil;
import core.util.error.InputException;

import emo.doors.CellAttribute;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.value.CellValue;
import emo.ss1.edit.CellRangeEdit;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.DoorLayoutUtil;
import app.sheet.feature.style.StyleLookup;
import emo.system.AppContext;
import emo.system.MessageBox;
import java.util.Vector;

/**
 * Sheet-level workbook view that commits typed input to the selected sheets and shifts, deletes or
 * restyles selected ranges, recording each edit for undo and sending it through ShareMessages.
 */
public class SheetTable extends SheetBase implements Disposable, Workbook
{
    private DocumentModel document;
    public StyleTable calcEngine;
    private SheetModel activeCell;
    public CellStyle cursor;
    public int activeIndex = -1;
    private SheetCache overlay;

    /**
     * Null sheet or no effective style gives false. Because && binds tighter than ||, the "@"
     * format code is tested only when formatType is 11; formatType 9 or a quote prefix is enough
     * on its own.
     */
    public boolean isArrayCell(SheetModel sheet, int row, int col)
    {
        if(sheet != null)
        {
            CellStyle style = StyleLookup.getEffectiveStyle(calcEngine, sheet, row, col);
            return style == null ? false : style.formatType == 9 || style.quotePrefix || style.formatType == 11 && style.formatCode.equals("@");
        }
        return false;
    }
    
	/**
	 * Writes one typed value at row/col. The finally block runs on every return, including the
	 * early ones: it restores the suspend flag, clears flag 4 on the selected sheets, refreshes
	 * any pending model and switches input mode off.
	 */
	public boolean commitInput(Object value, int row, int col, int mode, CellStyle style)
	{
        AppContext.setInputMode(true);
        // Read before the setSuspended(false) below so that the finally block can put it back.
        boolean isSuspend = isSuspended();
        try{
            SheetModel[] sel_cells = getSelectedCells();
            Vector sel_list = getCurrentList();
            // -1 rejects the input and 1 means the call already consumed it. Only other results go
            // on to the normal write.
            int preResult = SheetHitUtil.setCellText(sel_cells[0], row, col, value);
            if(preResult == -1)
            {
                return false;
            }
            if(preResult == 1)
            {
                return true;
            }
            // Must stay ahead of value.toString() below, which would throw on null.
            if(value == null)
            {
                RecalcEngine.refreshSheet(document.getBook(), this);
                return true;
            }
            setSuspended(false);
            boolean istableclear = false;
            if(mode == 0 && DoorManager.getStrictMode())
            {
                if(!DoorManager.checkSelection(getSheetName(), sel_cells, sel_list))
                {
                    MessageBox.show("w10203");
                    return false;
                }
                istableclear = true;
            }
            // On a protected sheet, mode 2 input is treated as mode 1. The formula branch below is
            // then skipped and the input reaches the range fill at the end.
            if(DoorLayoutUtil.isProtectedSheet(this) && mode == 2) {
                mode = 1;
            }
            // shrew is the possibly shortened undo description; inputText keeps the full text for
            // the macro and input logs.
            String shrew = "";
            String inputText = "";
            startUpdate();
            ChangeList change = new ChangeList();
            boolean isHyperlink = false;
            String text;
            if(value instanceof NodeRef)
            {
                text = ValueUtil.linkText((NodeRef)value);
                isHyperlink = true;
            }
            else
            {
                text = value.toString();
            }
            Object acell = null;
            if(text != null && text.length() > 0)
            {
                try
                {
                    shrew = text;
                    inputText = shrew;
                    // 过长的内容截断后用于撤销描述
                    if(shrew.length() > 32)
                    {
                        // 29 characters plus "..." keep the description at 32. For example, a
                        // 40-character entry becomes its first 29 characters followed by "...".
                        shrew = new StringBuilder(String.valueOf(shrew.substring(0, 29))).append("...").toString();
                    }
                    SheetModel st = getCurrent();
                    boolean quoted = ValueUtil.isQuoted(text);
                    boolean iscellset = false;
                    // Because of short-circuiting, iscellset is assigned only for unquoted text
                    // and stays false for quoted input.
                    if(!quoted && !(iscellset = isSpecialCell(st, row, col)))
                    {
                        acell = FormulaEvaluator.evaluateObject(text, st, (mode == 2) ? (short)2:(short)0);
                        // A numeric result always gets a fresh style, so any style passed in by
                        // the caller is dropped.
                        if (acell instanceof Number)
                        {
                            style = new CellStyle(this);
                            style.userDefined = true;
                        }
                        else
                        {
                            if(null == style)
                            {
                                style = new CellStyle(this);
                            }
                            style.userDefined = true;
                            
                            if(acell instanceof String)
                            {
                                if(((String)acell).length() != 0)
                                {
                                    style.quotePrefix = ValueUtil.isQuoted((String)acell);
                                    // When evaluation returns the text unchanged, the original
                                    // value object is kept, so a link object is stored as itself.
                                    if(acell.equals(text))
                                    {
                                        acell = value;
                                    }
                                }
                                else
                                {
                                    // An empty string result turns into null, which clears the
                                    // cell later on.
                                    acell = null;
                                }
                            }
                        }
                        
                        style.merge(FormulaEvaluator.getResultCache(getModel().getBook()));
                        style.autoFormat = true;
                        style.valueType = 0;
                    }
                    else
                    {
                        if(null == style)
                        {
                            style = new CellStyle(this);
                        }
                        style.userDefined = true;
                        style.quotePrefix = quoted;
                        style.autoFormat = true;
                        // For a link typed into a cell where isSpecialCell is true, text that
                        // parses as a Formula is stored as plain text instead of as the link
                        // object.
                        if(iscellset && isHyperlink)
                        {
                            if(FormulaEvaluator.evaluateObjectSimple(text, st) instanceof Formula)
                            {
                                acell = text;
                            }
                            else
                            {
                                acell = value;
                            }
                        }
                        else
                        {
                            acell = value;
                        }
                        // The leading quote is removed before the numeric test, so quoted digits
                        // still give valueType 4.
                        double number = FormulaEvaluator.evaluateNumber(quoted ? text.substring(1) : text, st, 1);
                        // NaN 不等于自身，表示不是数字
                        if(number == number)
                        {
                            style.valueType = 4;
                        }
                        else
                        {
                            style.valueType = 0;
                        }
                    }
                    
                    //单元格被换行
                    if(isHyperlink && (text.indexOf(10) != -1 || text.indexOf(13) != -1))
                    {
                        // 10 and 13 are line feed and carriage return. Only link text is checked,
                        // and either character turns on wrapping and multi-line display.
                        style.wrapText = true;
                        style.multiLine = true;
                    }
                    // The quote prefix character itself is never stored. It is cut from plain
                    // strings and stripped inside FormulaCell content.
                    if(style.quotePrefix)
                    {
                        if(acell instanceof String)
                        {
                            acell = ((String)acell).substring(1);
                        }
                        else if(acell instanceof FormulaCell)
                        {
                            TextOps.stripQuote(st, (FormulaCell)acell);
                        }
                    }
                    //当Cell是一个数字时,检测是否为文本格式
                    if(acell instanceof Number)
                    {
                        CellStyle cs = StyleLookup.getEffectiveStyle(calcEngine, getCurrent(), row, col);
                        // A number typed into a cell whose effective format type is 9 is kept as
                        // the typed text.
                        if((cs == null ? 0 : cs.formatType) == 9)
                        {
                            acell = text;
                        }
                    }
                    
                }catch(InputException e)
                {
                    // The error label is shown only when it already has tooltip text, and only
                    // when both the input bar and the view exist.
                    if(document.getBook().inputBar != null && document.getBook().getView() != null)
                    {
                        ErrorLabel error = ((FormulaBar)document.getBook().inputBar).getErrorLabel((SheetView)document.getBook().getView());
                        if(error.getToolTipText() != null)
                        {
                            error.setVisible(true);
                            ((FormulaBar)document.getBook().inputBar).setErrorVisible(true);
                        }
                    }
                    ActiveEditor cellEditor = getModelView().getActiveEditor();
                    if(cellEditor != null && cellEditor.getEditor() instanceof InlineEditor)
                    {
                        getModelView().repaint(getCurrent(), 1);
                    }
                    return false;
                }
            }
            else
            {
        		// Empty text leaves acell null, so the single-cell path below clears the cell.
        		if(null == style)
        		{
        			style = new CellStyle(this);
        		}
                style.autoFormat = true;
                style.valueType = 0;
            }
            
            // A formula in mode 2 is inserted across the whole selection in one step instead of
            // into a single cell.
            if(mode == 2 && (acell instanceof Formula))
            {
                if(DoorLayoutUtil.canApplyDoorsFlag(this, sel_cells, sel_list, true))
                {
                    return true;
                }
                if(DoorLayoutUtil.allDoorsAvailable(sel_cells, sel_list) && SheetHitUtil.checkOverlapAll(sel_cells, sel_list, true))
                {
                    CellRange cr[] = new CellRange[sel_list.size()];
                    sel_list.toArray(cr);
                    if(!canProcess(sel_cells, cr, 18, 0))
                    {
                        return false;
                    }
                    PasteHandler.cancelPaste(document.getBook());
                    //清除选中区域内的叉
                    DoorLayoutUtil.removeDoorsFromSheets(sel_cells, sel_list);
                    // Doors removed just above are restored only when the insert succeeds.
                    boolean inserted = DoorCache.insertObjects(this, sel_cells, sel_list, acell, row, col, shrew, change);
                    if(inserted)
                    {
                        DoorLayoutUtil.restoreDoors(sel_cells, sel_list);
                    }
                    MacroLog.recordInput(document.getBook(), inputText, acell, 2);
                    return inserted;
                }
                return false;
            }
            //判断输入是输入到单个单元格还是到区域
            if(mode != 1 && mode != 2)
            {
                // A locked cell in any selected sheet returns true without writing anything.
                for(int tt = sel_cells.length - 1;tt >= 0;--tt)
                {
                    if(!sel_cells[tt].isUnprotected() && DoorLayoutUtil.isRangeProtected(sel_cells[tt], row, col, row, col, 0, true, false))
                    {
                        return true;
                    }
                }

                if(!DoorLayoutUtil.isRangeFreeOfDoors(sel_cells, row, col, 1, 1))
                {
                    return false;
                }
                CellRange cr[] = new CellRange[sel_list.size()];
                sel_list.toArray(cr);
                // A refused check here also returns true, not false.
                if(!canProcess(sel_cells, cr, 16, 0))
                {
                    return true;
                }
                
                DoorLayoutUtil.removeDoorRange(sel_cells, row, col, row, col);
                String snhIndex = "";
                if(istableclear)
                {
                    if(!DoorManager.canPlaceDoorsAt(document.getBook(), getSheetName(), getSelectedNames(), row, col, row, col))
                    {
                        return false;
                    }
                    change.add(DoorManager.createView(this));
                }
                // inputValue keeps the original result because acell is replaced with a per-sheet
                // copy inside the loop.
                Object inputValue = acell;
                for(int i = 0; i < sel_cells.length; i++)
                {
                    SheetModel st = sel_cells[i];
                    if(!st.isLocked())
                    {
                        change.add(new CellRangeEdit(st, row, col, row, col, 0));
                        CellStyle oldstyle = st.getCellStyle(row, col);
                        // When both the old and new styles are numeric, the new style's number
                        // format is cleared so the merge keeps the existing one. style is shared
                        // by all sheets in the loop, so the cleared format stays cleared for later
                        // sheets.
                        if(isNumericType(style) && isNumericType(oldstyle))
                        {
                            style.clearNumberFormat();
                        }
                        
                        if(style != null)
                        {
                            // A cell without a style takes the new style only when the style table
                            // already holds it. Otherwise its index is left unchanged.
                            if(oldstyle == null)
                            {
                                int cellStyleIdx = calcEngine.indexOf(style);
                                if(cellStyleIdx != -1)
                                {
                                    st.setStyleIndex(row, col, cellStyleIdx, 0);
                                }
                            }
                            else
                            {
                                oldstyle = (CellStyle)oldstyle.clone();
                                oldstyle.merge(style);
                                int cellstyleIndex = calcEngine.indexOf(oldstyle);
                                // A merged style that is not in the table gets index -2. It keeps
                                // -1 only when the row style, column style and sheet default
                                // indexes are all -1 as well.
                                if(cellstyleIndex == -1 && (cellstyleIndex != st.getRowStyleIndex(row) || cellstyleIndex != st.getColumnStyleIndex(col) || cellstyleIndex != ((SheetHeader)st).defaultStyleIndex))
                                {
                                    cellstyleIndex = -2;
                                }
                                if(cellstyleIndex != st.getStyleIndex(row, col))
                                {
                                    st.setStyleIndex(row, col, cellstyleIndex, 0);
                                }
                            }
                        }
                        
                        // Captured before the write so the recalculation check below can compare
                        // the old and new values.
                        Object oldValue = st.getCellValue(row, col);
                        if(acell == null && st.getCellContent(row, col) == null)
                        {
                            Change ea = recordCellChange(st, row, col, acell);
                            // A null change stops the whole input and returns false, and sheets
                            // after this one are not written.
                            if(ea == null)
                            {
                                change.end();
                                return false;
                            }
                            change.add(ea);
                        }
                        else
                        {
                            if(acell instanceof Formula)
                            {
                                // Each sheet gets its own clone of the original formula, never a
                                // copy already owned by another sheet.
                                acell = ((CellAttribute)inputValue).clone();
                            }
                            else if(acell instanceof FormulaCell)
                            {
                                FormulaCell cc = (FormulaCell)acell;
                                // A FormulaCell built on another sheet's cell data is re-cloned
                                // onto this sheet's data before it is stored.
                                if(cc.getCellData() != st.getCellData())
                                {
                                    acell = cc.clone(cc.getCellData(), -1, st.getCellData(), -1, 0);
                                }
                            }
                            Change ea = recordCellChange(st, row, col, acell);
                            // The owner is set and the null value is cleared only after
                            // recordCellChange has written the value.
                            if(acell instanceof Formula)
                            {
                                ((Formula)acell).setOwner(st.getFormulaContext());
                            }
                            else if(acell == null)
                            {
                                st.clearCell(row, col);
                            }
                            if(ea == null)
                            {
                                change.end();
                                return false;
                            }
                            change.add(ea);
                        }

                        // 生成当前行的sheetID集合
                        snhIndex += (char) st.getSheetId();
                        
                        RecalcEngine.setCellChecked(document.getBook(), oldValue, document.getName(),
                                ((SheetHeader)st).sheetIndex, row, col, acell, acell instanceof Formula);
                        
                        change.add(st.adjustRows(row, row, true, 5));
                        // Auto-fit runs only for numeric values on rows that are not fixed-height.
                        // When the cell had a style, oldstyle here is the merged copy.
                        if(isNumericValue(acell) && (oldstyle == null || oldstyle != null && !oldstyle.fixedHeight))
                        {
                            change.add(st.autoFitCell(row, col));
                        }
                        st.markDirty(2L);
                    }
                }
            	// Event code 16 matches the canProcess check above. The list is ended before it is
            	// handed to the undo history.
            	dispatchEvent(sel_cells, new CellRange[]{new CellRange(row, col, row, col)}, 16, change);
                change.end();
                EmbedSSUtil.addEdit(document.getBook(), change,
                        MediaLocator.describe(shrew, sel_list, 0), document.getName(), snhIndex);
                PasteHandler.cancelPaste(document.getBook());
                CellInputLog.record(document.getBook(), inputText, acell);
                return true;
            }
            // Range path for mode 1, and for mode 2 input that is not a formula.
            if(DoorLayoutUtil.canApplyDoorsFlag(this, sel_cells, sel_list, true))
            {
                return true;
            }
            if(DoorLayoutUtil.allDoorsAvailable(sel_cells, sel_list) && SheetHitUtil.checkOverlapAll(sel_cells, sel_list, true))
            {
                //清除选中区域内的叉
                DoorLayoutUtil.removeDoorsFromSheets(sel_cells, sel_list);
                // Doors are removed and put back before the fill so pasteRange sees them in
                // restored form.
                DoorLayoutUtil.restoreDoors(sel_cells, sel_list);
                boolean filled = RangeFill.pasteRange(this, row, col, acell, style, change);
                MacroLog.recordInput(document.getBook(), inputText, acell, 1);
                return filled;
            }
            return false;
        }
        finally
        {
            setSuspended(isSuspend);
            
            SheetModel[] st = getSelectedCells();
            if(st != null)
            {
                for(int j = st.length - 1;j >= 0;--j)
                {
                    st[j].clearFlag(4);
                }
            }
            DocumentModel mid = document.getBook().getModelRegistry().getPendingModel();
            if(mid != null)
            {
                mid.refresh();
                document.getBook().getModelRegistry().clearPending();
                if(overlay != null)
                {
                    overlay.refresh();
                }
            }
            AppContext.setInputMode(false);
        }
    }

    /**
     * A Formula is judged by its current value and a ChartHolder counts as numeric. An ObjectValue
     * only triggers ValueSupport.prepare(), leaves cc null and gives false.
     */
    public boolean isNumericValue(Object acell)
    {
        Object cc = null;
        if (acell instanceof Formula)
            cc = ((Formula) acell).getValue();
        else if (acell instanceof ObjectValue)
            ValueSupport.prepare();
        else
        	cc = acell;
        if (cc instanceof ChartHolder)
        	return true;
        if (cc instanceof Number)
        {
            return true;
        }
        if(cc != null)
        {
            Object normalized = FunctionDispatcher.normalizeValue(cc);
            if((normalized instanceof CellValue)
                    || (normalized instanceof ChartCellContent))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Writes one cell, optionally applies an automatic style, and broadcasts the new value with
     * its final style. Returns the change that recorded the write.
     */
    private Change recordCellChange(SheetModel sheet, int row, int col, Object value)
    {
        ChangeList change = new ChangeList();
        boolean isAutoNum = false;
        
        // An automatic style is considered only when a non-null value goes into an empty cell
        // whose style index is below 1.
        if (value != null && sheet.getCellValue(row, col) == null && sheet.getStyleIndex(row, col) < 1)
        {
            isAutoNum = true;
        }
        
        change.add(sheet.setCellValues(row, col, 1, 1, value, 5));

        if (isAutoNum && getModel().getBook().getSettings().isAutoFormatEnabled() && getModel().getBook().getSettings().isAutoStyleEnabled())
        {
            int index = DoorLayoutUtil.findAutoStyle(this, sheet, row, col);
            if (index != -1)
            {
            	sheet.setStyleIndex(row, col, index, 1);
                CellStyle autoStyle = calcEngine.getStyle(index);
                
                // A FormulaCell is re-cloned inside the same cell data, styled, and put back in
                // place of the cell that was just written.
                if (value instanceof FormulaCell)
                {
                    FormulaCell cell = (FormulaCell)value;
                    CellData data = sheet.getCellData();
                    FormulaCell nv = (FormulaCell)cell.clone(data, -1, data, -1, 0);
                    TextOps.applyStyle(sheet, nv, autoStyle);
                    sheet.putCell(row, col, nv);
                }
            }
        }

        // Read after any automatic style so the broadcast carries the style the cell ends up with.
        CellStyle cs = sheet.getCellStyle(row, col);
        Object[] objs;
        // A FormulaCell sends its text and style, leaving the third slot null. A Formula sends
        // value, style and expression. Any other value sends value and style.
        if (value instanceof FormulaCell)
        {
            objs = new Object[3];
            objs[0] = ValueUtil.cellText((FormulaCell)value);
            objs[1] = cs;
        }
        else if (value instanceof Formula)
            objs = new Object[]{value, cs, ((Formula)value).getExpression()};
        else
            objs = new Object[]{value, cs};

        Vector ranges = new Vector<>();
        ranges.add(new CellRange(row, col, row, col));
        ShareMessages.send(this, String.valueOf('\0'), new int[] { sheet.getSheetId() }, ranges, null, objs);
        
        change.end();
        return change;
    }
    
    public Change applyStyleToSelection(boolean row, boolean col)
    {
        return applyStyle(getCurrentList(), row, col);
    }
    
    /**
     * Returns null when the list is null or canProcess refuses. The same list goes to
     * ShareMessages before and after the format.
     */
    public Change applyStyle(Vector sel_list, boolean row, boolean col)
    {
        if(sel_list == null)
        {
            return null;
        }
        // The row flag becomes bit 1 and the column flag bit 0, then each result is mapped to a
        // canProcess code: 0→5, 1→3, 2→9, 3→7. For example, row=true and col=false gives 2, which
        // maps to 9.
        int ret = row ? 1:0;
        ret = ret << 1 | (col ? 1:0);
        Vector new_list = CellArrayUtil.sortDoors(sel_list, row, col);
        DoorManager.pendingDoors.clear();
        
        CellRange[] cr = new CellRange[new_list.size()];
        new_list.toArray(cr);
        
        if(ret == 0)
        {
            ret = 5;
        }
        else if(ret == 1)
        {
            ret = 3;
        }
        else if(ret == 2)
        {
            ret = 9;
        }
        else if(ret == 3)
        {
            ret = 7;
        }
        if(!canProcess(getSelectedCells(), cr, ret, 0))
        {
            return null;
        }
        
        // 保存关键信息
        String mediaLocator = row ? "0":"1";
        mediaLocator += col ? "0":"1";
        mediaLocator += (char) activeCell.getSheetId();
        // The locator holds the row flag, then the column flag, with true written as "0", then the
        // sheet id as one char. For example, row=true and col=false gives "01" followed by the id.
        ShareMessages.send(this, String.valueOf('\u001f'), getCellIndexArray(), new_list, mediaLocator, null);
        
        Change cell = applyFormatRange(row, col, new_list);
        
        ShareMessages.sendDone(this, String.valueOf('\u001f'), getCellIndexArray(), new_list, mediaLocator);
        return cell;
    }
    
    /**
     * 删除单元格
     * 
     */
    public void deleteCells(boolean row, boolean col)
    {
        DoorManager.pendingDoors.clear();
        SheetModel[] sm = getSelectedCells();
        // When selected sheets share door links, only the current sheet is changed.
        if(DoorLayoutUtil.hasMultiSheetDoorLinks(sm))
        {
			sm = new SheetModel[] { getCurrent() };
		}
        // Taken after any narrowing above, so the closing message lists only the sheets actually
        // changed.
        int[] sms = toIds(sm);
        
        Vector new_list = getCurrentList();
        if(sm == null || new_list == null)
        {
            return;
        }
        int ret = row ? 1:0;
        ret = ret << 1 | (col ? 1:0);
        
        CellRange[] cr = new CellRange[new_list.size()];
        new_list.toArray(cr);
        
        if(ret == 0)
        {
            ret = 5;
        }
        else if(ret == 1)
        {
            ret = 3;
        }
        else if(ret == 2)
        {
            ret = 9;
        }
        else if(ret == 3)
        {
            ret = 7;
        }
        if(!canProcess(getSelectedCells(), cr, ret, 0))
        {
            return;
        }
        // 保存关键信息
        String mediaLocator = row ? "1":"0";
        mediaLocator += col ? "1":"0";
        // Flag 4 makes performFormat build an undo list. A null result records nothing and sends
        // no closing message.
        Change change = performFormat(sm, new_list, row, col, 4);
        if(change == null)
        {
            return;
        }

        PasteHandler.cancelPaste(document.getBook());
        EmbedSSUtil.addSheetEdit(document.getBook(), change, "\u5220\u9664\u5355\u5143\u683c", getSheetName(), toIds(sm), true, false);
        
        ShareMessages.sendDone(this, String.valueOf('\u001f'), sms, new_list, mediaLocator);
    }
    
    /**
     * Repeats the canProcess check on the given list. Flag 260 contains bit 4, so the returned
     * change is recorded.
     */
    public Change applyFormatRange(boolean row, boolean col, Vector sel_list)
    {
        SheetModel[] cells = getSelectedCells();
        if(cells == null || sel_list == null)
        {
            return null;
        }
        int ret = row ? 1:0;
        ret = ret << 1 | (col ? 1:0);
        
        CellRange[] cr = new CellRange[sel_list.size()];
        sel_list.toArray(cr);
        
        if(ret == 0)
        {
            ret = 5;
        }
        else if(ret == 1)
        {
            ret = 3;
        }
        else if(ret == 2)
        {
            ret = 9;
        }
        else if(ret == 3)
        {
            ret = 7;
        }
        if(!canProcess(getSelectedCells(), cr, ret, 0))
        {
            return null;
        }
        
        PasteHandler.cancelPaste(document.getBook());
        return performFormat(cells, sel_list, row, col, 260);
    }

    /**
     * An undo list is built only when flag has bit 4; without it the result is null even on
     * success. Bit 0x4000000 suppresses the opening ShareMessages call.
     */
    public Change performFormat(SheetModel[] cells, Vector sel_list, boolean row, boolean col, int flag)
    {
        if(cells != null && sel_list != null)
        {
            int flag0 = row ? 1 : 0;
            flag0 = flag0 << 1 | (col ? 1 : 0);

            ChangeList change = (flag & 4) != 0 ? new ChangeList() : null;

            // The suspend flag is cleared for the duration and put back in finally, even if a step
            // throws.
            boolean b = isSuspended();
            setSuspended(false);
            try
            {
                if((flag & 0x4000000) == 0)
                {
                    String mediaLocator = row ? "1" : "0";
                    mediaLocator += col ? "1" : "0";
                    ShareMessages.send(this, String.valueOf('\u001f'), toIds(cells), sel_list, mediaLocator, null);
                }

                // A single sheet with only the column flag set converts the list to a door vector
                // before sorting.
                if(cells.length == 1 && (flag0 == 1))
                {
                    sel_list = DoorLayoutUtil.toDoorVector(cells[0], sel_list);
                }
                // 对叉排序
                sel_list = CellArrayUtil.sortDoors(sel_list, row, col);

                FillPlanner fp = new FillPlanner(this, cells, sel_list);
                RefShifter fct = new RefShifter(this, cells, sel_list);
                
                // The same view change is added first and again at the end, around all the edits.
                Change view = fct.createView(this);
                if (change != null)
                    change.add(view);
                Change ev = DoorManager.createViewFor(this, 0);
                if (change != null)
                    change.add(ev);
                // The row flag selects a forward fill and column rebuild. Otherwise a backward
                // fill and row rebuild are used.
                if(row)
                {
                    ev = fp.planForwardFill(false, col);
                }
                else
                {
                    ev = fp.planBackwardFill(false, col);
                }
                if (change != null)
                    change.add(ev);
                
                if(row)
                {
                    ev = fct.buildCols(false, col);
                }
                else
                {
                    ev = fct.buildRows(false, col);
                }
                if (change != null)
                    change.add(ev);
                
                // Each sheet is marked for range tracking before its cells are shifted.
                for(int i = 0;i < cells.length;++i)
                {
                    RangeTracker.markSheet(getModel().getBook(), getSheetName(), cells[i].getSheetId(), false);
                    ev = cells[i].shiftCells(sel_list, flag0, flag);
                    
                    if (change != null)
                        change.add(ev);
                }
                BorderRangeAction border = new BorderRangeAction(this, toIds(cells), sel_list, row, false, col, 0, fct);
                if (change != null)
                    change.add(border);

                ev = fct.applyAdjust(row, false, col);
                if (change != null)
                    change.add(ev);
                Host host = new Host(document.getBook(), getSheetName(), toIds(cells), sel_list, row, false, col);
                if (change != null)
                {
                    change.add(host);
                    change.add(view);
                    change.end();
                }
                // Runs whether or not an undo list was built.
                fct.finishShift(this);
                // flag0 uses the bit encoding above: 0 horizontal before, 1 vertical before, 2
                // horizontal after, 3 vertical after.
                switch(flag0)
                {
                    case 0:
                        MacroLog.recordHorizontalBefore(document.getBook());
                        break;
                    case 1:
                        MacroLog.recordVerticalBefore(document.getBook());
                        break;
                    case 2:
                        MacroLog.recordHorizontalAfter(document.getBook());
                        break;
                    case 3:
                        MacroLog.recordVerticalAfter(document.getBook());
                        break;
                    default:
                        break;
                }
                startUpdate();
                return change;
            }
            finally
            {
                setSuspended(b);
            }
        }
        return null;
    }

    /**
     * Passes no description and true. insertRow passes its own description and false.
     */
    public void applyDisplayFlags(boolean row, boolean col)
    {
        insertCells(getCurrentList(), row, col, null, true);
    }
    
    public void applyDisplayFlagsTo(Vector list, boolean row, boolean col)
    {
        insertCells(list, row, col, null, true);
    }
    
    public void insertRow(boolean row, boolean col)
    {
        insertCells(getCurrentList(), row, col, "\u63d2\u5165\u884c", false);
    }
    
}
