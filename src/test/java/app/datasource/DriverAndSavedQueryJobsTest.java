/*
 * Exercises JDBC drivers, data sources and saved queries through the data-source dialog, against a
 * live PostgreSQL table created for each test and dropped afterwards. The emo.home property points
 * the program at a temporary folder, so files saved by the dialogs can be checked on disk and stay
 * separate between tests. Dialogs are found by polling the open windows. Buttons that open modal
 * dialogs are clicked with invokeLater, which leaves the test thread free to drive the next
 * dialog.
 */
package app.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * JDBC drivers and saved queries, through Data > Database Connection...: a JDBC source defined in
 * the data-source dialog (its driver added in the driver dialog) is saved and listed, and a query
 * runs through it into the sheet; a statement saved from the query wizard is listed there too and
 * runs again when opened.
 */
@Timeout(60)
class DriverAndSavedQueryJobsTest {

    /**
     * Temporary folder, one per test, that emo.home is set to; the saved driver, source and query
     * files are looked up under it.
     */
    @TempDir
    Path home;

    private AppContext app;
    private Connection db;
    private String table;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        db = ProgramDriver.postgres();
        // The nanosecond suffix gives each test its own table name, so runs against one database
        // do not collide.
        table = "berry_" + System.nanoTime();
        try (Statement st = db.createStatement()) {
            st.execute("CREATE TABLE " + table + "(name text, qty int)");
            st.execute("INSERT INTO " + table + " VALUES ('cherry', 4), ('plum', 9)");
        }
        // Set before start, so the files the program saves land under the temporary home.
        System.setProperty("emo.home", home.toString());
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        System.clearProperty("emo.home");
        // Both null checks cover a test that was skipped or failed in start before app or db was
        // assigned; the table is dropped before the connection closes.
        if (app != null) {
            ProgramDriver.closeAll();
        }
        if (db != null) {
            try (Statement st = db.createStatement()) {
                st.execute("DROP TABLE IF EXISTS " + table);
            }
            db.close();
        }
    }

    private SheetModel sheet() {
        return ProgramDriver.sheet(app);
    }

    /** The showing window that is not the main frame and passes the test, once it shows. */
    private static <T extends Window> T await(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, before failing.
        for (int i = 0; i < 200; i++) {
            Object[] found = new Object[1];
            // Windows are scanned on the event thread; if several match, the last one in
            // getWindows order is kept.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                        found[0] = w;
                    }
                }
            });
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void clickLater(Container c, String text) {
        AbstractButton b = ProgramDriver.button(c, text);
        // Uses invokeLater rather than invokeAndWait, because the click may open a modal dialog
        // that would block the calling thread until it closed.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The statement question of the query wizard (a JOptionPane holding the statement area). */
    private static JOptionPane awaitQuestion() throws Exception {
        // The wizard's question is recognised as a dialog holding both a text area and an option
        // pane.
        JDialog d = await(JDialog.class, w -> ProgramDriver.find(w, JTextArea.class, null) != null
                && ProgramDriver.find(w, JOptionPane.class, null) != null);
        return ProgramDriver.find(d, JOptionPane.class, null);
    }

    private static void answer(JOptionPane pane, String sql, String cell) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A null sql keeps the statement already in the area, as when a saved query is
            // reopened.
            if (sql != null) {
                ProgramDriver.find(pane, JTextArea.class, null).setText(sql);
            }
            ProgramDriver.find(pane, JTextField.class, null).setText(cell);
            // Setting OK_OPTION as the pane's value answers the question as if OK had been chosen.
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    /** Data > Database Connection...: the data-source dialog with its list. */
    private DataSourceDialog openSources() throws Exception {
        ProgramDriver.later(app, "Database Connection...");
        // Any showing DataSourceDialog is accepted.
        return await(DataSourceDialog.class, w -> true);
    }

    /** Selects the listed entry of that name and presses OK (the wizard then asks, modal). */
    private static void pick(DataSourceDialog sources, String name) throws Exception {
        JList<?> list = ProgramDriver.find(sources, JList.class, null);
        SwingUtilities.invokeAndWait(() -> {
            // Entries are matched by their toString; with no match nothing is selected, and OK is
            // still pressed.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (name.equals(list.getModel().getElementAt(i).toString())) {
                    list.setSelectedIndex(i);
                }
            }
        });
        clickLater(sources, "确定");
    }

    @Test
    void aSourceDefinedWithItsDriverIsSavedListedAndQueried() throws Exception {
        DataSourceDialog sources = openSources();
        clickLater(sources, "配置(C)...");
        JdbcDataSourceDialog define = await(JdbcDataSourceDialog.class, w -> true);
        // the driver: added in the driver dialog
        clickLater(define, "增加(A)...");
        // The define dialog's add button opens the driver dialog, which the test waits for.
        DriverConfigDialog driver = await(DriverConfigDialog.class, w -> true);
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = ProgramDriver.all(driver, JTextField.class);
            // The driver dialog's text fields are, in order, the driver name, the driver class and
            // the URL prefix.
            fields.get(0).setText("PostgreSQL");
            fields.get(1).setText("org.postgresql.Driver");
            fields.get(2).setText("jdbc:postgresql://");
        });
        SwingUtilities.invokeAndWait(ProgramDriver.button(driver, "确定")::doClick);
        assertTrue(ProgramDriver.closed(driver));
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = ProgramDriver.all(define, JTextField.class);
            // The new driver has filled the source's URL field with its prefix before the test
            // overwrites it.
            assertEquals("jdbc:postgresql://", fields.get(1).getText());
            fields.get(0).setText("Berries");
            fields.get(1).setText(ProgramDriver.pgUrl());
            fields.get(2).setText(ProgramDriver.pgUser());
            ProgramDriver.find(define, JPasswordField.class, null).setText(ProgramDriver.pgPassword());
        });
        SwingUtilities.invokeAndWait(ProgramDriver.button(define, "确定")::doClick);
        assertTrue(ProgramDriver.closed(define));
        // The source and the driver were each saved as a file named after them under the temporary
        // home.
        assertTrue(Files.isRegularFile(home.resolve("jdbc/jdbcDatasource/Berries.dsr")));
        assertTrue(Files.isRegularFile(home.resolve("jdbc/jdbcDriver/PostgreSQL.dri")));
        JList<?> list = ProgramDriver.find(sources, JList.class, null);
        // The newly defined source is selected in the list, so the OK pressed below queries
        // through it.
        SwingUtilities.invokeAndWait(() -> assertEquals("Berries", String.valueOf(list.getSelectedValue())));

        clickLater(sources, "确定");
        // Ordered by qty, the result places the header at B2, cherry (4) at B3 and plum (9) at B4,
        // with the quantities in column C.
        answer(awaitQuestion(), "SELECT name, qty FROM " + table + " ORDER BY qty", "B2");
        ProgramDriver.idle(app);
        assertEquals("name", sheet().getCellValue(1, 1));
        assertEquals("cherry", sheet().getCellValue(2, 1));
        // Row 3, column 2 is C4, and the integer column arrives as a Long.
        assertEquals(9L, sheet().getCellValue(3, 2));
    }

    @Test
    void aSavedQueryIsListedAndRunsAgainWhenOpened() throws Exception {
        Vector<Object> saved = new Vector<>();
        saved.add(new JdbcDataSource("Berries", "org.postgresql.Driver", ProgramDriver.pgUrl(), ProgramDriver.pgUser(), ProgramDriver.pgPassword()));
        // The source is written straight to the store, so only the query path goes through the
        // dialogs.
        JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, saved, false);
        String sql = "SELECT name FROM " + table + " WHERE qty > 5 ORDER BY name";

        // the wizard's "save query": the statement typed is saved under the name given
        pick(openSources(), "Berries");
        JOptionPane question = awaitQuestion();
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(question, JTextArea.class, null).setText(sql));
        // Clicked later because the naming dialog it opens is modal.
        clickLater(question, "保存查询(S)...");
        JDialog naming = await(JDialog.class, w -> "保存查询".equals(w.getTitle()));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(naming, JTextField.class, null).setText("Big berries"));
        ProgramDriver.ok(naming);
        assertTrue(ProgramDriver.closed(naming));
        // Cancelling the question after saving runs no query, so A1 stays empty.
        SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.CANCEL_OPTION));
        ProgramDriver.idle(app);
        // The saved query file is named after the name typed, spaces included.
        assertTrue(Files.isRegularFile(home.resolve("jdbc/query/Big berries.qry")));
        assertNull(sheet().getCellValue(0, 0));

        // opened again from the data-source dialog: the wizard asks with the saved statement
        pick(openSources(), "Big berries");
        JOptionPane again = awaitQuestion();
        SwingUtilities.invokeAndWait(() -> assertEquals(sql, ProgramDriver.find(again, JTextArea.class, null).getText()));
        // Only plum has qty > 5, so A1 gets the header, A2 gets plum, and A3 stays empty.
        answer(again, null, "A1");
        ProgramDriver.idle(app);
        assertEquals("name", sheet().getCellValue(0, 0));
        assertEquals("plum", sheet().getCellValue(1, 0));
        assertNull(sheet().getCellValue(2, 0));

        // the source's password stays with the query range: refresh reads the database again
        try (Statement st = db.createStatement()) {
            st.execute("UPDATE " + table + " SET qty = 6 WHERE name = 'cherry'");
        }
        // The active cell is placed inside the query's range before Refresh Data, so the refresh
        // targets that range.
        SwingUtilities.invokeAndWait(() -> sheet().setActiveCell(1, 0));
        ProgramDriver.menu(app, "Refresh Data");
        // With cherry's qty now 6, the refreshed range holds cherry and then plum, sorted by name.
        assertEquals("cherry", sheet().getCellValue(1, 0));
        assertEquals("plum", sheet().getCellValue(2, 0));
    }

    @Test
    void namesOfDriversSourcesAndQueriesAreKeptOnce() throws Exception {
        // adding a driver under a name already set up warns and keeps the dialog open
        DataSourceDialog sources = openSources();
        Vector<Object> drivers = new Vector<>();
        drivers.add(new JdbcDriver("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://"));
        // A driver named PostgreSQL is stored before the driver dialog is opened.
        JdbcStore.saveObjects(JdbcStore.DRIVER_FOLDER, drivers, false);
        clickLater(sources, "配置(C)...");
        JdbcDataSourceDialog define = await(JdbcDataSourceDialog.class, w -> true);
        List<String> keys = new ArrayList<>();
        // From here on, message keys collect in keys, and each box is answered with its first
        // button.
        ProgramDriver.answer(keys, 0);
        clickLater(define, "增加(A)...");
        DriverConfigDialog driver = await(DriverConfigDialog.class, w -> true);
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = ProgramDriver.all(driver, JTextField.class);
            // This name differs from the stored one only in letter case.
            fields.get(0).setText("postgresql");
            fields.get(1).setText("x.Driver");
            fields.get(2).setText("jdbc:x:");
            ProgramDriver.button(driver, "确定").doClick();
        });
        // The clash raises exactly one message, key w10145, and the driver dialog stays showing.
        assertEquals(List.of("w10145"), keys);
        assertTrue(driver.isShowing());
        SwingUtilities.invokeAndWait(ProgramDriver.button(driver, "取消")::doClick);
        SwingUtilities.invokeAndWait(ProgramDriver.button(define, "取消")::doClick);
        assertTrue(ProgramDriver.closed(define));
        // Cancelling both dialogs leaves only the one stored driver.
        assertEquals(1, JdbcStore.loadObjects(app, JdbcStore.DRIVER_FOLDER).size());

        // a source or a query saved again under its name replaces the earlier one
        Vector<Object> source = new Vector<>();
        // The first save has another URL and user and no password; the second, under the same
        // name, should replace it.
        source.add(new JdbcDataSource("Berries", "", "jdbc:postgresql://old", "nobody"));
        JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, source, false);
        source.set(0, new JdbcDataSource("Berries", "", ProgramDriver.pgUrl(), ProgramDriver.pgUser(), ProgramDriver.pgPassword()));
        JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, source, false);
        Vector<?> loaded = JdbcStore.loadObjects(app, JdbcStore.DATASOURCE_FOLDER);
        assertEquals(1, loaded.size());
        // The loaded source carries the password from the second save.
        assertEquals(ProgramDriver.pgPassword(), ((JdbcDataSource) loaded.get(0)).getPassword());
        // The wizard is built without being shown, only to call saveQuery twice under one name.
        QueryWizardDialog wizard = new QueryWizardDialog(null, null, false,
                new DataSourceEntry((JdbcDataSource) loaded.get(0)), 0, null);
        wizard.saveQuery("Q", "SELECT 1");
        wizard.saveQuery("Q", "SELECT 2");
        wizard.dispose();
        Vector<?> queries = QueryUtils.loadQueries(app);
        assertEquals(1, queries.size());
        assertEquals("SELECT 2", ((QueryDefinition) queries.get(0)).getSql());
        assertEquals(ProgramDriver.pgUrl(), ((QueryDefinition) queries.get(0)).getQuery().getUrl());
        // The lookup finds Q even when asked with the lower-case name.
        assertTrue(QueryUtils.queryExists("q"));
    }
}
