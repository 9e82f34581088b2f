/*
 * Drives the running program through its data-source menus and dialogs, with a fresh temporary
 * home folder for each test. Tests that need a database save one JDBC source pointing at the
 * tests' PostgreSQL and create uniquely named fruit tables there. Each table name is collected so
 * that close can drop it. Dialog steps run on the event thread: a menu item is opened later, await
 * polls the showing windows until the wanted component appears, and answer fills the statement
 * question's text area and cell field before setting the option pane's value. Results are then
 * read back from the active sheet or from the database.
 */
package app.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.opendialog.OpenFileDialog;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data sources: Data > Database Connection... lists its sources every time it opens; an
 * http address typed as a query's source is fetched and imported; Update Database on a sheet of
 * several query ranges; a bad statement is reported (also on a workbook file, as is a bad cell);
 * Refresh Data on a workbook file's query; Tools > Mail Merge... shows its range.
 */
@Timeout(60)
class SourcesJobsTest {

    /**
     * JUnit's per-test temporary folder, handed to the program as the emo.home property before it
     * starts, so each test begins from an empty home.
     */
    @TempDir
    Path home;

    private AppContext app;
    /**
     * Set only by source(); it stays null in tests that use no database, which close checks before
     * dropping anything.
     */
    private Connection db;
    /**
     * Every name table() makes, collected so close can drop them and repeated runs against the
     * same database leave nothing behind.
     */
    private final List<String> tables = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Swing windows can't be shown without a display, so headless runs are skipped rather than
        // failed.
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Set before the program starts, so the property is already in place when it comes up.
        System.setProperty("emo.home", home.toString());
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // The message-box answerer is static and would otherwise outlive this test.
        emo.system.MessageBox.answerer = null;
        System.clearProperty("emo.home");
        ProgramDriver.closeAll();
        if (db != null) {
            try (Statement st = db.createStatement()) {
                for (String t : tables) {
                    // IF EXISTS keeps cleanup going when a name was listed but its CREATE never
                    // ran or failed, since names are added before creation.
                    st.execute("DROP TABLE IF EXISTS " + t);
                }
            }
            db.close();
        }
    }

    /** The tests' PostgreSQL saved as the JDBC source "Local PostgreSQL", and a keyed table of fruit made there. */
    private String source() throws Exception {
        db = ProgramDriver.postgres();
        String url = ProgramDriver.pgUrl();
        Vector<Object> saved = new Vector<>();
        // The password is appended to the URL as a query parameter: joined with & when the URL
        // already has a ? (one ending ?ssl=false gets &password=…), and with ? otherwise.
        saved.add(new JdbcDataSource("Local PostgreSQL", "org.postgresql.Driver",
                url + (url.contains("?") ? "&" : "?") + "password=" + ProgramDriver.pgPassword(), ProgramDriver.pgUser()));
        // Written to the saved-sources folder before any dialog opens, so Database Connection has
        // this entry to show first.
        JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, saved, false);
        return table();
    }

    private String table() throws Exception {
        // The nanoTime suffix gives the three tables made in one test, and tables left by other
        // runs, different names.
        String table = "fruit_" + System.nanoTime();
        tables.add(table);
        try (Statement st = db.createStatement()) {
            // The primary key on name makes the table keyed; each table starts with apple 3 and
            // pear 5.
            st.execute("CREATE TABLE " + table + "(name varchar(20) PRIMARY KEY, qty numeric)");
            st.execute("INSERT INTO " + table + " VALUES ('apple', 3), ('pear', 5)");
        }
        return table;
    }

    /** A showing window's component of the type that passes the test, once one shows. */
    private static <T extends java.awt.Component> T await(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        // Polls up to 200 times, 50 ms apart (about ten seconds), before failing; each scan runs
        // on the event thread with invokeAndWait so Swing state is read where it changes.
        for (int i = 0; i < 200; i++) {
            Object[] found = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    // Hidden windows are skipped, so a dialog disposed in an earlier step isn't
                    // matched.
                    for (T c : w.isShowing() ? ProgramDriver.all(w, type) : List.<T>of()) {
                        // Keeps the first match across all windows: once found[0] is set, the
                        // short-circuit means later components are not even tested.
                        found[0] = found[0] == null && test.test(c) ? c : found[0];
                    }
                }
            });
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Data > Database Connection...: the source list once it shows. */
    private JList<?> connections() throws Exception {
        ProgramDriver.later(app, "Database Connection...");
        // Only a list inside a DataSourceDialog matches, so other lists in the program's windows
        // are ignored.
        return await(JList.class, l -> l.isShowing() && SwingUtilities.getWindowAncestor(l) instanceof DataSourceDialog);
    }

    /** Picks the first source of the list, OK, and answers the statement question with the statement and cell. */
    private void query(String sql, String cell) throws Exception {
        JList<?> list = connections();
        // The selection is made and waited for, but OK goes through invokeLater: the click opens a
        // modal question, and waiting on it would block this thread from answering.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        SwingUtilities.invokeLater(() -> ProgramDriver.button(SwingUtilities.getWindowAncestor(list), "确定").doClick());
        answer(sql, cell);
    }

    /** Answers the statement question with the statement and cell. */
    private void answer(String sql, String cell) throws Exception {
        // The statement question is recognised as a text area inside a JOptionPane.
        JTextArea area = await(JTextArea.class, a -> SwingUtilities.getAncestorOfClass(JOptionPane.class, a) != null);
        SwingUtilities.invokeAndWait(() -> {
            area.setText(sql);
            Container pane = SwingUtilities.getAncestorOfClass(JOptionPane.class, area);
            // A text field found in the same pane takes the target cell, e.g. B2.
            ProgramDriver.find(pane, JTextField.class, null).setText(cell);
            ((JOptionPane) pane).setValue(JOptionPane.OK_OPTION);
        });
    }

    @Test
    void databaseConnectionListsItsSourcesEveryTime() throws Exception {
        source();
        // Opened twice, disposing in between, so a list filled only the first time the dialog
        // opens fails the second round.
        for (int time = 0; time < 2; time++) {
            JList<?> list = connections();
            // once the dialog is laid out
            ProgramDriver.until(() -> "the dialog laid out", () -> list.getParent().getHeight() >= 100);
            SwingUtilities.invokeAndWait(() -> {
                assertEquals("Local PostgreSQL", String.valueOf(list.getModel().getElementAt(0)));
                // The list's parent must be larger than 200x100 and the first cell must fall in
                // the visible area, so an entry that is present but collapsed or scrolled away
                // still fails.
                assertTrue(list.getParent().getWidth() > 200 && list.getParent().getHeight() > 100,
                        list.getParent().getWidth() + "x" + list.getParent().getHeight());
                assertTrue(list.getCellBounds(0, 0).intersects(list.getVisibleRect()));
            });
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(list).dispose());
        }
    }

    @Test
    void httpAddressAsTheQuerySourceIsFetchedAndImported() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 on the loopback address lets the system pick a free port; it is read back below
        // for the address typed into the dialog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stock.txt", x -> {
            // Each request path is recorded, so the test can check the file was fetched exactly
            // once.
            asked.add(x.getRequestURI().getPath());
            // Tab-separated text with a header row; imported at B2, the header lands on row 1,
            // pear on row 3, and pear's qty is read as the number 5.0.
            byte[] body = "name\tqty\napple\t3\npear\t5\n".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            newQuery("http://127.0.0.1:" + server.getAddress().getPort() + "/stock.txt");
            ProgramDriver.idle(app);
        } finally {
            // Stopped in finally, so the port is freed even when a dialog step fails.
            server.stop(0);
        }
        assertEquals(List.of("/stock.txt"), asked);
        assertEquals("name", ProgramDriver.sheet(app).getCellValue(1, 1));
        assertEquals("pear", ProgramDriver.sheet(app).getCellValue(3, 1));
        assertEquals(5.0, ProgramDriver.sheet(app).getCellValue(3, 2));
    }

    /** Data > New Database Query... at B2 with the source typed in the name box of the open dialog. */
    private void newQuery(String source) throws Exception {
        // Zero-based (1,1), which is B2, where the query's result is placed.
        ProgramDriver.select(app, 1, 1);
        OpenFileDialog d = ProgramDriver.later(app, "New Database Query...", OpenFileDialog.class);
        JTextComponent name = ProgramDriver.nameBox(d);
        // The text is set and OK clicked without waiting, since OK may open a further modal dialog
        // that this thread must then handle.
        SwingUtilities.invokeLater(() -> {
            name.setText(source);
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void aSheetOfAWorkbookFileIsQueried() throws Exception {
        // Written to the temporary home so it is deleted after the test.
        Path file = home.resolve("two.eio");
        // A two-sheet workbook, People and Stock; Stock's cells give fruit and qty headers over
        // apple 3 and pear 5.
        java.nio.file.Files.writeString(file, "SHEETBOOK\t1\nS\tPeople\nC\t0\t0\ts\tname\nS\tStock\nC\t0\t0\ts\tfruit\n"
                + "C\t0\t1\ts\tqty\nC\t1\t0\ts\tapple\nC\t1\t1\tn\t3.0\nC\t2\t0\ts\tpear\nC\t2\t1\tn\t5.0\n");
        newQuery(file.toString());
        SheetChooserDialog sheets = ProgramDriver.window(SheetChooserDialog.class);
        SwingUtilities.invokeLater(() -> {
            // Index 1 picks Stock, the second sheet, which the query below names.
            ProgramDriver.find(sheets, JList.class, null).setSelectedIndex(1);
            // The OK label is read from UIManager so the click matches the look and feel's own
            // text.
            ProgramDriver.button(sheets, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        // Only pear passes qty > 4, so the result fills the header row and one data row and the
        // row after stays empty; qty comes back as the Long 5.
        answer("SELECT fruit, qty FROM Stock WHERE qty > 4", "B2");
        ProgramDriver.idle(app);
        assertEquals("fruit", ProgramDriver.sheet(app).getCellValue(1, 1));
        assertEquals("pear", ProgramDriver.sheet(app).getCellValue(2, 1));
        assertEquals(5L, ProgramDriver.sheet(app).getCellValue(2, 2));
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(3, 1));
    }

    @Test
    void aFailingQueryOnAWorkbookFileIsShown() throws Exception {
        Path file = home.resolve("stock.csv");
        java.nio.file.Files.writeString(file, "fruit,qty\napple,3\n");
        // Two failures, each with the text its message must contain: an unknown table, whose name
        // appears in it, and ZZ, which isn't a cell and is reported with key w10071.
        for (String[] bad : new String[][] {{"SELECT * FROM nosuch", "B2", "nosuch"}, {"SELECT * FROM Sheet1", "ZZ", "w10071"}}) {
            newQuery(file.toString());
            answer(bad[0], bad[1]);
            // the message shows (not its focus: with no window manager it may get none)
            JOptionPane shown = await(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(bad[2]));
            // Disposing the message's window lets the next round start a fresh query.
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(shown).dispose());
            ProgramDriver.idle(app);
        }
        // After both failures B2 is still empty.
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(1, 1));
    }

    @Test
    void refreshDataOnAWorkbookFileRunsTheQueryOverTheSheetReadThen() throws Exception {
        Path file = home.resolve("stock.csv");
        java.nio.file.Files.writeString(file, "fruit,qty\napple,3\n");
        newQuery(file.toString());
        // One column placed from B2 down: the header fruit goes in B2 and apple goes in B3, the
        // cell overwritten next.
        answer("SELECT fruit FROM Sheet1", "B2");
        ProgramDriver.idle(app);
        ProgramDriver.edit(app, "typed", 2, 1);
        assertEquals("typed", ProgramDriver.sheet(app).getCellValue(2, 1));
        // The file is rewritten, so a refresh that re-read it would show pear instead of apple.
        java.nio.file.Files.writeString(file, "fruit,qty\npear,5\n");
        // Refresh Data is run with the active cell in the query's result.
        ProgramDriver.select(app, 2, 1);
        assertTrue(ProgramDriver.menu(app, "Refresh Data"));
        // the typed-over cell comes back from the sheet read when the query was made, not from the file now
        assertEquals("apple", ProgramDriver.sheet(app).getCellValue(2, 1));
    }

    @Test
    void updateDatabaseWithSeveralQueryRanges() throws Exception {
        // source() saves the connection and makes the first table; table() adds two more on the
        // same database.
        String[] t = {source(), table(), table()};
        // Three results side by side, two columns wide and three apart: A1:B3, D1:E3 and G1:H3.
        String[] cells = {"A1", "D1", "G1"};
        for (int i = 0; i < 3; i++) {
            query("SELECT name, qty FROM " + t[i] + " ORDER BY name", cells[i]);
            ProgramDriver.idle(app);
        }
        // With ORDER BY name, pear is the third row, so G3 holding pear shows the third range
        // landed at G1.
        assertEquals("pear", ProgramDriver.sheet(app).getCellValue(2, 6));
        List<String> keys = new ArrayList<>();
        // Collects the keys of the questions asked, replying with choice 0.
        ProgramDriver.answer(keys, 0);
        for (int i = 0; i < 3; i++) {
            // Range i starts at column 3i and its qty column is 3i+1; row 1 is apple, so for i =
            // 2, H2 becomes 12.
            int col = 3 * i;
            ProgramDriver.edit(app, String.valueOf(10 + i), 1, col + 1);
            // The active cell is moved into the range being updated.
            SwingUtilities.invokeAndWait(() -> ProgramDriver.sheet(app).setActiveCell(1, col));
            assertTrue(ProgramDriver.menu(app, "Update Database"));
            try (Statement st = db.createStatement();
                    ResultSet rs = st.executeQuery("SELECT qty FROM " + t[i] + " WHERE name = 'apple'")) {
                assertTrue(rs.next());
                // Each table's apple qty, read straight from the database, must now be 10, 11 and
                // 12 in turn.
                assertEquals(10 + i, rs.getInt(1), t[i]);
            }
        }
        // Exactly one question per update.
        assertEquals(List.of("c_db_update", "c_db_update", "c_db_update"), keys);
    }

    @Test
    void aBadTableNameIsReported() throws Exception {
        source();
        query("SELECT name FROM no_such_table_28", "A1");
        // The database's error text is expected to name the missing table.
        JOptionPane shown = await(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("no_such_table_28"));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(shown).dispose());
        ProgramDriver.idle(app);
        // A1 stays empty after the failed query.
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(0, 0));
    }

    @Test
    void mailMergeRangeShowsTheReferenceText() throws Exception {
        // A two-by-two grid at A1: a header row and one data row.
        ProgramDriver.edit(app, new String[][] {{"Name", "Email"}, {"Ann", "ann@example.org"}}, 0, 0);
        ProgramDriver.select(app, 1, 1);
        app.mailmerge.ui.MailMergeRangeDialog range = ProgramDriver.later(app, "Mail Merge...", app.mailmerge.ui.MailMergeRangeDialog.class);
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = ProgramDriver.find(range, emo.ebeans.ERange.class, null).getText());
        // B2 alone may show as B2 or B2:B2, with or without $ signs; all of these pass.
        assertTrue(List.of("B2", "B2:B2").contains(text[0].replace("$", "")), text[0]);
        List<String> keys = new ArrayList<>();
        // taken (not refused with w10071): a range of one row is asked about, and the answer closes the dialog
        ProgramDriver.answer(keys, 1);
        // invokeLater keeps this thread free while the modal question is open.
        SwingUtilities.invokeLater(() -> range.ok.doClick());
        assertTrue(ProgramDriver.closed(range));
        assertEquals(List.of("q50435"), keys);
    }
}
