/*
 * Saves the cells of one region that come after position x along the fill axis so that undo can
 * restore them, and on redo runs the owner's applyFill again. The constructor also records the
 * owner's rangeChanged, the static AbstractFill.conflictFound and the sheet index. Redo restores
 * those values and sets lastRow to the saved position before filling, while undo only writes the
 * cells back.
 */
package app.autofill;

import emo.doors.CellData;
import app.model.sheet.SheetModel;
import emo.doors.edit.AbstractEdit;

/**
 * 保存一行或一列中的单元格以便撤销，重做时调用 fillRowRun 的动作。
 */
public class UnmergeCellsAction extends AbstractEdit {

	// 区域，格式 [startCol, startRow, endCol, endRow]
	private int[] region;

	private int savedIndex;

	private boolean savedFlag;

	private boolean savedHorizontal;

	private AutoFillTool owner;

	private CellData[] cells;

	private int count;

	private int savedValue;

	/**
	 * 构造动作，记录填充工具的状态并立即保存 lastRow 之后的单元格。
	 *
	 * @param fill 执行填充的工具
	 * @param arg 区域数组，格式 [startCol, startRow, endCol, endRow]
	 * @param lastRow 起始位置（不含）
	 */
	UnmergeCellsAction(AutoFillTool fill, int[] arg, int lastRow) {
		this.owner = fill;
		this.savedFlag = fill.rangeChanged;
		this.savedHorizontal = AbstractFill.conflictFound;
		this.savedValue = fill.sheetIndex;

		SheetModel sheet = fill.sheet;
		this.region = arg;
		this.savedIndex = lastRow;
		applyUnmerge(null, sheet, arg, lastRow);
	}

	/**
	 * 撤销：把保存的单元格写回工作表。
	 *
	 * @return 执行成功返回 true，否则返回 false
	 */
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		AutoFillTool fill = owner;
		String sheetName = fill.sheetKey;
		SheetModel sheet = fill.sheet.getBook().getApplication().getBookManager().findBook(sheetName)
				.getWorkbook().getSheet(savedValue);

		applyUnmerge(sheetName, sheet, region, savedIndex);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		AutoFillTool fill = owner;
		fill.rangeChanged = savedFlag;
		fill.lastRow = savedIndex;
		AbstractFill.conflictFound = savedHorizontal;
		fill.sheet = fill.sheet.getBook().getApplication().getBookManager().findBook(fill.sheetKey)
				.getWorkbook().getSheet(savedValue);

		fill.applyFill(region, false, savedValue);
		return true;
	}

	@Override
	public void die() {
		owner.reset();
		owner = null;
		cells = null;
		region = null;
	}

	/**
	 * 保存或写回 x 之后的单元格。
	 *
	 * @param sheetName 为 null 时保存单元格，否则写回保存的单元格
	 * @param sheet 工作表模型
	 * @param region 区域，格式 [startCol, startRow, endCol, endRow]
	 * @param x 起始位置（不含）
	 */
	protected void applyUnmerge(String sheetName, SheetModel sheet, int[] region, int x) {
		int cu1 = region[0];
		int ru1 = x + 1;
		int ru2 = region[2];
		// Counts the cells after x up to region[2]: with x = 6 and region[2] = 10 there are 4
		// cells, at positions 7 to 10.
		int len = ru2 - x;
		int xd = 0;
		int yd = 0;
		int cu2 = cu1;
		// A vertical fill runs down the rows of column region[0]; otherwise the axes swap and the
		// run goes along the columns of row region[0].
		if (owner.vertical) {
			yd = 1;
		} else {
			int r = cu1;
			cu1 = ru1;
			ru1 = r;
			r = cu2;
			cu2 = ru2;
			ru2 = r;
			xd = 1;
		}

		if (sheetName == null) {
			int rr = ru2;
			int cc = cu2;

			// 从末尾向前跳过空单元格
			while (len > 0 && sheet.getCell(rr, cc) == null) {
				--len;
				rr -= yd;
				cc -= xd;
			}

			if ((this.count = len) <= 0) {
				return;
			}

			this.cells = new CellData[len];
			// Fills the array from the back, starting at the last non-empty cell, so cells[0]
			// holds the cell at x + 1.
			while (len-- > 0) {
				this.cells[len] = sheet.getCell(rr, cc);
				rr -= yd;
				cc -= xd;
			}
		} else {
			int count = this.count;

			// If positions 9 and 10 were empty when saved, count is 2, so cells 7 and 8 are
			// restored and 9 and 10 are set to null.
			for (int i = 0; i < len; ++i) {
				sheet.setCell(ru1, cu1, i < count ? this.cells[i] : null);
				cu1 += xd;
				ru1 += yd;
			}
		}
	}
}
