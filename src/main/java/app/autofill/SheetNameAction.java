/*
 * On undo or on redo, as undoFlag chooses, calls AbstractFill.commitFill with the stored context,
 * sheet name, cells and regions.
 */
package app.autofill;

import emo.doors.edit.AbstractEdit;
import emo.system.AppContext;

/**
 * 在撤销或重做时通过 AbstractFill.applyRegions 写回区域的动作。
 */
public class SheetNameAction extends AbstractEdit {

	private AppContext sheet;

	private String sheetName;

	private int[] cells;

	private int[][][] regions;

	/** true 时在撤销时写回，否则在重做时写回 */
	private boolean undoFlag;

	SheetNameAction(AppContext sheet, String sheetName, int[] cells, int[][][] regions, boolean st) {
		this.sheetName = sheetName;
		this.cells = cells;
		this.regions = regions;
		this.undoFlag = st;
		this.sheet = sheet;
	}

	/**
	 * Builds the redo-side partner. The new action shares the cells and these regions but has
	 * undoFlag false, and this instance's regions are replaced as well.
	 */
	protected SheetNameAction withRegions(AppContext sheet, int[][][] regions) {
		this.regions = regions;
		return new SheetNameAction(sheet, sheetName, cells, regions, false);
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		if (undoFlag) {
			AbstractFill.commitFill(sheet, sheetName, cells, regions);
		}

		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		if (!undoFlag) {
			AbstractFill.commitFill(sheet, sheetName, cells, regions);
		}

		return true;
	}

	@Override
	public void die() {
		regions = null;
		cells = null;
	}

}
