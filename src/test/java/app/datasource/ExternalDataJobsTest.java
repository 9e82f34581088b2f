/*
 * Drives the running program end to end against a real PostgreSQL table. Each test starts with one
 * saved JDBC source and the program running. Most tests then import a query result at C2 through
 * the data-source dialog and the statement question. They then check the sheet after refresh,
 * refresh all, edit, range properties, undo and redo of a row insert, and a failing refresh. Modal
 * dialogs are opened with invokeLater and found by polling the showing windows, since
 * invokeAndWait would block until they close. The table, the connection and the windows made in
 * start are removed again in close.
 */
package app.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.PivotMenuHandler;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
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

/**
 * External data from PostgreSQL through the Data menu: the data source picked in the
 * data-source dialog (a saved JDBC source), the query run into the sheet at a cell, then edit,
 * refresh, refresh all, cancel and the range properties (commands 761, 256, 257, 376, 377, 378).
 */
@Timeout(60)
class ExternalDataJobsTest {

    /**
     * Fresh for each test; start points the emo.home property at it before the program starts.
     */
    @TempDir
    Path home;

    private AppContext app;
    /**
     * The test's own connection, used to set up and change the table while the program reads it
     * through its saved source; stays null when no server answered.
     */
    private Connection db;
    /**
     * Suffixed with System.nanoTime so separate runs do not share a table.
     */
    private String table;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails without a display, since the program opens real windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // A server that does not answer makes the test count as skipped instead of failed.
        try {
            db = DriverManager.getConnection(url(), user(), password());
        } catch (Exception e) {
            Assumptions.abort("no PostgreSQL");
        }
        table = "fruit_" + System.nanoTime();
        try (Statement st = db.createStatement()) {
            st.execute("CREATE TABLE " + table + "(name text, qty int)");
            st.execute("INSERT INTO " + table + " VALUES ('apple', 3), ('pear', 5)");
        }
        // Set before the source is saved and the program started, both of which follow.
        System.setProperty("emo.home", home.toString());
        Vector<Object> saved = new Vector<>();
        // The password joins the URL as a query parameter: after & when the URL already holds a ?,
        // after ? otherwise, so the default URL gets ?password= appended.
        saved.add(new JdbcDataSource("Local PostgreSQL", "org.postgresql.Driver",
                url() + (url().contains("?") ? "&" : "?") + "password=" + password(), user()));
        // Saves a list holding only this source; importAtC2 expects exactly one entry.
        JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, saved, false);
        // Started on the event thread and waited for, so app is set before the test body runs.
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        // Drops the automatic answer one test installs, so it does not carry into the next test.
        emo.system.MessageBox.answerer = null;
        System.clearProperty("emo.home");
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Other showing windows, such as a dialog a failed test left open, are disposed
                // before the main frame.
                for (Window w : Window.getWindows()) {
                    if (w != app.getFrame() && w.isShowing()) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
        // db is null when start aborted for lack of a server; then there is no table to drop.
        if (db != null) {
            try (Statement st = db.createStatement()) {
                st.execute("DROP TABLE IF EXISTS " + table);
            }
            db.close();
        }
    }

    /**
     * Each connection setting comes from its environment variable, with a local default.
     */
    private static String url() {
        return System.getenv().getOrDefault("PGURL", "jdbc:postgresql://localhost/postgres");
    }

    private static String user() {
        return System.getenv().getOrDefault("PGUSER", "postgres");
    }

    private static String password() {
        return System.getenv().getOrDefault("PGPASSWORD", "postgres");
    }

    /**
     * Looked up anew each call, so it follows whatever document is active at that moment.
     */
    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Runs the Data-menu command on the event thread, later (its dialogs are modal). */
    private void commandLater(int id) {
        // Returns at once; the caller then waits for the dialog with await.
        SwingUtilities.invokeLater(() -> {
            PivotMenuHandler handler = new PivotMenuHandler();
            handler.setMainControl(app);
            handler.perform(id, 0, null, 0, 0);
        });
    }

    /** Runs the command on the event thread and waits for it. */
    private void command(int id) throws Exception {
        // Only for commands that open no modal dialog, or the test thread would block until it
        // closed.
        SwingUtilities.invokeAndWait(() -> {
            PivotMenuHandler handler = new PivotMenuHandler();
            handler.setMainControl(app);
            handler.perform(id, 0, null, 0, 0);
        });
    }

    /**
     * Depth-first: a component is tested before its children, and the first match in component
     * order wins; null when none matches.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type, test);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Waits for a showing window holding a component of the type; gives that component. */
    private static <T extends Component> T await(Class<T> type) throws Exception {
        // Up to 200 tries 50 ms apart, about ten seconds, before failing.
        for (int i = 0; i < 200; i++) {
            // One-slot array so the event-thread lambda can hand back what it found.
            Object[] found = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    // Once a window yields a match, the remaining windows are not searched.
                    if (w.isShowing() && found[0] == null) {
                        found[0] = find(w, type, c -> true);
                    }
                }
            });
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with a " + type.getSimpleName());
    }

    /** Answers the statement-and-cell question that the import and the query editor ask. */
    private static void answerQuery(String sql, String cell) throws Exception {
        JTextArea area = await(JTextArea.class);
        SwingUtilities.invokeAndWait(() -> {
            area.setText(sql);
            // The cell field is looked up in the same option pane as the statement area.
            Container pane = SwingUtilities.getAncestorOfClass(JOptionPane.class, area);
            // A null cell keeps whatever the field already offers, which
            // editQueryRunsTheChangedStatement relies on.
            if (cell != null) {
                find(pane, JTextField.class, f -> true).setText(cell);
            }
            ((JOptionPane) pane).setValue(JOptionPane.OK_OPTION);
        });
    }

    /** Data > Database Connection...: picks the saved JDBC source and runs the query at C2. */
    private void importAtC2() throws Exception {
        // The data-source dialog is modal, so the command is not waited for.
        commandLater(761);
        JList<?> list = await(JList.class);
        SwingUtilities.invokeAndWait(() -> {
            // The list holds just the source saved in start.
            assertEquals(1, list.getModel().getSize());
            assertEquals("Local PostgreSQL", list.getModel().getElementAt(0).toString());
            list.setSelectedIndex(0);
        });
        // OK connects and asks for the statement (modal): clicked later, not waited for
        SwingUtilities.invokeLater(() -> find(SwingUtilities.getWindowAncestor(list), AbstractButton.class,
                b -> "确定".equals(b.getText())).doClick());
        // Ordered by name, apple then pear under a header row, so the range spans C2:D4.
        answerQuery("SELECT name, qty FROM " + table + " ORDER BY name", "C2");
        // Waits for the program to finish writing before the caller checks cells.
        ProgramDriver.idle(app);
    }

    @Test
    void queryFromAJdbcSourceIsWrittenAtTheCell() throws Exception {
        java.util.List<Component> dirty = new java.util.ArrayList<>();
        // Records every component that asks to be repainted while the import runs.
        javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
            @Override
            public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h) {
                dirty.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        importAtC2();
        // Setting null lets Swing fall back to a default manager, so recording stops here.
        javax.swing.RepaintManager.setCurrentManager(null);
        assertTrue(dirty.contains(app.getActiveView()), "the view paints the result");
        SheetModel sheet = book().getActiveSheet();
        // getCellValue takes a zero-based row and then a column: (1, 2) is C2, which holds the
        // first column's label.
        assertEquals("name", sheet.getCellValue(1, 2));
        assertEquals("apple", sheet.getCellValue(2, 2));
        // (3, 3) is D4, pear's qty, which comes back as a Long.
        assertEquals(5L, sheet.getCellValue(3, 3));
        // The import registers a query range on the sheet, and its bounds have four entries.
        FilterItem item = (FilterItem) CellFilters.forSheet(book(), sheet).getItems().get(0);
        assertEquals(4, item.getBounds().length);
    }

    @Test
    void refreshAndRefreshAllReadTheDatabaseAgain() throws Exception {
        importAtC2();
        // C3 lies inside the query range, so the commands below act on it.
        SwingUtilities.invokeAndWait(() -> book().getActiveSheet().setActiveCell(2, 2));
        try (Statement st = db.createStatement()) {
            st.execute("UPDATE " + table + " SET qty = 7 WHERE name = 'pear'");
        }
        // Command 376 must read the changed row: pear's qty in D4 goes from 5 to 7.
        command(376);
        assertEquals(7L, book().getActiveSheet().getCellValue(3, 3));
        try (Statement st = db.createStatement()) {
            st.execute("INSERT INTO " + table + " VALUES ('quince', 1)");
        }
        // After command 377 the new row shows; sorted by name, quince is third, at C5.
        command(377);
        assertEquals("quince", book().getActiveSheet().getCellValue(4, 2));
        // After command 378 the program must not be left busy.
        command(378);
        assertTrue(!app.isBusy());
    }

    @Test
    void aFailingRefreshLeavesTheRangesData() throws Exception {
        importAtC2();
        try (Statement st = db.createStatement()) {
            // Renaming the column makes the saved statement fail on the next read.
            st.execute("ALTER TABLE " + table + " RENAME COLUMN qty TO amount");
        }
        // Every message box is answered with button 0, so the error message does not block.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        // Selects C3, inside the range.
        ProgramDriver.select(app, 2, 2);
        command(376);
        // The failure is reported under this message key.
        assertEquals("w11535", emo.system.MessageBox.lastKey);
        SheetModel sheet = book().getActiveSheet();
        // The old data stay in place: the header, the first row and pear's 5.
        assertEquals("name", sheet.getCellValue(1, 2));
        assertEquals("apple", sheet.getCellValue(2, 2));
        assertEquals(5L, sheet.getCellValue(3, 3));
    }

    @Test
    void editQueryRunsTheChangedStatement() throws Exception {
        // off a query range Edit Query... is not offered (the handler finds no query there)
        assertFalse(ProgramDriver.offered(app, "Edit Query..."));
        importAtC2();
        // F6 lies outside C2:D4, so the item is still not offered there.
        SwingUtilities.invokeAndWait(() -> book().getActiveSheet().setActiveCell(5, 5));
        assertFalse(ProgramDriver.offered(app, "Edit Query..."));
        // D4 is inside the range, so the item is offered.
        SwingUtilities.invokeAndWait(() -> book().getActiveSheet().setActiveCell(3, 3));
        assertTrue(ProgramDriver.offered(app, "Edit Query..."));
        // Opened later because the query editor asks its question in a modal pane.
        ProgramDriver.later(app, "Edit Query...");
        // the cell offered is where the range starts (C2), not the active cell
        answerQuery("SELECT name FROM " + table + " WHERE qty > 4", null);
        ProgramDriver.idle(app);
        SheetModel sheet = book().getActiveSheet();
        // The new statement returns one column and only pear (qty 5 > 4), so pear goes to C3 and
        // C4 of the old range is cleared.
        assertEquals("pear", sheet.getCellValue(2, 2));
        assertNull(sheet.getCellValue(3, 2));
    }

    @Test
    void rangePropertiesKeepTheRefreshSettings() throws Exception {
        // Before any import there is no query range, so the item is not offered.
        assertFalse(ProgramDriver.offered(app, "Data Range Properties..."));
        importAtC2();
        SwingUtilities.invokeAndWait(() -> book().getActiveSheet().setActiveCell(3, 3));
        assertTrue(ProgramDriver.offered(app, "Data Range Properties..."));
        ProgramDriver.later(app, "Data Range Properties...");
        // The first spinner found is set to 5, read back as the refresh interval.
        javax.swing.JSpinner minutes = await(javax.swing.JSpinner.class);
        SwingUtilities.invokeAndWait(() -> {
            minutes.setValue(5);
            Container pane = SwingUtilities.getAncestorOfClass(JOptionPane.class, minutes);
            // The first check box in the pane is ticked, read back as refresh on open.
            find(pane, javax.swing.JCheckBox.class, b -> true).setSelected(true);
            ((JOptionPane) pane).setValue(JOptionPane.OK_OPTION);
        });
        ProgramDriver.idle(app);
        // The range's stored settings, read after the dialog closed.
        FilterItem item = CellFilters.findItem(book(), book().getActiveSheet());
        assertNotNull(item);
        assertEquals(5, item.getRefreshInterval());
        assertTrue(item.isRefreshOnOpen());
    }

    @Test
    void importExternalDataReachesTheSavedSourceFromTheFileDialog() throws Exception {
        // Command 255 opens a modal file dialog, so the test polls for it instead of waiting.
        commandLater(255);
        app.opendialog.OpenFileDialog files = null;
        // Polls up to 200 times, 50 ms apart, stopping as soon as the dialog shows.
        for (int i = 0; i < 200 && files == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof app.opendialog.OpenFileDialog && w.isShowing()) {
                    files = (app.opendialog.OpenFileDialog) w;
                }
            }
        }
        assertNotNull(files);
        // The button leading to the saved data sources, found by its label.
        AbstractButton sources = find(files, AbstractButton.class, b -> "数据源(S)...".equals(b.getText()));
        assertNotNull(sources);
        SwingUtilities.invokeLater(sources::doClick);
        JList<?> list = await(JList.class);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        SwingUtilities.invokeLater(() -> find(SwingUtilities.getWindowAncestor(list), AbstractButton.class,
                b -> "确定".equals(b.getText())).doClick());
        // Descending order, so under the qty header at A1 the first value, in A2, is 5.
        answerQuery("SELECT qty FROM " + table + " ORDER BY qty DESC", "A1");
        ProgramDriver.idle(app);
        assertEquals("qty", book().getActiveSheet().getCellValue(0, 0));
        assertEquals(5L, book().getActiveSheet().getCellValue(1, 0));
    }

    @Test
    void undoneRowInsertPutsTheQueryRangeBack() throws Exception {
        importAtC2();
        // The Rows command runs at A1, above the range, and is then undone.
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "Rows");
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.idle(app);
        try (Statement st = db.createStatement()) {
            st.execute("UPDATE " + table + " SET qty = 7 WHERE name = 'pear'");
        }
        // After the undo the refresh still finds its range at C2: the header stays in row 1 and
        // pear's new 7 lands in D4.
        ProgramDriver.select(app, 2, 2);
        command(376);
        SheetModel sheet = book().getActiveSheet();
        assertEquals("name", sheet.getCellValue(1, 2));
        assertEquals("apple", sheet.getCellValue(2, 2));
        assertEquals(7L, sheet.getCellValue(3, 3));
        // Redo inserts the row again above the range and moves it down one row: the header goes to
        // C3 and the range's first row index becomes 2.
        ProgramDriver.menu(app, "Redo");
        ProgramDriver.idle(app);
        assertEquals("name", sheet.getCellValue(2, 2));
        assertEquals(2, ((FilterItem) CellFilters.forSheet(book(), sheet).getItems().get(0)).getCells()[0]);
    }

    @Test
    void refreshAllDataOnAnotherSheetReadsTheQueriesOfEverySheet() throws Exception {
        importAtC2();
        SheetModel sheet = book().getActiveSheet();
        try (Statement st = db.createStatement()) {
            st.execute("INSERT INTO " + table + " VALUES ('quince', 1)");
        }
        // Ctrl+Page Down switches to another sheet, checked next.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertTrue(sheet != book().getActiveSheet());
        // Run from the other sheet, the item must still read the first sheet's range, which picks
        // up quince at C5.
        assertTrue(ProgramDriver.menu(app, "Refresh All Data"));
        assertEquals("quince", sheet.getCellValue(4, 2), "Sheet1's query range is read again");
    }
}
