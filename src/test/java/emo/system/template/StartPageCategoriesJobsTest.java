/*
 * Builds a template folder with two categories in a temporary directory, points the program at it
 * through the template.dir system property, and checks that the start page shows the templates of
 * the chosen category. start must set the property before ProgramDriver.start so the program reads
 * this folder, and close clears it. The page fills in later, so the test polls it with short
 * sleeps and reads Swing components only inside invokeAndWait.
 */
package emo.system.template;

import static emo.system.template.StartSearchJobsTest.template;
import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The start page's template categories: choosing a category shows its templates. */
@Timeout(60)
class StartPageCategoriesJobsTest {

    /**
     * JUnit gives each test a fresh temporary directory and deletes it afterwards.
     */
    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Templates sit under templates/table/<category>/, one folder per category: Budgets holds
        // home.eio, and Loans holds two files.
        Path templates = dir.resolve("templates").resolve("table");
        template(templates.resolve("Budgets"), "home.eio");
        template(templates.resolve("Loans"), "car loan.eio");
        template(templates.resolve("Loans"), "house loan.eio");
        System.setProperty("template.dir", dir.resolve("templates").toString());
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        System.clearProperty("template.dir");
        ProgramDriver.closeAll();
    }

    /** The names of the template cells the page shows. */
    private static List<String> shown(TemplatePanel page) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (TemplateCell c : ProgramDriver.all(page, TemplateCell.class)) {
                // Only cells on screen that hold an item are counted; the names come back without
                // the .eio ending, as the assertions expect.
                if (c.isShowing() && c.getItem() != null) {
                    names.add(c.getItem().getName());
                }
            }
        });
        return names;
    }

    @Test
    void choosingACategoryShowsItsTemplates() throws Exception {
        ProgramDriver.menu(app, "Start Page");
        TemplatePanel[] page = new TemplatePanel[1];
        // Polls up to 100 times at 50 ms, about five seconds, until some showing window holds a
        // TemplatePanel that shows at least one template.
        for (int i = 0; i < 100 && (page[0] == null || shown(page[0]).isEmpty()); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && !ProgramDriver.all(w, TemplatePanel.class).isEmpty()) {
                        page[0] = ProgramDriver.all(w, TemplatePanel.class).get(0);
                    }
                }
            });
        }
        // Before any choice, only the Budgets template home is shown.
        assertEquals(List.of("home"), shown(page[0]), "the first category at the start");
        SwingUtilities.invokeAndWait(() -> {
            for (TemplateList list : ProgramDriver.all(page[0], TemplateList.class)) {
                // The category list is the TemplateList with two entries whose second is Loans;
                // selecting index 1 picks Loans.
                if (list.getModel().getSize() == 2 && "Loans".equals(String.valueOf(list.getModel().getElementAt(1)))) {
                    list.setSelectedIndex(1);
                }
            }
        });
        List<String> loans = new ArrayList<>();
        // The switch is not immediate, so the shown names are polled again until both loan
        // templates appear or five seconds pass.
        for (int i = 0; i < 100 && !loans.equals(List.of("car loan", "house loan")); i++) {
            Thread.sleep(50);
            loans = shown(page[0]);
        }
        assertEquals(List.of("car loan", "house loan"), loans);
    }
}
