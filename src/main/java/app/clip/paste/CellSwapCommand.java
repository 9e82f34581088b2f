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

	/**
	 * targetValues holds the target columns' previous values, and startIndex is the first target
	 * column.
	 */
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
		// A step the base class refuses leaves the workbook unchanged.
		if (!super.redo())
		{
			return false;
		}

		Workbook workbook = this.workbook.getWorkbook().getSheet(this.sheetName).getBook();
		for (int i = 0; i < this.targetValues.length; i++)
		{
			workbook.writeValue(this.startIndex + i, this.targetValues[i], true);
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
		
		int length = this.sourceValues.length;
		int m = this.targetValues.length;

		int col = this.startIndex;

		Workbook workbook = this.workbook.getWorkbook().getSheet(this.sheetName).getBook();
		for (int i = 0; i < m; i++)
		{
			// Same wrap as on creation: i - (i / length) * length equals i % length. For example,
			// length 2 and i 3 gives 1. sourceValues must not be empty while targetValues has
			// entries.
			int sols = i / length;
			int ol = sols * length;
			workbook.writeValue(col++, this.sourceValues[i - ol], false);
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
		// References are dropped here, so the command must not be replayed after dispose.
		super.dispose();
		this.sheetName = null;
		this.sourceValues = null;
		this.targetValues = null;
		this.workbook = null;
	}

}
