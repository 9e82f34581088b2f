/*
 * Checks that the query wizard, reached from New Database Query through the saved JDBC source,
 * refuses a cell name that has no row. start makes a one-row table and saves the one source before
 * the program starts, and close drops the table. The test opens the file dialog, presses its
 * data-source button and picks the source. It then answers the statement question with the cell ZZ
 * and waits for the refusal message, and A1 stays empty.
 */
package app.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Data > New Database Query... through the saved JDBC source's query wizard. */
@Timeout(60)
class QueryWizardCellNameJobsTest {

    @TempDir
    Path home;

    private AppContext app;
    private Connection db;
    private String table;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        System.setProperty("emo.home", home.toString());
        db = ProgramDriver.postgres();
        // The System.nanoTime suffix keeps the table name unique between runs.
        table = "fruit_" + System.nanoTime();
        try (Statement st = db.createStatement()) {
            st.execute("CREATE TABLE " + table + "(name text, qty int)");
            st.execute("INSERT INTO " + table + " VALUES ('apple', 3)");
        }
        String url = ProgramDriver.pgUrl();
        Vector<Object> saved = new Vector<>();
        // The password joins the URL as a query parameter, after & or ? depending on whether the
        // URL already holds a ?.
        saved.add(new JdbcDataSource("Local PostgreSQL", "org.postgresql.Driver",
                url + (url.contains("?") ? "&" : "?") + "password=" + ProgramDriver.pgPassword(), ProgramDriver.pgUser()));
        JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, saved, false);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        System.clearProperty("emo.home");
        ProgramDriver.closeAll();
        if (db != null) {
            try (Statement st = db.createStatement()) {
                st.execute("DROP TABLE IF EXISTS " + table);
            }
            db.close();
        }
    }

    /** A showing window's component of the type that passes the test, once one shows. */
    private static <T extends java.awt.Component> T await(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        Object[] found = new Object[1];
        // The first lambda gives the text reported when nothing matches.
        ProgramDriver.until(() -> "no " + type.getSimpleName(), () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    for (T c : w.isShowing() ? ProgramDriver.all(w, type) : List.<T>of()) {
                        // The first match is kept; later ones leave found[0] as it is.
                        found[0] = found[0] == null && test.test(c) ? c : found[0];
                    }
                }
            });
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    void theWizardRefusesACellNameThatIsNoCell() throws Exception {
        app.opendialog.OpenFileDialog files = ProgramDriver.later(app, "New Database Query...", app.opendialog.OpenFileDialog.class);
        ProgramDriver.pressLater(files, "数据源(S)...");
        // Only a list inside the data-source dialog counts, not any other showing list.
        JList<?> list = await(JList.class, l -> SwingUtilities.getWindowAncestor(l) instanceof DataSourceDialog);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        ProgramDriver.pressLater(SwingUtilities.getWindowAncestor(list), "确定");
        JTextArea area = await(JTextArea.class, a -> SwingUtilities.getAncestorOfClass(JOptionPane.class, a) != null);
        SwingUtilities.invokeAndWait(() -> {
            area.setText("SELECT name FROM " + table);
            Container pane = SwingUtilities.getAncestorOfClass(JOptionPane.class, area);
            // ZZ has letters only and no row number, so it names no cell.
            ProgramDriver.find(pane, JTextField.class, null).setText("ZZ");
            ((JOptionPane) pane).setValue(JOptionPane.OK_OPTION);
        });
        // the message shows (not its focus: with no window manager it may get none)
        JOptionPane shown = await(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("w10071"));
        // Closed by disposing its window rather than by clicking.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(shown).dispose());
        ProgramDriver.idle(app);
        // Nothing was written, so A1 stays empty.
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(0, 0));
    }
}
