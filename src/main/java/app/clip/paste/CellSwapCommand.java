/*
 * Undoable change that writes a run of per-position values through Workbook.writeValue, starting
 * at startIndex. redo writes sourceValues, cycling them when targetValues is longer, and passes
 * true. undo writes targetValues back one by one and passes false. The workbook is looked up again
 * by the stored sheet name on each call. After writing, both methods flag the active sheet.
 */
package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.undo.ChangeBase;
import emo.system.AppContext;

class CellSwapCommand extends ChangeBase
{

	AppContext workbook;

	private String sheetName;

	private int[] sourceValues;

	private int startIndex;

	private int[] targetValues;

	CellSwapCommand(AppContext workbook, String sheetName, int[] sourceValues, int startIndex, int[] targetValues)
	{
		this.workbook = workbook;
		this.sheetName = sheetName;
		this.sourceValues = sourceValues;
		this.startIndex = startIndex;
		this.targetValues = targetValues;
	}

	@Override
	public boolean redo()
	{
		// When the base class refuses the redo, nothing is written.
		if (!super.redo())
		{
			return false;
		}

		Workbook workbook = this.workbook.getWorkbook().getSheet(this.sheetName).getBook();
		for (int i = 0; i < this.targetValues.length; i++)
		{
			// Same wrap as on creation: a source of 2 and a target of 5 read 0,1,0,1,0.
			// sourceValues must not be empty while targetValues has entries.
			workbook.writeValue(this.startIndex + i, this.sourceValues[i % this.sourceValues.length], true);
		}

		SheetModel sheet = workbook.getActiveSheet();
		if (sheet != null)
		{
			sheet.addFlags(16777216L);
		}
		return true;
	}

	@Override
	public boolean undo()
	{
		if (!super.undo())
		{
			return false;
		}
		
		// targetValues holds the values that were in place before the change, so writing them back
		// in order restores each position.
		int m = this.targetValues.length;

		int col = this.startIndex;

		Workbook workbook = this.workbook.getWorkbook().getSheet(this.sheetName).getBook();
		for (int i = 0; i < m; i++)
		{
			workbook.writeValue(col++, this.targetValues[i], false);
		}

		SheetModel sheet = workbook.getActiveSheet();
		if (sheet != null)
		{
			sheet.addFlags(16777216L);
		}

		return true;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		this.sheetName = null;
		this.sourceValues = null;
		this.targetValues = null;
		this.workbook = null;
	}

}
