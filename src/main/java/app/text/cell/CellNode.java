package app.text.cell;

import app.calc.cell.FormulaCell;
import app.core.sheet.Sheet;
import app.model.sheet.Workbook;
import emo.doors.DataBinder;

/**
 * Class cell node used by the sheet program.
 */
public class CellNode {
    Workbook format;
    Sheet rowInfo;
    int end;
    boolean editable;
    boolean visible;
    int id;
    int rowIndex;
    boolean empty;
    FormulaCell content;

    public Workbook getFormat() {
        return format;
    }

    public Sheet getRowInfo() {
        return rowInfo;
    }

    public int getEnd() {
        return end;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public Object bindTo(DataBinder dataBinder) {
        return null;
    }

    public int getId() {
        return id;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isEmpty() {
        return empty;
    }

    public FormulaCell getContent() {
        return content;
    }
}
