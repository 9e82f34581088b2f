package app.datasource;

import app.model.sheet.Workbook;
import app.opendialog.OpenFileDialog;

import java.awt.Frame;
import javax.swing.JDialog;

/**
 * The import wizard for a data source the user picked: it opens on the source and imports into
 * the workbook with the given import mode.
 * <p>
 * Stand-in for the query builder: the wizard keeps the source and mode for the import.
 */
public class QueryWizardDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook document;
    private final DataSourceEntry source;
    private final int importMode;
    private final OpenFileDialog sourceDialog;

    public QueryWizardDialog(Workbook document, Frame owner, boolean modal, DataSourceEntry source, int importMode,
            OpenFileDialog sourceDialog) {
        super(owner, modal);
        this.document = document;
        this.source = source;
        this.importMode = importMode;
        this.sourceDialog = sourceDialog;
        setTitle(source == null ? null : source.getName());
        pack();
        setLocationRelativeTo(owner);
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
