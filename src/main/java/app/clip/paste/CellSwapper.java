/*
 * Copies the column style values of the first block's columns onto the second block's columns, and
 * returns a CellSwapCommand that can restore them. When the target spans more columns, the source
 * values repeat. The change is applied here, before the command is returned.
 */
package app.clip.paste;

import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;

import emo.doors.undo.Change;

/**
 * 在剪切和拷贝是列列之间发生数据的交换
 */
public class CellSwapper
{
	public static Change create(Assistant first, Assistant second, boolean checkTarget)
	{

		int col = ((BlockAssistant) first).startCol;
		int colSpan = ((BlockAssistant) first).colSpan;

		int rowSpan = checkTarget ? ((BlockAssistant) first).rowSpan : colSpan;

		int[] colWidths = new int[colSpan];
		SheetModel srcTable = first.getSheetModel();

		for (int i = 0; i < colSpan; i++)
		{
			colWidths[i] = srcTable.getColumnStyle(col + i);
		}
		// 源列数，目标列超出时循环取源列
		int srcSpan = colSpan;

		SheetModel destTable = second.getSheetModel();
		col = ((BlockAssistant) second).startCol;
		colSpan = ((BlockAssistant) second).getColSpan();
		int[] oldWidths = new int[colSpan];
		// Each old value is saved before it is overwritten. Index i % srcSpan cycles the source;
		// for example, 2 source columns give 0,1,0 for 3 target columns.
		for (int i = 0; i < colSpan;)
		{
			oldWidths[i] = destTable.getColumnStyle(col);
			destTable.setColumnStyle(col++, colWidths[i++ % srcSpan], false);
		}

		return new CellSwapCommand(destTable.getHost().getAppContext(), second.getPath(), colWidths, ((BlockAssistant) second).startCol, oldWidths);
	}
}
