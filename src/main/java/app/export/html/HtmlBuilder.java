/*
 * Turns a sheet's selected cells into an HTML table string: build reads the first selected range,
 * or the active cell alone when there is none, and writes one row element per sheet row, with each
 * value's text escaped.
 */
package app.export.html;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * Writes copied cells as HTML for the system clipboard.
 */
public class HtmlBuilder {

    private HtmlBuilder() {
    }

    /** The selected range of the sheet (the active cell when nothing is selected) as an HTML table. */
    public static String build(int mode, SheetModel sheet) {
        StringBuilder sb = new StringBuilder("<html><body><table>");
        // A null sheet gives only the wrapper around an empty table.
        if (sheet != null) {
            int r0 = sheet.getActiveRow(), c0 = sheet.getActiveColumn(), r1 = r0, c1 = c0;
            Vector ranges = sheet.getSelectedRanges();
            // Only the first range is used; for example, a range over rows 1 to 2 and columns 1 to
            // 2 gives two tr rows with two td cells each.
            if (ranges != null && !ranges.isEmpty() && ranges.get(0) instanceof CellRange) {
                CellRange range = (CellRange) ranges.get(0);
                r0 = range.getStartRow();
                c0 = range.getStartColumn();
                r1 = range.getEndRow();
                c1 = range.getEndColumn();
            }
            for (int r = r0; r <= r1; r++) {
                sb.append("<tr>");
                for (int c = c0; c <= c1; c++) {
                    Object v = sheet.getCellValue(r, c);
                    sb.append("<td>").append(escape(v == null ? "" : v.toString())).append("</td>");
                }
                sb.append("</tr>");
            }
        }
        return sb.append("</table></body></html>").toString();
    }

    public static String buildHtml(int mode, SheetModel sheet) {
        return build(mode, sheet);
    }

    private static String escape(String s) {
        // Ampersands are replaced first so that the entities added next are not escaped again: a<b
        // becomes a&lt;b, not a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
