/*
 * Declares the workbook services formula code calls: evaluating and reading cell values, counting
 * areas, mapping document models to sheets and books, and finding books. Each method defaults to
 * null or zero, so an implementer overrides only what it needs.
 */
package app.formula;

import app.model.sheet.SheetModel;
import app.view.model.WorkbookModel;
import emo.doors.DocumentModel;
import emo.doors.value.CellValue;
import emo.sheet.SheetBase;

/**
 * Interface workbook used by the sheet program.
 */
public interface Workbook {
    /**
     * As an interface field this is implicitly static and final, so it stays null everywhere.
     */
    ValueRangeCursor cursor = null;

    default Object evaluate(CellValue value) {
        return null;
    }

    default int areaCount(CellValue cellValue) {
        return 0;
    }

    default SheetModel currentModel() {
        return null;
    }

    default Object valueOf(CellValue value) {
        return null;
    }

    default SheetModel sheetOf(DocumentModel svi) {
        return null;
    }

    default double toDouble(Object objectValue) {
        return 0;
    }

    default String textOf(CellValue cellValue) {
        return null;
    }

    default SheetBase bookOf(DocumentModel documentModel) {
        return null;
    }

    default int getActiveViewIndex() {
        return 0;
    }

    default Object[] findBooks(WorkbookModel bookRef) {
        return null;
    }
}
