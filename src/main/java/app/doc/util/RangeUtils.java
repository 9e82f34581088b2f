package app.doc.util;

import app.api.element.base.SheetElement;
import app.api.element.container.ContainerElement;
import app.base.layout.cell.Element2;
import app.core.sheet.Sheet;
import app.text.view.DocumentView;

/**
 * Range utils.
 */
public class RangeUtils {

    public static ContainerElement findContainer(SheetElement sheetElement, DocumentView documentView) {
        return null;
    }

    public static Object findFrame(Sheet sheet, long l) {
        return null;
    }

    public static Object getLayout(Element2 element2, DocumentView documentView) {
        return null;
    }
}
