/*
 * Saves the cells a fill is about to cover so that undo can put them back, and on redo runs the
 * owner's applyRanges again. The constructor takes the snapshot at once by calling applyMerge with
 * a null name. Undo calls applyMerge with the owner's sheetKey, which makes it write the snapshot
 * back instead. Both undo and redo find the target sheet through the book named by sheetKey and
 * the sheet index captured at construction, not through the owner's current sheet.
 */
package app.autofill;

import emo.doors.CellData;
import app.model.sheet.SheetModel;
import emo.doors.edit.AbstractEdit;

/**
 * 保存区域中的单元格块以便撤销，重做时调用 applyFill 的动作。
 */
public class MergeCellsAction extends AbstractEdit {

	// 区域数组，格式 [startCol, startRow, endCol, endRow]
	private int[][] regions;

	private AbstractFill owner;

	private CellData[] cells;

	private int rowCount;

	private int colCount;

	private int savedValue;

	/**
	 * 构造动作并立即保存区域中的单元格。
	 *
	 * @param fill 执行填充的对象
	 * @param arg 区域数组
	 */
	MergeCellsAction(AbstractFill fill, int[][] arg) {
		this.owner = fill;
		this.regions = arg;

		this.savedValue = fill.sheetIndex;

		applyMerge(null, fill.sheet, arg);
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

		String name = owner.sheetKey;
		SheetModel sheet = owner.sheet.getBook().getApplication().getBookManager().findBook(name)
				.getWorkbook().getSheet(savedValue);
		applyMerge(name, sheet, regions);
		return true;
	}

	/**
	 * 重做：重新执行填充。
	 *
	 * @return 执行成功返回 true，否则返回 false
	 */
	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		AbstractFill fill = owner;
		fill.sheet = fill.sheet.getBook().getApplication().getBookManager().findBook(fill.sheetKey)
				.getWorkbook().getSheet(savedValue);
		fill.applyRanges(regions, false, savedValue);
		return true;
	}

	/**
	 * 释放持有的引用。
	 */
	@Override
	public void die() {
		owner.reset();
		owner = null;
		cells = null;
		regions = null;
	}

	/**
	 * 保存或写回区域中的单元格块。
	 *
	 * @param sheetName 为 null 时保存单元格，否则写回保存的单元格
	 * @param sheetModel 工作表模型
	 * @param regions 区域数组，格式 [startCol, startRow, endCol, endRow]
	 */
	void applyMerge(String sheetName, SheetModel sheetModel, int[][] regions) {
		int[] rg = regions[0];
		int c1 = rg[0];
		// Each region adds one column, starting at the first region's column: three regions
		// starting at column 4 give columns 4 to 6.
		int c2 = regions.length + c1 - 1;
		int r1 = rg[1];
		int r2 = rg[2];
		// Leaves out the source row: the last one when the owner is reversed, the first one
		// otherwise.
		if (owner.reversed) {
			r2--;
		} else {
			r1++;
		}
		// A horizontal fill swaps the two axes, so the same row and column loops below serve both
		// directions.
		if (!owner.vertical) {
			int r = c1;
			c1 = r1;
			r1 = r;
			r = c2;
			c2 = r2;
			r2 = r;
		}

		if (sheetName == null) {
			int rs = MergeCellsAction.findLargestBlock(sheetModel, c1, r1, c2, r2);
			// Unpacks the block size: 3 rows and 5 columns are packed as 3*4096+5 = 12293, and
			// 12293 >> 12 = 3, 12293 & 0xfff = 5.
			int rows = rs >> 12;
			rowCount = rows;
			int cols = rs & 0xfff;
			colCount = cols;
			int i = rows * cols;

			if (i == 0) {
				return;
			}

			this.cells = new CellData[i];
			i = 0;
			while (rows-- > 0) {
				int c = cols;
				int x = c1;
				while (c-- > 0) {
					this.cells[i++] = sheetModel.getCell(r1, x);
					++x;
				}
				r1++;
			}

		} else {
			int rows = rowCount;
			int i = 0;

			// Writes back the whole rectangle, not just the saved block. Cells inside the saved
			// rows and columns are taken in order from the row-major snapshot, and every other
			// cell is set to null.
			while (r2 >= r1) {
				// 保存范围之外的单元格写入 null
				int cols = colCount;
				int x = c1;
				int c = c2 - c1;
				while (c-- >= 0) {
					sheetModel.setCell(r1, x, rows > 0 && cols > 0 ? this.cells[i++] : null,
							1026);
					--cols;
					++x;
				}

				r1++;
				rows--;
			}
		}
	}

	/**
	 * 从右下角向左上查找非空单元格，确定需要保存的单元格块大小。
	 *
	 * @param sheet 工作表模型
	 * @param cu1 起始列索引
	 * @param ru1 起始行索引
	 * @param cu2 终止列索引
	 * @param ru2 终止行索引
	 * @return 行数左移 12 位加上列数；区域全空时返回 0
	 */
	static int findLargestBlock(SheetModel sheet, int cu1, int ru1, int cu2, int ru2) {
		// Scans from the bottom-right corner, so the first non-empty cell it finds fixes the last
		// row of the block.
		for (int row = ru2; row >= ru1; --row) {
			for (int col = cu2; col >= cu1; --col) {
				if (sheet.getCell(row, col) != null) {
					if (col != cu2) {
						// 在上方各行中寻找更靠右的非空单元格
						int rowCache = row;
						// Looks through the rows above for a non-empty cell further right and
						// widens the block to reach it. A hit in the last column sets rowCache to
						// 0, which ends the search because the block cannot get wider.
						while (rowCache-- > ru1) {
							for (int c = cu2; c > col; --c) {
								if (sheet.getCell(rowCache, c) != null) {
									col = c;
									if (c == cu2) {
										rowCache = 0;
									}
									break;
								}
							}
						}
					}
					// Packs the row count into the upper bits and the column count into the low 12
					// bits, so the column count must stay under 4096 for applyMerge to unpack it.
					return (row - ru1 + 1 << 12) + col - cu1 + 1;
				}
			}
		}
		return 0;
	}
}
