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
    /** The query range being edited (its old area is emptied when the edited query runs), or null. */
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
        definition.setSql(sql);
        try (java.sql.Connection c = definition.getQuery().getConnection(document)) {
            if (editing != null && editing.getSheetModel() != null) {
                QueryRunner.clear(editing.getSheetModel(), editing.getCells());
            }
            result = QueryRunner.runInto(document, document.getActiveSheet(), definition, c, at[0], at[1]);
        } catch (Exception e) {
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
