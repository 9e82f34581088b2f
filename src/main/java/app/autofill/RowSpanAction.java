/*
 * Saves the cells of regions from+1 through to so that undo can restore them, and on redo runs
 * fillRanges on the owner again. Each region gives a run from rg[1] to rg[2] at one fixed
 * position, taken from the first saved region's rg[0]. owner.vertical decides whether that run is
 * a set of rows or of columns. Trailing empty cells are not stored, and writeCells sets them to
 * null.
 */
package app.autofill;

import emo.doors.CellData;
import app.model.sheet.SheetModel;
import emo.doors.edit.AbstractEdit;

/**
 * 保存区域中的单元格以便撤销，重做时调用 fillSeriesColumns 的动作。
 */
public class RowSpanAction extends AbstractEdit {

	private int[][] regions;

	private int startIndex;

	private int endIndex;

	private CellData[] cells;

	private int cellCount;

	private int savedValue;

	private AutoFillTool owner;

	/**
	 * 构造动作并立即保存 previousSelection 之后到 lastRow 的区域中的单元格。
	 *
	 * @param fill 执行填充的工具
	 * @param regions 区域数组
	 * @param previousSelection 起始索引（不含）
	 * @param lastRow 结束索引
	 */
	RowSpanAction(AutoFillTool fill, int[][] regions, int previousSelection, int lastRow) {
		this.owner = fill;
		this.regions = regions;
		this.savedValue = fill.sheetIndex;

		SheetModel sheet = fill.sheet;
		this.startIndex = previousSelection;
		this.endIndex = lastRow;
		fillCells(sheet, previousSelection, lastRow);
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		String name = owner.sheetKey;
		SheetModel sheet = owner.sheet.getBook().getApplication().getBookManager().findBook(name)
				.getWorkbook().getSheet(savedValue);
		writeCells(sheet);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		AutoFillTool fill = owner;
		fill.sheet = fill.sheet.getBook().getApplication().getBookManager().findBook(fill.sheetKey)
				.getWorkbook().getSheet(savedValue);

		fill.fillRanges(regions, startIndex, endIndex);
		return true;
	}

	@Override
	public void die() {
		owner.reset();
		owner = null;
		cells = null;
		regions = null;
	}

	void fillCells(SheetModel sheet, int from, int to) {
		// The start index is exclusive, so the first saved region is the one after it; writeCells
		// applies the same +1.
		from++;
		int[][] regions = this.regions;
		int v = regions[from][0];
		int cellCount = AbstractFill.sumWidths(regions, from, to);// 计算范围内的单元格数量
		boolean s = owner.vertical;

		// 从末尾向前跳过空单元格，确定需要保存的数量
		for (int i = to; i >= from; --i) {
			int[] rg = regions[i];
			int fr = rg[1];
			int n = rg[2];

			// Walks backward from the last cell and takes one off the count for each empty cell.
			// When a non-empty cell is found, setting i to 0 ends the outer loop after the inner
			// break. For example, 10 cells whose last 3 are empty leave cellCount at 7.
			while (n >= fr) {
				if (sheet.getCell(s ? n : v, s ? v : n) != null) {
					i = 0;
					break;
				}
				n--;
				cellCount--;
			}
		}

		this.cellCount = cellCount;
		if (cellCount <= 0) {
			return;
		}

		this.cells = new CellData[cellCount];
		int i = from;
		int irg = 0;
		// Copies the kept cells in forward order, region by region, and stops once cellCount cells
		// are stored.
		while (irg < cellCount) {
			int[] rg = regions[i];
			int fr = rg[1];
			int n = rg[2];
			while (fr <= n) {
				this.cells[irg++] = sheet.getCell(s ? fr : v, s ? v : fr);
				if (irg >= cellCount) {
					break;
				}
				++fr;
			}
			++i;
		}

	}

	void writeCells(SheetModel sheet) {

		int[][] regions = this.regions;
		int iStart = this.startIndex + 1;
		int x = this.endIndex;
		int cellCount = this.cellCount;
		boolean s = owner.vertical;

		int v = regions[iStart][0];
		int irg = 0;

		for (int i = iStart; i <= x; ++i) {
			int[] rg = regions[i];
			int fr = rg[1];
			int n = rg[2];

			while (fr <= n) {
				CellData cell;
				// Cells past the stored count were empty when saved, so they are written as null.
				if (irg < cellCount) {
					cell = this.cells[irg++];
				} else {
					cell = null;
				}
				if (s) {
					sheet.setCell(fr, v, cell);
				} else {
					sheet.setCell(v, fr, cell);
				}
				++fr;
			}
		}

	}

}
