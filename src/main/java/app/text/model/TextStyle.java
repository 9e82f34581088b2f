package app.text.model;

import app.calc.cell.FormulaCell;
import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;

/**
 * Builds styled ranges and tables of a text document.
 */
public class TextStyle {

    private TextStyle() {
    }

    /** The mark of a new block (a row of a table) that starts at start of the document. */
    public static NodeRef createRange(DocumentModel document, Object style, long start, long end) {
        return new TextBlock(start);
    }

    /** The cell content of a table built from rows of runs: the rows' texts tab-separated. */
    public static FormulaCell createTable(int kind, DocumentModel document, Object root, NodeRef[][] rows) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; rows != null && r < rows.length; r++) {
            if (r > 0) {
                sb.append('\n');
            }
            for (int c = 1; rows[r] != null && c < rows[r].length; c++) {
                if (c > 1) {
                    sb.append('\t');
                }
                Object cell = rows[r][c];
                if (cell instanceof TextRun && ((TextRun) cell).getText() != null) {
                    sb.append(((TextRun) cell).getText());
                }
            }
        }
        return new FormulaProvider(sb.toString(), false);
    }
}
