/*
 * Implements drag-and-drop of a cell block. A drag between different workbooks is treated as a
 * copy. dragRange checks the destination sheets, pairs each selected source sheet with a
 * destination sheet and runs applyDrag for each pair, then seals the collected changes into the
 * undo stack. applyDrag records a conversion command over the target block, calls copyCellContent,
 * then records a VerticalSliceAction holding the edit count. copyCellContent fills each target
 * cell with a formula built from the source block's start address, plus any sheet or file
 * qualifier, and copies the source cell's style. RevisionTracker.editCount and limitWarned are
 * static state shared by all drags, so drags must not run concurrently.
 */
package app.clip.paste;

import app.formula.FormulaCalculator;
import app.formula.FormulaRefUtil;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.print.action.FillResultHandler;
import app.doors.obj.FillCellBinding;
import app.hyperlink.LinkUtil;
import app.model.object.ObjectValue;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.media.insert.MediaItem;

import emo.doors.CellRange;
import emo.doors.DoorHelper;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.StyleOps;
import emo.sheet.PivotContainer;
import emo.sheet.layout.DoorLayoutUtil;
import emo.ss1.command.ConversionCommand;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.io.File;
import java.util.Vector;

/**
 * 当拖放内部内容时，撤消重做
 */
public class CellDrag {
	/**
	 * 拖拽的时候创建单元格的修改的的Change
	 * @param sy 原始区块范围的assistant
	 * @param sy1 粘贴区块范围的assistant
	 * @return change
	 */
    public static Change dragCells(Assistant sy, Assistant sy1) {
    	// applyDrag appends its changes to this list, and sealing afterwards keeps any later
    	// entries out of the returned change.
    	ChangeList mchange = new ChangeList();
    	applyDrag(sy, sy1, mchange);
    	mchange.seal();

        return mchange;
    }
    
	/**
	 * 拖拽的时候创建单元格的修改的的Change
	 * @param sy 原始区块范围的assistant
	 * @param sy1 粘贴区块范围的assistant
	 * @param mchange 所要改变的队列
	 */
    public static void applyDrag(Assistant sy, Assistant sy1, ChangeList mchange) {
		// The count is reset so that the VerticalSliceAction added after the copy covers only the
		// edits made by this drag.
		RevisionTracker.editCount = 0;
		RevisionTracker.limitWarned = false;
        
        // 在拖拽的矩形范围内, 将其内内容删除
  	if(mchange != null) {
      	// The target rectangle runs from the start to start plus span minus one. For example,
      	// startRow 3 with rowSpan 4 covers rows 3 to 6. This command is added before the copy so
      	// that it comes ahead of the content changes in the list.
      	mchange.add(new ConversionCommand(sy1.getSheetModel(), ((BlockAssistant) sy1).startRow, ((BlockAssistant) sy1).startCol,
      			((BlockAssistant) sy1).startRow + ((BlockAssistant) sy1).rowSpan - 1, ((BlockAssistant) sy1).startCol + ((BlockAssistant) sy1).colSpan - 1));//for undo/redo
  	}	
      	
        // 复制拖拽的单元格内容到新区域
      	copyCellContent(sy, sy1);//for undo/redo
      	
      	// mchange is null when dragRange runs with cellRecord false. The copy still happens, but
      	// nothing is recorded.
      	if(mchange != null) {
      		mchange.add(new VerticalSliceAction(sy1.getWorkbook(), RevisionTracker.editCount));
      	}
		
		// Resetting again keeps edits made outside a drag from adding to this drag's count.
		RevisionTracker.editCount = 0;
		RevisionTracker.limitWarned = false;
	}
    
    /**
     * 拖拽内部单元格，工作簿中sheet间的拖放等同于复制
     * @param oldRow 原区块起始行坐标
     * @param oldCol 原区块起始列坐标
     * @param rows 原区块的跨行数
     * @param cols 原区块的跨列数
     * @param newRow 新区块起始行坐标
     * @param newCol 新区块起始列坐标
     * @param sou 原源工作簿
     * @param dest 目标工作簿
     * @return 是否正确完成
     */
  	public static boolean dragCellsTo(int oldRow, int oldCol, int rows, int cols, int newRow, int newCol, Workbook sou, Workbook dest) {
  		return dragRange(oldRow, oldCol, rows, cols, newRow, newCol, sou, dest, true);
  	}
  	
  	public static boolean dragRange(int oldRow, int oldCol, int rows, int cols, int newRow, int newCol, Workbook sou, Workbook dest, boolean cellRecord) {
        
  		// A single destination rectangle. For example, newRow 10 with rows 3 spans rows 10 to 12.
  		// It is used for the share message, for applyRanges and for the fill handler.
  		Vector newRects = new Vector();
  		newRects.add(new CellRange(newRow, newCol, newRow + rows - 1, newCol + cols - 1));
  		String souPath = sou.getName();
  		String desPath = dest.getName();
		// Taken before any cell changes, so onFilled receives the ranges as they were before the
		// drag.
		Vector oldRange = dest.getSheetRanges();// for undo redo
  		int[] sdsIndex = sou.getSelectedIndexes();
  		int index = dest.indexOfSheet(dest.getActiveSheet());
  		// 通知其它用户
  		ShareMessages.sendIntMessage(dest, "@", sdsIndex, newRects,  String.valueOf((char) oldRow) + (char) oldCol, null);
  		// des[k] gives the destination sheet for the k-th selected source sheet, and the first
  		// entry is always the active destination sheet.
  		int[] des = new int[sdsIndex.length];
  		des[0] = index;
  		// 目标表索引
  		if (souPath != desPath) {// -----------------------------------跨文件
  			// 选择多个表
  			for (int i = 1; i < sdsIndex.length; i++) {
  				if (dest.getEntry(index + i) == null) {
  					MessageBox.show("w10005");
  					return false;
  				}
  				des[i] = index + i;
  			}
  			dest.setSelection(des);
  		} else
  			des = dest.getSelectedIndexes();
  		
  		AppContext app = sou.getOwner().getAppContext();
  		Assistant assFrom, assTo;
  		ChangeList change = null;
  		int k;
  		// Without cellRecord, change stays null, so applyDrag records nothing.
  		if(cellRecord) {// 加入撒销队列需要
	  		change = new ChangeList();
  		}
  	    // Sheets are processed from the last selected one back to the first.
  	    for (k = sdsIndex.length - 1;k >= 0; k--) {
  	    	int souIndex = sdsIndex[k];
  	    	int desIndex = dest.getEntry(des[k]).getIndex();
  			// 源对象
  			assFrom = PasteHandler.createRangeAssistant(app, souPath, souIndex, oldRow, oldCol, rows, cols);
  			// 目标对象
  			assTo = PasteHandler.createRangeAssistant(
  					dest.getOwner().getAppContext(), desPath, desIndex, newRow, newCol, rows, cols);
  			String err;
  			// Any result other than "CORRECT" is shown to the user and stops the drag.
  			if ((err = assTo.validate((byte) -1)) != "CORRECT") {
  				MessageBox.show(err);
  				return false;
  			}
  			// A conflict level of 2 stops the drag without a message.
  			if(DoorLayoutUtil.getDoorConflictLevel(assTo.getSheetModel(), newRow, newCol, rows, cols) == 2)
				  return false;
  			applyDrag(assFrom, assTo, change);
	    }    
  			
  		boolean enable = app.isUndoEnabled();
  		if (enable)
  			app.setUndoEnabled(false);
  		if (enable)
  			app.setUndoEnabled(true);
  		PasteHandler.cancelPaste(app);
  		if (dest.getActiveSheet() != null)
  			dest.getActiveSheet().addFlags(536870912L);

  		dest.applyRanges(newRects, true);
  		// The sealed list is embedded under the label "拖放". The resulting current undo entry is
  		// then given the old and new ranges through FillResultHandler.onFilled.
  		if(cellRecord) {
			change.seal();// 只用于Undo的容器，防止内部修改
			EmbedSSUtil.embedCell(change, dest, "拖放");// for undo/redo
			ChangeList cur = (ChangeList) EmbedSSUtil.getActiveUndoManager(dest.getOwner().getAppContext()).current();
			if(cur != null) {
				((FillResultHandler)cur).onFilled(oldRange , newRects);
			}  		
  		}
  		return true;
  	}

	/**
	 * 源单元格的内容复制到目标单元格中。
	 */
	static void copyCellContent(Assistant src, Assistant dest) {
		// An empty source leaves the destination untouched.
		if (src.isEmpty())
			return;
		
		int srcRow = ((BlockAssistant) src).startRow;
		int srcCol = ((BlockAssistant) src).startCol;
		int desRow = ((BlockAssistant) dest).startRow;
		int desCol = ((BlockAssistant) dest).startCol;

		// The spans come from the destination, while the source is read at the same offsets. Both
		// blocks are therefore taken to be the same size, which is how dragRange builds them.
		int colSpan = ((BlockAssistant) dest).colSpan;
		int rowSpan = ((BlockAssistant) dest).rowSpan;
		boolean absolute = false;

		// This flag is passed to formatCellAddress to choose the address form.
		if (src.isAbsolute()) {
			absolute = true;
		}

		String name = dest.getPath();
		String path = src.getPath();
		int destIndex = dest.getIndex();
		Formula tf;
		StyleTable desStyleTable;
		StyleTable srcStyleTable;
		DoorHelper dhv = null;
		DoorHelper dh = null;
		SheetModel srcSheetModel;
		SheetModel desSheetModel;
		String srcAuthor;
		int authorIndex = -1;
		int style;

		desSheetModel = dest.getSheetModel();
		srcSheetModel = src.getSheetModel();
		
		Workbook destBook = dest.getWorkbook();
		Workbook sourBook = src.getWorkbook();
		
		srcStyleTable = sourBook.getStyleTable();
		desStyleTable = destBook.getStyleTable();
		
		dh = sourBook.getDoorContext();
		dhv = destBook.getDoorContext();
		
		// In a locked book, cut cells are recorded only in clip mode. Otherwise they are recorded
		// only on a protected sheet. In both cases nothing is recorded while EmbedSSUtil.locked is
		// set.
		boolean recordCutCell = (destBook.getPermissions().isLocked() ? PasteHandler.isInClipMode() : DoorLayoutUtil.isProtectedSheet(destBook))
				&& !EmbedSSUtil.locked;
		String formula = "=";

		// A path that contains a separator is split into directory and file name. For example,
		// "/d/b.x" with sheet "S1" gives ='/d/[b.x]S1'!. Without a separator, the book name and
		// bracketed sheet name are used instead.
		if (!path.equals(name)) {// 将源文件引用路径添加到公式
			int pos;
			if ((pos = path.lastIndexOf(File.separator)) > -1)
			{
				String path1 = path.substring(0, pos + 1);
				String path2 = path.substring((pos + 1), path.length());
				formula += '\'';
				formula += path1 + '[' + path2 + ']';
				formula += srcSheetModel.getTitle();
				formula += "'!";
			}
			else {
				formula += "'" + sourBook.getBookName() + '[' + sourBook.getSheetName() + ']' + srcSheetModel.getTitle() + "'!";
			}
		} else if (src.getIndex() != destIndex) {// 将源表名称引用加入公式
			formula = "='" + srcSheetModel.getTitle() + "'!";
		}

		formula += SheetClipUtils.formatCellAddress(srcRow, srcCol, desRow, desCol, absolute);
		
		// The formula is parsed and calculated once, at the destination start cell.
		tf = (Formula) FormulaEvaluator.instance.evaluateText(formula, desSheetModel, desRow, desCol);
		
		FormulaCalculator.recalc(tf, desSheetModel, desRow, desCol);
		
		RangeDirtyRegion df = null;
		// A block larger than one cell gets a FillCellBinding over the whole area. Each cell then
		// takes its formula from it, its relative references shifted to the cell's place, while a
		// single cell uses tf directly.
		if(((BlockAssistant) dest).rowSpan * ((BlockAssistant) dest).colSpan != 1) {//为数组不是单元格
			// The binding is anchored at the start cell and spans the whole block. It is
			// registered with the sheet's range tracking so its area is tracked.
			df = new FillCellBinding(desSheetModel, desRow, desCol, desRow, desCol, desRow + rowSpan - 1,desCol + colSpan - 1, tf);
			df.setTracker(desSheetModel.getRangeTracker(df));
			
			RangeTracker.trackRange((PivotContainer) desSheetModel, desRow, desCol, df, true);
		}
		
		// An author entry is added only when the copy crosses sheets and the source book is not a
		// "ClipItem". Otherwise authorIndex stays -1 and no source ranges are updated.
		if(srcSheetModel != desSheetModel && !sourBook.getOwner().getClassName().equals("ClipItem")) {//源和目标表不在同一张表中，剪贴数据表除外
			srcAuthor = sourBook.getBookName();
			authorIndex = destBook.addAuthor(srcAuthor, sourBook.getSheetName(), src.getSheetModel().getTitle(), src.getSheetModel().getTitle());
		}
		// Cells are filled from the bottom-right corner back to the start, where i and j are
		// offsets shared by the source and the destination.
		for (int i = rowSpan - 1; i >= 0; --i) {
			for (int j = colSpan - 1; j >= 0; --j) {
				Formula fm = null;
				// Each cell takes the block formula remapped by its offset (i, j). A single cell
				// reuses tf.
				if(df != null)
					fm = (Formula) FormulaRefUtil.remapFormula(destBook, destBook, df.getFormula(), desSheetModel, null, desRow, desCol, i, j, false);
				else
					fm = tf;
				int desrow = desRow + i;
				int descol = desCol + j;
				//剪切板对象检测释放
				Object obj = desSheetModel.getObjectAt(desrow, descol);
				// Whatever object the cell holds is released before it is overwritten.
				if(obj instanceof ObjectValue) {
					desSheetModel.getObjectManager().release(desSheetModel, (ObjectValue) obj);
				}else if(obj instanceof MediaItem) {
					PasteHandler.clearEditorOwner(obj);
				}
				
				// The revision record is built from the cell's current content before setFormula
				// replaces it, so the record holds the old content.
				if(recordCutCell)
					desSheetModel.setCellProperty(desrow, descol, 16249,
							RevisionTracker.recordCellEditCounted(destBook, (CellAttributes) ClassLoaderUtil.createObject("b.a2.j.m.q", "修订单元格", destIndex, desSheetModel.getObjectAt(desrow, descol), fm, desrow, descol, destBook)));
				
				// Only a normalized style index of 1 or more is copied. Between books the index is
				// first blended across the two style tables. It is then merged with the
				// destination cell's value.
				style = srcSheetModel.getStyleIndexAt(srcRow + i, srcCol + j);
				style = ((StyleOps) srcStyleTable).getStyleIndex(style);
				if (style >= 1) {
					if (srcStyleTable != desStyleTable)
					{
						style = DoorHelper.blend(dh, dhv, 268435485, style, 0);
					}
					style = ((StyleOps) desStyleTable).mergeStyle(desSheetModel.getValueAt(desrow, descol), style);
					desSheetModel.setStyleIndex(desrow, descol, style, 0);
				}
				desSheetModel.setFormula(desrow, descol, fm, 0);
				if(authorIndex != -1) {
					destBook.updateRange(authorIndex, srcRow + i, srcCol+j, srcRow + i, srcCol+j);
				}
			}
		}

		// Once all cells are set, the sheet is flagged as changed, and links and calculation are
		// refreshed over the whole block.
		desSheetModel.addFlags(4L);// 表格修改
		LinkUtil.refreshLinksInRange(desRow, desCol, rowSpan, colSpan, desSheetModel);
		RecalcEngine.recalcRange(desSheetModel.getWorkbook(), desSheetModel, desRow, desCol, desRow + rowSpan - 1, desCol + colSpan - 1);//更新链接 重新计算
	}
}
