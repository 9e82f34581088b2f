/*
 * An undoable edit that records a switch of the active sheet tab from oldIndex to newIndex. Undo
 * reselects the old tab. Redo reselects the new tab and the cell at startRow and startCol. Both
 * act only after the base edit agrees.
 */
package app.formula2;

import app.input.SheetView;

import emo.doors.edit.BaseEdit;
import emo.system.AppContext;

/**
 *
 *\u5355\u5143\u683C\u5B9A\u4F4D\u7684\u64A4\u9500&\u91CD\u505A
 *
 */

class CellRangeAction extends BaseEdit {

	private int oldIndex;

	private int newIndex;

	private int startRow;

	private int startCol;
	private SheetView sheet;

	public CellRangeAction(AppContext ActionContext, int oldIndex,
			int newIndex, int startRow, int startCol) {

		this.oldIndex = oldIndex;

		this.newIndex = newIndex;

		this.startRow = startRow;

		this.startCol = startCol;

		sheet = ActionContext.getActiveView();

	}

	@Override
	public void release() {

		super.release();

		sheet = null;

	}

	@Override
	public boolean undoEdit() {

		if (!super.undoEdit()) {

			return false;

		}

		// The tab changes only when the two indexes differ and the view has sheet tabs.
		if (oldIndex != newIndex && sheet.getSheetTabs()!= null) {

			sheet.getTabBar().setSelectedTab(sheet.getSheetTabs().getTab(oldIndex));

		}

		return true;

	}

	@Override
	public boolean redoEdit() {

		if (!super.redoEdit()) {

			return false;

		}

		if (oldIndex != newIndex && sheet.getSheetTabs()!= null) {

			sheet.getTabBar().setSelectedTab(sheet.getSheetTabs().getTab(newIndex));

		}

		// Only redo resets the selection and refreshes the view before it selects the target cell.
		sheet.resetSelection();

		sheet.updateView();

		sheet.selectCell(-1, startRow, startCol);

		return true;

	}

}
