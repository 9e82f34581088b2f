package app.sheet.edit;

import app.model.sheet.CellAttributes;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.undo.AbstractChange;

public class MoveRangeAction extends AbstractChange {
	
	
	private Workbook sheet;
	private CellAttributes operation;
	
	public MoveRangeAction(Workbook sheet, CellAttributes operation) {
		this.sheet = sheet;
		this.operation = operation;
	}

	
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		
		// storedMode is true only while the revision shifts run, and it is reset before the colors
		// are cleared and refreshed.
		RevisionTracker.storedMode = true;
		// Undo clears the revision slot under key 20, and redo stores the operation back into the
		// same slot.
		sheet.setData(0, 20, operation.getRevisionIndex(), null);
    	String command = operation.getCommandName();
    	
    	if (command.equals("移动范围")) {
    		int sheetSrc = operation.getSourceSheet();
			int sheetDes = operation.getTargetSheet();
			CellRange range1 = operation.getSourceRange();
			CellRange range2 = operation.getTargetRange();
			int c1 = range1.getStartRow();
			int r1 = range1.getStartCol();
			int c2 = range1.getEndRow();
			int r2 = range1.getEndCol();
			int cs = c2 - c1 + 1;
			int rs = r2 - r1 + 1;
			int cs1 = range2.getStartRow();
			int rs1 = range2.getStartCol();

			// A target sheet of -1 is handled as a move within one sheet.
			if (sheetDes == -1 || sheetSrc == sheetDes) {				
				// Undo moves revisions from the target origin back to the source origin, sized
				// from the source range, while redo goes the other way, sized from the target
				// range.
				RevisionTracker.shiftCellRevisions(sheet, cs1, rs1, cs, rs, c1, r1);
			} else {
				RevisionTracker.shiftRangeRevisions(sheet, sheetSrc, sheetDes, cs1, rs1, cs, rs, c1, r1);
			}
    	} else if (command.equals("移动电子表格文档")) {
			int sheet1 = operation.getSourceSheet();
			
			// The sheet-level command remaps a fixed full-size block from origin to origin on one
			// sheet, which is the source sheet here and the target sheet in redo.
			RevisionTracker.shiftRangeRevisions(sheet, sheet1, sheet1, 0, 0, 
		    		1048576, 16384, 0, 0);		
    	}

		RevisionTracker.storedMode = false;
		RevisionTracker.clearRevisionColors(sheet, operation);
		RevisionTracker.refreshRevisionColors(sheet);
		
		return true;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		
		// a change made after a decision emptied the log may hold the slot: the log's end then,
		// and every cell of both blocks names that slot (attribute 16249)
		if (sheet.getEntry(0, 20, operation.getRevisionIndex()) != null) {
			operation.setIndex(sheet.getPart(0).getCount(20));
			CellRange[] blocks = {operation.getSourceRange(), operation.getTargetRange()};
			for (int b = 0; b < 2 && operation.getCommandName().equals("移动范围"); b++)
				for (int i = blocks[b].getStartRow(); i <= blocks[b].getEndRow(); i++)
					for (int j = blocks[b].getStartCol(); j <= blocks[b].getEndCol(); j++)
						sheet.getSheet(b == 1 && operation.getTargetSheet() != -1 ? operation.getTargetSheet()
								: operation.getSourceSheet()).setCellAttribute(i, j, 16249, operation.getKey());
		}
		sheet.setData(0, 20, operation.getRevisionIndex(), operation);
		// the move is made again: not yet accepted or rejected; a rejected one is not (its undo
		// found the cells back where Reject All put them): it stays rejected, and the changes
		// logged in its block stay with those cells
		if (!operation.isRejected()) {
			operation.setHandled(false);
			operation.setAccepted(false);
		}
    	String command = operation.getCommandName();
    	
    	if (command.equals("移动范围") && !operation.isRejected()) {
    		int sheetSrc = operation.getSourceSheet();
			int sheetDes = operation.getTargetSheet();
			CellRange range1 = operation.getSourceRange();
			CellRange range2 = operation.getTargetRange();
			
			int c2 = range2.getStartRow();
			int r2 = range2.getStartCol();
			int cs = range2.getEndRow() - c2 + 1;
			int rs = range2.getEndCol() - r2 + 1;
			
			int c1 = range1.getStartRow();
			int r1 = range1.getStartCol();

			if (sheetDes == -1 || sheetSrc == sheetDes) {		
				RevisionTracker.shiftCellRevisions(sheet, c1, r1, cs, rs, c2, r2);		
			}else {				
				RevisionTracker.shiftRangeRevisions(sheet, sheetDes, sheetSrc, c1, r1, cs, rs, c2, r2);
			}
    	} else if (command.equals("移动范围")) {
    		// a rejected one: its block's cells are as its undo found them (CellPasteHelper puts
    		// them back before this redo); a change logged there and made again since shows its new value
    		for (int i = 1; i < sheet.getPart(0).getCount(20); i++) {
    			CellAttributes ca = (CellAttributes) sheet.getEntry(0, 20, i);
    			CellRange at = ca == null || ca.isHandled() || !ca.getAction().equals("修订单元格") ? null : ca.getSourceRange();
    			if (at != null && ca.getSheetIndex() == operation.getSourceSheet() && operation.getSourceRange().contains(at.getStartRow(), at.getStartColumn()))
    				RevisionTracker.setCellObject(sheet.getSheet(ca.getSheetIndex()), at.getStartRow(), at.getStartColumn(), ca.getNewValue());
    		}
    	} else if (command.equals("移动电子表格文档")) {
			int sheet1 = operation.getTargetSheet();
			
			RevisionTracker.shiftRangeRevisions(sheet, sheet1, sheet1, 0, 0, 
		    		1048576, 16384, 0, 0);		
    	}

		// Borders are painted only while this revision is active.
		if (RevisionTracker.isActiveRevision(operation, sheet)) {				
			RevisionTracker.paintRevisionBorders(sheet, operation);
		}

		return true;
	}
	
	@Override
	public void dispose() {
		operation = null;
	}
}
