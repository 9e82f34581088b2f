/*
 * Runs a PostgreSQL query into a sheet and writes the edited range back to its table through the
 * Update Database command of PivotMenuHandler. Each test creates a table with a unique name,
 * starts the application with a temporary home directory, and imports the table ordered by name at
 * row 1, column 2. It then edits cells through the view's cell editor and adds or removes whole
 * rows through SheetEditCommands. The resulting table rows are read back over a separate JDBC
 * connection and compared. Prompts are answered through MessageBox.answerer, and teardown disposes
 * every window and drops the table. A test is skipped if PGURL is unset or there is no display.
 */
package app.sheet.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.PivotMenuHandler;
import app.datasource.CellFilters;
import app.datasource.FilterItem;
import app.datasource.DbConnector;
import app.datasource.QueryDefinition;
import app.datasource.QueryRunner;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.data.Methods;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import doors.persist.DoorGroup;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A query range from PostgreSQL written back to its table (Data > Update Database,
 * command 766): an edited cell becomes an UPDATE, an inserted row an INSERT and a deleted row a
 * DELETE, by the table's primary key. Skipped without PGURL.
 */
@Timeout(60)
class DbWriteBackJobsTest {

    /**
     * JUnit gives each test a new temporary directory, used as the application's home.
     */
    @TempDir
    Path home;

    private AppContext app;
    private Connection db;
    private String table;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        Assumptions.assumeTrue(System.getenv("PGURL") != null, "PGURL is not set");
        db = DriverManager.getConnection(System.getenv("PGURL"), user(), password());
        // The nanoTime suffix gives each run its own table, so runs on one database do not meet.
        table = "fruit_" + System.nanoTime();
        try (Statement st = db.createStatement()) {
            // The name column is the primary key the write-back uses to find each row.
            st.execute("CREATE TABLE " + table + "(name varchar(20) PRIMARY KEY, qty numeric)");
            st.execute("INSERT INTO " + table + " VALUES ('apple', 3), ('pear', 5), ('plum', 2)");
        }
        // Set before Main.start so the application starts with the empty temporary home.
        System.setProperty("emo.home", home.toString());
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        System.clearProperty("emo.home");
        // app and db stay null when setup was skipped early, so each cleanup step checks first.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Other showing windows, such as dialogs left open, are disposed before the main
                // frame.
                for (Window w : Window.getWindows()) {
                    if (w != app.getFrame() && w.isShowing()) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
        if (db != null) {
            // The table is dropped even when the test failed, then the JDBC connection is closed.
            try (Statement st = db.createStatement()) {
                st.execute("DROP TABLE IF EXISTS " + table);
            }
            db.close();
        }
    }

    private static String user() {
        // Falls back to postgres when the variable is unset; password() does the same.
        return System.getenv().getOrDefault("PGUSER", "postgres");
    }

    private static String password() {
        return System.getenv().getOrDefault("PGPASSWORD", "postgres");
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    /** The query run into the active sheet at C2, as the data-source dialogs run it (QueryRunner). */
    private void importAtC2() throws Exception {
        // Ordering by name fixes the rows as apple, pear, plum, which the tests' row numbers
        // depend on.
        QueryDefinition query = new QueryDefinition("fruit", new DbConnector(System.getenv("PGURL"), user(), password()),
                "SELECT * FROM " + table + " ORDER BY name", new DoorGroup());
        // A checked exception cannot leave the lambda, so it is kept here and thrown again on the
        // test thread.
        Exception[] failed = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try (Connection c = query.getQuery().getConnection(book())) {
                // Results start at row 1, column 2: header in row 1, then apple in row 2, pear in
                // 3 and plum in 4.
                QueryRunner.runInto(book(), sheet(), query, c, 1, 2);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    private void data(int id) {
        // Runs on the caller's thread, so the tests call it inside invokeAndWait.
        PivotMenuHandler handler = new PivotMenuHandler();
        handler.setMainControl(app);
        handler.perform(id, 0, null, 0, 0);
    }

    /** Types the text into the cell through the view's cell editor. */
    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().selectCell(0, row, col);
            ((app.input.SheetView) app.getActiveView()).setEditingText(text);
            ((app.input.SheetView) app.getActiveView()).stopCellEdit();
        });
    }

    /** Selects the whole row and runs the Edit command (18 insert row, 706 delete row). */
    private void rowCommand(int row, int id) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().selectCell(0, row, 0);
            Vector<emo.doors.CellRange> v = new Vector<>();
            // The whole row, columns 0 to 16383, is set as the selection the row command acts on.
            v.add(new emo.doors.CellRange(row, 0, row, 16383));
            sheet().setSelectedRanges(v, false);
            // The edit handler is looked up by class name, and perform must report that it ran.
            Methods edit = new MenuBuilder(app).getHandler("app.chart.menu.SheetEditCommands");
            assertTrue(edit.perform(id, 0, null, 0, 0));
        });
    }

    private TreeMap<String, Double> rows() throws Exception {
        // A TreeMap sorts by name, so the comparison does not depend on the order the database
        // returns rows in.
        TreeMap<String, Double> m = new TreeMap<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT name, qty FROM " + table)) {
            while (rs.next()) {
                m.put(rs.getString(1), rs.getDouble(2));
            }
        }
        return m;
    }

    @Test
    void updateDatabaseWritesTheEditedAddedAndDeletedRows() throws Exception {
        importAtC2();
        // C2:D5 holds name/qty, apple 3, pear 5, plum 2
        type("9", 2, 3);
        // A new row at row 3 pushes pear to row 4 and plum to row 5, and quince with 4 is typed
        // into it.
        rowCommand(3, 18);
        type("quince", 3, 2);
        type("4", 3, 3);
        assertEquals("pear", sheet().getCellValue(4, 2));
        // Deletes plum's row, now row 5, which leaves row 5 empty.
        rowCommand(5, 706);
        assertEquals(null, sheet().getCellValue(5, 2));
        // The range's filter item keeps the deleted key plum so the write-back can remove it.
        assertEquals(List.of("plum"), ((FilterItem) CellFilters.forSheet(book(), sheet()).getItems().get(0)).getRemovedKeys());
        List<String> asked = new ArrayList<>();
        // Records each prompt key, to check that Update Database asks exactly one question.
        MessageBox.answerer = (key, args, buttons) -> {
            asked.add(key);
            return 0;
        };
        SwingUtilities.invokeAndWait(() -> {
            // The cursor on the range's header cell picks the range that Update Database writes.
            sheet().setActiveCell(2, 2);
            data(766);
        });
        assertEquals(List.of("c_db_update"), asked);
        TreeMap<String, Double> expected = new TreeMap<>();
        expected.put("apple", 9.0);
        expected.put("pear", 5.0);
        expected.put("quince", 4.0);
        // Apple is updated, quince inserted and plum deleted, while pear keeps its 5.
        assertEquals(expected, rows());
    }

    @Test
    void aRowDeleteUndoneIsNotWrittenBack() throws Exception {
        importAtC2();
        // Row 4 holds plum, whose row is deleted and then brought back by Undo.
        emo.system.ProgramDriver.select(app, 4, 2);
        emo.system.ProgramDriver.menu(app, "Delete Rows");
        emo.system.ProgramDriver.menu(app, "Undo");
        emo.system.ProgramDriver.idle(app);
        assertEquals("plum", sheet().getCellValue(4, 2));
        MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> {
            sheet().setActiveCell(2, 2);
            data(766);
        });
        // The undone deletion sends no DELETE, so plum keeps its qty 2.
        assertEquals(2.0, rows().get("plum"));
    }

    @Test
    void updateDatabaseWritesARowOfAnIntegerKey() throws Exception {
        // Replaces the table with one keyed by an integer, plus a text column.
        try (Statement st = db.createStatement()) {
            st.execute("DROP TABLE " + table);
            st.execute("CREATE TABLE " + table + "(name integer PRIMARY KEY, qty integer, note varchar(20))");
            st.execute("INSERT INTO " + table + " VALUES (1, 3, 'a'), (2, 5, 'b')");
        }
        importAtC2();
        // C2:E4 holds name/qty/note: 1 3 a, 2 5 b; the whole numbers are written back as 2 and 5, not 2.0
        type("c", 3, 4);
        MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> {
            sheet().setActiveCell(2, 2);
            data(766);
        });
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT qty, note FROM " + table + " WHERE name = 2")) {
            assertTrue(rs.next());
            assertEquals("5 c", rs.getInt(1) + " " + rs.getString(2));
        }
    }

    @Test
    void nothingIsWrittenWithoutEditsOrWithoutAKey() throws Exception {
        importAtC2();
        SwingUtilities.invokeAndWait(() -> sheet().setActiveCell(2, 2));
        FilterItem item = CellFilters.findItem(book(), sheet());
        // A freshly imported range has no changes to write.
        assertFalse(DbSheetUpdater.forItem(item).needsUpdate(), "no row changed");
        type("9", 2, 3);
        assertTrue(DbSheetUpdater.forItem(item).needsUpdate());
        // a table without a primary key: its range is not marked for writing back
        try (Statement st = db.createStatement()) {
            // PostgreSQL names a table's primary key constraint <table>_pkey by default.
            st.execute("ALTER TABLE " + table + " DROP CONSTRAINT " + table + "_pkey");
        }
        // Runs data command 376; the assertions below expect the range read again from the table,
        // now without a key.
        SwingUtilities.invokeAndWait(() -> data(376));
        assertFalse(DbSheetUpdater.forItem(CellFilters.findItem(book(), sheet())).needsUpdate());
        // The typed 9 was never written, so reading the table again brings back apple's 3.
        assertEquals(3.0, ((Number) sheet().getCellValue(2, 3)).doubleValue(), "refresh read the table again");
    }
}
