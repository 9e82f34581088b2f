package app.datasource;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.awt.Frame;
import javax.swing.JDialog;

/**
 * The query editor of an import: it shows the statement of a query definition and the cell its
 * result goes to; on OK the edited statement is kept and run again over the definition's
 * database into the active sheet (see {@link QueryRunner}).
 */
public class QueryDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook document;
    private final QueryDefinition definition;
    private FilterItem result;
    private Exception error;
    /** The query range being edited (its old area is emptied once the edited query has run), or null. */
    FilterItem editing;

    public QueryDialog(Frame owner, boolean modal, Workbook document, QueryDefinition definition) {
        super(owner, modal);
        this.document = document;
        this.definition = definition;
        setTitle(definition == null ? null : definition.toString());
    }

    /** Asks for the statement and the cell, then runs it (nothing happens when cancelled). */
    @Override
    public void setVisible(boolean visible) {
        if (!visible || definition == null || document == null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        SheetModel sheet = document.getActiveSheet();
        // an edited range's result goes where the range starts, a new one to the active cell
        int[] area = editing == null ? null : editing.getCells();
        String[] answer = QueryRunner.ask(getOwner(), getTitle(), definition.getSql(), area != null
                ? QueryRunner.cellName(area[0], area[1]) : QueryRunner.cellName(sheet.getActiveRow(), sheet.getActiveColumn()));
        if (answer != null) {
            run(answer[0], answer[1]);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        setVisible(true);
    }

    /** Keeps sql as the statement and runs it into the active sheet from the named cell; gives the query range. */
    public FilterItem run(String sql, String cell) {
        int[] at = QueryRunner.parseCell(cell);
        if (at == null) {
            emo.system.MessageBox.show(getOwner(), "w10071");
            return null;
        }
        String kept = definition.getSql();
        definition.setSql(sql);
        try (java.sql.Connection c = definition.getQuery().getConnection(document)) {
            result = QueryRunner.runInto(document, document.getActiveSheet(), definition, c, at[0], at[1]);
            // once the statement has run, the old range's cells the new result did not write are emptied
            int[] old = editing == null || editing.getSheetModel() == null ? null : editing.getCells(), now = result.getCells();
            for (int r = old == null ? 0 : old[0]; old != null && r <= old[2]; r++) {
                for (int k = old[1]; k <= old[3]; k++) {
                    if (editing.getSheetModel() != result.getSheetModel() || r < now[0] || r > now[2] || k < now[1] || k > now[3]) {
                        editing.getSheetModel().setCellValue(r, k, null);
                    }
                }
            }
        } catch (Exception e) {
            // a failing statement leaves the range and its statement as they were
            definition.setSql(kept);
            error = e;
            result = null;
            doors.persist.DialogMessages.showResult(new DbException(e, 2), getOwner());
        }
        return result;
    }

    public FilterItem getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }

    public Workbook getDocument() {
        return document;
    }

    public QueryDefinition getDefinition() {
        return definition;
    }
}
