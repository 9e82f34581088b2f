/*
 * Saves every arg-th cell of regions from through to along the fill axis so that undo can restore
 * them, and on redo runs fillRanges on the owner again. fillStepped and writeStepped walk the same
 * positions: each region's run from rg[1] to rg[2], stepping by arg, at the fixed position given
 * by the first region's rg[0]. For owners other than ValidationPopup, the first step of the run is
 * left out. Trailing empty positions are not stored and are set to null on undo.
 */
package app.autofill;

import emo.doors.CellData;
import app.model.sheet.SheetModel;
import emo.doors.edit.AbstractEdit;

/**
 * 按步长保存区域中的单元格以便撤销，重做时调用 fillSeriesColumns 的动作。
 */
public class StepSpanAction extends AbstractEdit {

	private int[][] regions;

	private int step;

	private int startIndex;

	private int endIndex;

	private CellData[] cells;

	private int cellCount;

	private int savedValue;

	private AbstractFill owner;

	/**
	 * 构造动作并立即按步长保存 previousSelection 到 lastRow 的区域中的单元格。
	 *
	 * @param fill 执行填充的对象
	 * @param regions 区域数组
	 * @param previousSelection 起始索引
	 * @param lastRow 结束索引
	 * @param arg 步长
	 */
	StepSpanAction(AbstractFill fill, int[][] regions, int previousSelection, int lastRow, int arg) {
		this.owner = fill;
		this.regions = regions;
		this.savedValue = fill.sheetIndex;
		SheetModel sheet = fill.sheet;
		this.startIndex = previousSelection;
		this.endIndex = lastRow;
		this.step = arg;
		fillStepped(sheet, previousSelection, lastRow, arg);
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		String name = owner.sheetKey;
		SheetModel sheet = owner.sheet.getBook().getApplication().getBookManager().findBook(name)
				.getWorkbook().getSheet(savedValue);
		writeStepped(sheet);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		AbstractFill fill = owner;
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

	void fillStepped(SheetModel sheet, int from, int to, int arg) {
		int[][] regions = this.regions;
		int v = regions[from][0];
		// One slot per step, minus one when a step is skipped. For example, 12 cells with step 3 give 3.
		int cellCount = AbstractFill.sumWidths(regions, from, to) / arg - (owner instanceof ValidationPopup ? 0 : 1);
		boolean s = owner.vertical;

		// 从末尾向前跳过空单元格，确定需要保存的数量
		for (int i = to; i >= from; --i) {
			int[] rg = regions[i];
			int fr = rg[1];
			int n = rg[2];

			// For owners other than ValidationPopup, one step is left out. When the owner is
			// reversed, the last region's end moves back by arg; otherwise the first region's
			// start moves forward by arg. A region left empty by this is skipped.
			if (!(owner instanceof ValidationPopup)) {
				if (owner.reversed) {
					if (i == to) {
						n -= arg;
						if (n < fr) {
							continue;
						}
					}
				} else {
					if (i == from) {
						fr += arg;
						if (fr > n) {
							continue;
						}
					}
				}
			}

			// Probes backward from n - arg + 1 in steps of arg and takes one off the count for
			// each empty probe. When a non-empty cell is found, setting i to 0 ends the outer
			// loop.
			n -= arg - 1;

			while (n >= fr) {
				if (sheet.getCell(s ? n : v, s ? v : n) != null) {
					i = 0;
					break;
				}
				n -= arg;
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
		while (irg < cellCount) {
			int[] rg = regions[i];
			int fr = rg[1];
			int n = rg[2];

			// Applies the same skipped step as the counting pass, so the stored cells start at the
			// position where writeStepped will begin writing.
			if (owner instanceof ValidationPopup) {
				;
			} else if (owner.reversed) {
				if (i == to) {
					n -= arg;
					if (n < fr) {
						++i;
						continue;
					}
				}
			} else {
				if (i == from) {
					fr += arg;
					if (fr > n) {
						++i;
						continue;
					}
				}
			}
			while (fr <= n) {
				this.cells[irg++] = sheet.getCell(s ? fr : v, s ? v : fr);
				if (irg >= cellCount) {
					break;
				}
				fr += arg;
			}
			++i;
		}

	}

	void writeStepped(SheetModel sheet) {

		int[][] regions = this.regions;
		// Unlike RowSpanAction, the start index here is inclusive, which matches fillStepped.
		int maxSteps = this.startIndex;
		int stepSize = this.endIndex;
		int step = this.step;
		int cellCount = this.cellCount;
		boolean horizontal = owner.vertical;

		int v = regions[maxSteps][0];
		int irg = 0;

		for (int i = maxSteps; i <= stepSize; ++i) {
			int[] rg = regions[i];
			int fr = rg[1];
			int n = rg[2];

			if (owner instanceof ValidationPopup) {
				;
			} else if (owner.reversed) {
				if (i == stepSize) {
					n -= step;
					if (n < fr) {
						continue;
					}
				}
			} else {
				if (i == maxSteps) {
					fr += step;
					if (fr > n) {
						continue;
					}
				}
			}

			while (fr <= n) {
				CellData cell;
				// Positions past the stored count were empty when saved and are set to null.
				if (irg < cellCount) {
					cell = this.cells[irg++];
				} else {
					cell = null;
				}
				if (horizontal) {
					sheet.setCell(fr, v, cell);
				} else {
					sheet.setCell(v, fr, cell);
				}
				fr += step;
			}
		}

	}
}
