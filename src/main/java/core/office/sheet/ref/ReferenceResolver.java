package core.office.sheet.ref;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import core.office.sheet.model.ReferenceInfo;

/**
 * Resolves name references of a workbook, with or without a sheet part.
 */
public class ReferenceResolver {

    private final Workbook book;

    public ReferenceResolver(Workbook book) {
        this.book = book;
    }

    public static ReferenceResolver forBook(Workbook book) {
        return book == null ? null : new ReferenceResolver(book);
    }

    /**
     * Resolves a key such as "Sheet1!Name": the sheet part is dropped when it names the given
     * sheet (or any sheet of the book), leaving the name; a plain key stays as it is.
     */
    public ReferenceInfo resolve(SheetModel sheet, String key) {
        if (key == null) {
            return null;
        }
        int bang = key.lastIndexOf('!');
        if (bang < 0) {
            return new ReferenceInfo(sheet, key);
        }
        String sheetName = key.substring(0, bang).replace("'", "");
        SheetModel target = sheet;
        for (int i = 0; i < book.getSheetCount(); i++) {
            SheetModel s = book.getSheetAt(i);
            if (s != null && sheetName.equalsIgnoreCase(s.getName())) {
                target = s;
            }
        }
        return new ReferenceInfo(target, key.substring(bang + 1));
    }

    public Workbook getBook() {
        return book;
    }
}
