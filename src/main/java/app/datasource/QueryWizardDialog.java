package app.datasource;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.opendialog.OpenFileDialog;

import java.awt.Frame;
import javax.swing.JDialog;

/**
 * The import wizard for a data source the user picked: it asks for the statement and the cell,
 * runs the statement over the source's connection and writes the result into the active sheet
 * from that cell, as a query range of the sheet (see {@link QueryRunner}).
 */
public class QueryWizardDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook document;
    private final DataSourceEntry source;
    private final int importMode;
    private final OpenFileDialog sourceDialog;
    private FilterItem result;
    private Exception error;

    public QueryWizardDialog(Workbook document, Frame owner, boolean modal, DataSourceEntry source, int importMode,
            OpenFileDialog sourceDialog) {
        super(owner, modal);
        this.document = document;
        this.source = source;
        this.importMode = importMode;
        this.sourceDialog = sourceDialog;
        setTitle(source == null ? null : source.getName());
        if (source != null && document != null && !java.awt.GraphicsEnvironment.isHeadless()) {
            SheetModel sheet = document.getActiveSheet();
            // a saved query opens with its statement; the statement typed can be saved as a query
            String[] answer = QueryRunner.ask(owner, getTitle(),
                    source.getSavedQuery() == null ? null : source.getSavedQuery().getSql(),
                    QueryRunner.cellName(sheet.getActiveRow(), sheet.getActiveColumn()), this::askAndSave);
            if (answer != null && importMode == app.sheet.data.source.ExternalDataWizard.TO_RECEIVER) {
                // the query goes to the waiting wizard (the pivot table's external source), not into the sheet
                Object receiver = app.sheet.data.source.DropdownPanel.activeReceiver;
                if (receiver instanceof emo.ss.dialog.pivot.PivotGuideTwoExternalDialog) {
                    ((emo.ss.dialog.pivot.PivotGuideTwoExternalDialog) receiver).applyFetchedData(new QueryDefinition(source.getName(),
                            new DbConnector(source.getResourceLocation(), source.getUser(), source.getPassword()), answer[0], new doors.persist.DoorGroup()), 0, 0);
                }
            } else if (answer != null) {
                run(answer[0], answer[1]);
            }
        }
    }

    /** Runs sql over the source into the active sheet from the named cell; gives the query range, or null on failure. */
    public FilterItem run(String sql, String cell) {
        int[] at = QueryRunner.parseCell(cell);
        if (at == null) {
            emo.system.MessageBox.show(getOwner(), "w10071");
            return null;
        }
        if (source.getConnection() == null) {
            return null;
        }
        QueryDefinition definition = new QueryDefinition(source.getName(),
                new DbConnector(source.getResourceLocation(), source.getUser(), source.getPassword()), sql, new doors.persist.DoorGroup());
        try {
            result = QueryRunner.runInto(document, document.getActiveSheet(), definition, source.getConnection(), at[0], at[1]);
        } catch (java.sql.SQLException e) {
            error = e;
            result = null;
            doors.persist.DialogMessages.showResult(new DbException(e, 2), getOwner());
        }
        return result;
    }

    /** The wizard's "save query": asks the query's name and saves the statement under it. */
    private void askAndSave(String sql) {
        Object name = javax.swing.JOptionPane.showInputDialog(getOwner(), "查询名称(N):", "保存查询",
                javax.swing.JOptionPane.PLAIN_MESSAGE, null, null, source.getName());
        if (name != null && name.toString().trim().length() > 0) {
            if (saveQuery(name.toString().trim(), sql) == null && error instanceof DbException) {
                doors.persist.DialogMessages.showResult((DbException) error, getOwner());
            }
        }
    }

    /**
     * Saves sql over this source's database as a query of that name (a saved query of the same
     * name is replaced), to be opened again from the data-source dialog; gives it, or null on failure.
     */
    public QueryDefinition saveQuery(String name, String sql) {
        QueryDefinition query = new QueryDefinition(name, new NamedConnector(source.getName(),
                source.getResourceLocation(), source.getUser(), source.getPassword()), sql, new doors.persist.DoorGroup());
        try {
            QueryUtils.saveQuery(query);
        } catch (DbException e) {
            error = e;
            return null;
        }
        return query;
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

    public DataSourceEntry getSource() {
        return source;
    }

    public int getImportMode() {
        return importMode;
    }

    public OpenFileDialog getSourceDialog() {
        return sourceDialog;
    }
}
