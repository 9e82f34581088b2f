package app.doc.util;

import app.api.element.base.SheetElement;
import app.api.element.container.ContainerElement;
import app.base.layout.cell.Element2;
import app.core.sheet.Sheet;
import app.text.view.DocumentView;

/**
 * Finds the frames that hold parts of a text document and the layout of its tables.
 * <p>
 * Stand-in for the word processor's layout: an element's frame is made from its own height, a
 * table's layout from its rows.
 */
public class RangeUtils {

    /** The row heights of a laid-out table. */
    public static final class TableLayout {
        private final float[] rowHeights;

        TableLayout(float[] rowHeights) {
            this.rowHeights = rowHeights;
        }

        public float[] getRowHeights() {
            return rowHeights.clone();
        }
    }

    /** The frame around the sheet element: as high as the element. */
    public static ContainerElement findContainer(SheetElement element, DocumentView view) {
        return element == null ? null : new ContainerElement(null, element.getHeight());
    }

    /** The frame at the text offset of the sheet's editor, or null when none. */
    public static Object findFrame(DocumentView sheet, long offset) {
        return null;
    }

    /** The layout of the table: each row at the default height of a sheet row. */
    public static TableLayout getLayout(Element2 table, DocumentView view) {
        float[] heights = new float[table.getRowCount()];
        java.util.Arrays.fill(heights, 15f);
        return new TableLayout(heights);
    }
}
