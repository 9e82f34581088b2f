package app.sheet.edit;

import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.undo.AbstractChange;
import emo.system.AppContext;

import java.util.ArrayList;

/**
 * Undoable fill over several sheets. Redo writes redoData and undo writes undoData, one cell array
 * per sheet.
 */
class FillTask extends AbstractChange
{
	AppContext system;
    private int[] columns;
    private CellRange selection;
    private String sheetName;
    private ArrayList undoData;
    private ArrayList redoData;

    /**
     * Constructs a fill task object.
     * @param  system  the application context
     * @param  sheetName  the name used to look up the target workbook
     * @param  columns  the sheet indices
     * @param  r  the cell range
     * @param  redoData  the cells written on redo, one array per sheet
     * @param  undoData  the cells written on undo, one array per sheet
     */
    FillTask(AppContext system, String sheetName, int[] columns, CellRange r, ArrayList redoData, ArrayList undoData) {
    	this.system = system;
        this.columns = columns;
        this.sheetName = sheetName;
        // Shallow list copies: later changes to the caller's lists do not reach here, but the cell
        // arrays are shared.
        this.redoData = (ArrayList)redoData.clone();
        this.undoData = (ArrayList)undoData.clone();
        selection = r;
    }

    @Override
    public boolean redo() {
        super.redo();
        applyCells(redoData, true);
        return true;
    }

    @Override
    public boolean undo() {
    	super.undo();
    	applyCells(undoData, false);
    	return true;

    }

    private void applyCells(ArrayList data, boolean isRedo) {
    	CellData[][] cells;
    	SheetModel sheet;
    	// The workbook is looked up by name on each apply instead of being held.
    	Workbook book = system.getDocumentManager().getDocument(sheetName).getWorkbook();
    	int top = selection.getStartRow();
        int left = selection.getStartColumn();
        int bottom = selection.getEndRow();
        int right = selection.getEndColumn();
        for (int i=0; i<columns.length; i++) {
        	sheet = book.getSheet(columns[i]);
        	// Entry i belongs to sheet columns[i]. It is indexed [row-top][col-left] and must
        	// cover the whole selection.
        	cells = (CellData[][])data.get(i);
        	if (isRedo) {
        		for (int r=top; r<=bottom; r++) {
	        		for (int c=left; c<=right; c++) {
	        			CellData emc = cells[r-top][c-left];
	        			// A null cell clears that position. Formulas are bound to the target
	        			// sheet's info.
	        			sheet.setCell(r, c, emc);
	        			if (emc != null) {
	        				Object obj = emc.getValue();
	        				if (obj instanceof Formula) {
	        					((Formula)obj).setSheetInfo(sheet.getSheetInfo());
	        				}
	        			}
	        		}
        		}
        	}
        	else {
        		// Undo writes from bottom-right to top-left, the reverse of redo.
        		for (int r=bottom; r>=top; r--) {
	        		for (int c=right; c>=left; c--) {
	        			CellData emc = cells[r-top][c-left];
	        			sheet.setCell(r, c, emc);
	        			if (emc != null) {
	        				Object obj = emc.getValue();
	        				if (obj instanceof Formula) {
	        					((Formula)obj).setSheetInfo(sheet.getSheetInfo());
	        				}
	        			}
	        		}
        		}
			}
        	// Fired once per sheet, after all of its cells are written.
        	sheet.fireEvent(16777216L);
        }
    }
}
