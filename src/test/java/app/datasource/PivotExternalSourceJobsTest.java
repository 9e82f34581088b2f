/*
 * Builds pivot tables from a saved PostgreSQL source through the wizard. pivotOn saves the source,
 * chooses the external source at step 1, and at step 2 picks the source and answers the statement
 * question. It then presses Finish and returns the new pivot table's fields. Each test first makes
 * its own table with table(), which also sets the program home. It then checks the field names,
 * the cached items for timestamps and empty text, or what Save As writes into an xlsx file.
 * Message boxes are answered automatically until close removes the answerer.
 */
package app.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.opendialog.FileDialogState;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.ebeans.ERadioButton;
import emo.ss.dialog.pivot.PivotGuideOneDialog;
import emo.ss.dialog.pivot.PivotGuideTwoExternalDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pivot-table wizard on an external data source: step 2's "Get Data..."
 * (app.sheet.data.source.ExternalDataWizard) picks a saved PostgreSQL source and a statement, from
 * Main.start, checked in the workbook.
 */
@Timeout(60)
class PivotExternalSourceJobsTest {

    private AppContext app;
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Any message box is answered with button 0 so none blocks the wizard.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        book = app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // Clears the file dialog state that a Save As may leave behind.
        FileDialogState.reset();
        ProgramDriver.closeAll();
        System.clearProperty("emo.home");
        // db stays null until table() runs, so without it there is nothing to drop.
        if (db != null) {
            try (Statement st = db.createStatement()) {
                st.execute("DROP TABLE IF EXISTS " + table);
            }
            db.close();
        }
    }

    private Connection db;
    private String table;

    /** A new PostgreSQL table of the columns holding the rows, dropped when the test ends. */
    private String table(String name, String columns, String rows) throws Exception {
        // The connection comes from ProgramDriver and is closed in close.
        db = ProgramDriver.postgres();
        // The System.nanoTime suffix keeps table names apart between runs.
        table = name + "_" + System.nanoTime();
        try (Statement st = db.createStatement()) {
            st.execute("CREATE TABLE " + table + "(" + columns + ")");
            st.execute("INSERT INTO " + table + " VALUES " + rows);
        }
        // Set here, before pivotOn saves the source and opens the wizard.
        System.setProperty("emo.home", home.toString());
        return table;
    }

    @TempDir
    Path home;

    /** Waits for a showing window holding a component of the type; gives that component. */
    private static <T extends java.awt.Component> T await(Class<T> type) throws Exception {
        // Up to 200 tries 50 ms apart; the first showing window with a match wins.
        for (int i = 0; i < 200; i++) {
            Object[] found = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && found[0] == null) {
                        found[0] = ProgramDriver.find(w, type, null);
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

    /**
     * Data, PivotTable Wizard... (531), step 1 "external data source", step 2 "Get Data...": a
     * saved PostgreSQL source and the statement; Finish builds the pivot table on the query's
     * fields. Gives that pivot table's fields.
     */
    private app.pivot.field.PivotField[] pivotOn(String statement) throws Exception {
        String url = ProgramDriver.pgUrl();
        Vector<Object> saved = new Vector<>();
        // The password joins the URL as a query parameter, after & if the URL already holds a ?
        // and after ? otherwise.
        saved.add(new JdbcDataSource("Local PostgreSQL", "org.postgresql.Driver",
                url + (url.contains("?") ? "&" : "?") + "password=" + ProgramDriver.pgPassword(), ProgramDriver.pgUser()));
        JdbcStore.saveObjects(JdbcStore.DATASOURCE_FOLDER, saved, false);
        // Sets the view's active cell before the wizard starts; the pivot is later read from the
        // active sheet.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 10, 6));
        PivotGuideOneDialog one = ProgramDriver.later(app, "PivotTable Wizard...", PivotGuideOneDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Picks step 1's external-source option by the prefix of its label.
            for (ERadioButton r : ProgramDriver.all(one, ERadioButton.class)) {
                if (r.getText().startsWith("外部数据源")) {
                    r.doClick();
                }
            }
        });
        // Each of these buttons opens a modal window, so it is pressed later and the next window
        // is awaited.
        ProgramDriver.pressLater(one, "下一步");
        PivotGuideTwoExternalDialog two = ProgramDriver.window(PivotGuideTwoExternalDialog.class);
        ProgramDriver.pressLater(two, "获取数据");
        JList<?> sources = await(JList.class);
        SwingUtilities.invokeAndWait(() -> sources.setSelectedIndex(0));
        // The confirm button of the source list opens the modal statement question, so it is
        // clicked later.
        SwingUtilities.invokeLater(() -> ProgramDriver.button(SwingUtilities.getWindowAncestor(sources), "确定").doClick());
        JTextArea sql = await(JTextArea.class);
        SwingUtilities.invokeAndWait(() -> {
            sql.setText(statement);
            ((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, sql)).setValue(JOptionPane.OK_OPTION);
        });
        // Finish may start disabled; waits up to 100 tries 50 ms apart for it to enable.
        for (int i = 0; i < 100 && !ProgramDriver.button(two, "完成(F)").isEnabled(); i++) {
            Thread.sleep(50);
        }
        ProgramDriver.pressLater(two, "完成");
        // The wizard must close, and the sheet must hold exactly one pivot table, whose model
        // gives the fields.
        assertTrue(ProgramDriver.closed(two));
        SheetModel s = book.getActiveSheet();
        assertEquals(1, s.getPivots().length);
        return ((CellStyleFactory) s.getPivots()[0]).getModel().getFields();
    }

    @Test
    void wizardBuildsAPivotTableFromAnExternalDataSource() throws Exception {
        String table = table("sales", "region text, amount int", "('East', 3), ('West', 5)");
        StringBuilder names = new StringBuilder();
        // Fields come back in the statement's column order, so the names join to region,amount,.
        for (app.pivot.field.PivotField f : pivotOn("SELECT region, amount FROM " + table)) {
            names.append(f.getName()).append(',');
        }
        assertEquals("region,amount,", names.toString());
    }

    /** Two times of one day in a timestamp column stay two items, with their time of day. */
    @Test
    void timestampsKeepTheirTimeOfDay() throws Exception {
        // Both rows share a date but differ in time of day.
        String table = table("visits", "at timestamp, amount int", "('2024-01-01 06:00', 3), ('2024-01-01 18:00', 5)");
        app.pivot.field.PivotField at = pivotOn("SELECT at, amount FROM " + table)[0];
        app.pivot.field.ChartDataSet cache = ((CellStyleFactory) book.getActiveSheet().getPivots()[0]).getModel().getSource();
        // Two cached items for the at column mean the two times were not merged into one date.
        assertEquals(2, cache.getRowLength(at.getCacheIndex()));
    }

    /** An empty text in the source shows as the blank item "(空白)". */
    @Test
    void anEmptyTextShowsAsTheBlankItem() throws Exception {
        String table = table("notes", "region text, amount int", "('', 3), ('East', 5)");
        app.pivot.field.PivotField region = pivotOn("SELECT region, amount FROM " + table)[0];
        app.pivot.field.CellSet model = ((CellStyleFactory) book.getActiveSheet().getPivots()[0]).getModel();
        StringBuilder items = new StringBuilder();
        // Collects the formatted value of each cached item of region; the empty text is expected
        // first.
        for (int i = 0; i < model.getSource().getRowLength(region.getCacheIndex()); i++) {
            items.append(model.getFormattedValue(region.getCacheIndex(), i, true)).append(',');
        }
        assertEquals("(空白),East,", items.toString());
    }

    /** File > Save As... as xlsx: the saved file holds the connection of the pivot table's query. */
    @Test
    void savingAsXlsxWritesTheQuerysConnection() throws Exception {
        String table = table("orders", "region text, amount int", "('East', 3), ('West', 5)");
        // The WHERE clause holds a >, which must appear escaped as &gt; in the saved XML.
        pivotOn("SELECT region, amount FROM " + table + " WHERE amount > 0");
        // Written under the test's temporary home.
        File file = home.resolve("pivot.xlsx").toFile();
        JDialog d = ProgramDriver.later(app, "Save As...", JDialog.class);
        // The file chooser inside the Save As dialog; approving the selection saves to the chosen
        // file.
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(d));
        try (ZipFile zip = new ZipFile(file)) {
            // Reads the xl/connections.xml entry of the saved zip as UTF-8 text.
            String connections = new String(zip.getInputStream(zip.getEntry("xl/connections.xml")).readAllBytes(), "UTF-8");
            // The table name must appear in the connection string between ;DBQ= and ;, with a
            // space on each side.
            assertTrue(connections.contains(";DBQ= " + table + " ;"), connections);
            assertTrue(connections.contains("command=\"SELECT region, amount FROM " + table + " WHERE amount &gt; 0\""), connections);
        }
    }
}
