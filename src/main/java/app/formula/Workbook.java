package app.formula;

import app.model.sheet.SheetModel;
import emo.doors.DocumentModel;
import emo.doors.value.CellValue;

/**
 * Interface workbook used by the sheet program.
 */
public interface Workbook {
    ValueRangeCursor cursor = null;

    default Object evaluate(CellValue cellValue) {
        return null;
    }

    default int areaCount(CellValue cellValue) {
        return 0;
    }

    default SheetModel currentModel() {
        return null;
    }

    default Object valueOf(CellValue cellValue) {
        return null;
    }

    default SheetModel sheetOf(DocumentModel documentModel) {
        return null;
    }

    default double toDouble(Object objectValue) {
        return 0;
    }

    default String textOf(CellValue cellValue) {
        return null;
    }
}
