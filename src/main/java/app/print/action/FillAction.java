package app.print.action;

import app.base.layout.cell.Element2;
import app.editor.model.text.DocumentModel;
import app.event.args.RangeChange;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;

/**
 * Class fill action used by the sheet program.
 */
public class FillAction {
    public FillAction() {
    }

    public FillAction(Workbook workbook, SheetModel sheetModel, int n, int n2, int n3, int n4, CellRange cellRange) {
    }

    public FillAction(DocumentModel documentModel, Element2 element2, RangeChange rangeChange, int n) {
    }
}
