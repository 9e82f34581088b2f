package app.datasource;

import app.model.sheet.Workbook;

import java.awt.Frame;
import java.io.File;
import javax.swing.JDialog;

/**
 * The import of a web page's tables: it opens on the page file for the workbook the tables go to.
 * <p>
 * Stand-in for the web-page table picker: the page is kept, nothing is parsed.
 */
public class WebQueryDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Workbook document;
    private final String path;

    public WebQueryDialog(Frame owner, Workbook document, String path) {
        super(owner, true);
        this.document = document;
        this.path = path;
        setTitle(path == null ? null : new File(path).getName());
        pack();
        setLocationRelativeTo(owner);
    }

    public Workbook getDocument() {
        return document;
    }

    public String getPath() {
        return path;
    }
}
