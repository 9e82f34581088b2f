package app.datasource;

import app.model.sheet.Workbook;

import java.awt.Frame;
import javax.swing.JDialog;

/**
 * The query editor of an import: it shows the query definition of a data source (its title and
 * statement) for the workbook the result goes to.
 * <p>
 * Stand-in for the query builder: the definition is kept as given.
 */
public class QueryDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook document;
    private final QueryDefinition definition;

    public QueryDialog(Frame owner, boolean modal, Workbook document, QueryDefinition definition) {
        super(owner, modal);
        this.document = document;
        this.definition = definition;
        setTitle(definition == null ? null : definition.toString());
        pack();
        setLocationRelativeTo(owner);
    }

    public Workbook getDocument() {
        return document;
    }

    public QueryDefinition getDefinition() {
        return definition;
    }
}
