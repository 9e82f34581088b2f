package app.print.action;

import app.base.layout.cell.Element2;
import app.editor.model.text.DocumentModel;
import app.event.args.RangeChange;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.undo.Change;

/**
 * Class fill action used by the sheet program.
 */
public class FillAction extends Change {
    Workbook workbook;
    SheetModel sheetModel;
    CellRange cellRange;
    DocumentModel model;
    Element2 ce;
    RangeChange event;
    CellRange resultRange;

    public FillAction() {
    }

    public FillAction(Workbook workbook, SheetModel sheetModel, int n, int n2, int n3, int n4, CellRange cellRange) {
        this.workbook = workbook;
        this.sheetModel = sheetModel;
        this.cellRange = cellRange;
    }

    public FillAction(DocumentModel model, Element2 ce, RangeChange event, int n) {
        this.model = model;
        this.ce = ce;
        this.event = event;
    }

    public void setResultRange(CellRange targetRange) {
        this.resultRange = targetRange;
    }
}
