/*
 * Checks the start page's template search from the user's side. Setup writes three one-cell
 * template files into a temporary folder, points the template.dir property at it and starts the
 * program. Each test opens the start page, types a word into the search bar and clicks the button
 * beside it, then reads the visible template cells and the bar's labels. All component lookups run
 * on the Swing event thread through invokeAndWait. The property is cleared after each test so it
 * does not carry over.
 */
package emo.system.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.persist.BookFile;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start page's search (View > Start Page, a word in the search field, the search button):
 * the templates the stand-in template service serves from a local folder whose name holds the
 * word are shown, in every category; a word no template holds shows none.
 */
@Timeout(60)
class StartSearchJobsTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so each test starts
     * with only the three files written in start.
     */
    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the tests are skipped, not failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        Path templates = dir.resolve("templates");
        // The search for "budget" should find two of the three files: "home budget" here and
        // "Budget plan" under report. travel.eio sits in a folder named Budgets, yet the test
        // expects it not to be found, so a matching folder name alone does not make a match.
        template(templates.resolve("table").resolve("Budgets"), "home budget.eio");
        template(templates.resolve("table").resolve("Budgets"), "travel.eio");
        // Placed under a second category so that a search must cover more than one category to
        // find both names.
        template(templates.resolve("report").resolve("Plans"), "Budget plan.eio");
        // Set before ProgramDriver.start so the folder is in place when the program starts.
        System.setProperty("template.dir", templates.toString());
        app = ProgramDriver.start();
    }

    /** Writes a one-cell template file of the name into the folder (shared by the start-page tests). */
    static void template(Path folder, String name) throws Exception {
        Files.createDirectories(folder);
        // Each file is BookFile.HEADER followed by one tab-separated sheet line and one cell line,
        // encoded as UTF-8.
        Files.write(folder.resolve(name), (BookFile.HEADER + "\nS\tSheet1\nC\t0\t0\ts\tx\n").getBytes(StandardCharsets.UTF_8));
    }

    @AfterEach
    void close() throws Exception {
        System.clearProperty("template.dir");
        ProgramDriver.closeAll();
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Returns the first match in ProgramDriver.all's order, or null if none matches; callers
        // run it on the event thread.
        return ProgramDriver.all(root, type).stream().filter(test).findFirst().orElse(null);
    }

    /** Clicks View > Start Page and gives the page once its templates are shown. */
    private TemplatePanel startPage() throws Exception {
        ProgramDriver.menu(app, "Start Page");
        // Polls up to 100 times with a 50 ms sleep, about 5 seconds. A page counts only once it
        // holds at least one TemplateCell, because templates may appear after the page itself.
        for (int i = 0; i < 100; i++) {
            TemplatePanel[] page = new TemplatePanel[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    // Only showing windows are searched; if several hold a filled page, the last
                    // one found wins.
                    TemplatePanel p = w.isShowing() ? find(w, TemplatePanel.class, x -> true) : null;
                    if (p != null && find(p, TemplateCell.class, x -> true) != null) {
                        page[0] = p;
                    }
                }
            });
            if (page[0] != null) {
                return page[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the start page shows no templates");
    }

    /**
     * Types the word in the search field of the search bar (the bar holding the "我的模板" label)
     * and presses the search button, the one right of the field.
     */
    private static void search(TemplatePanel page, String word) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // After a search the title reads "搜索结果" or "无搜索结果" instead of "我的模板", so all three
            // texts are accepted and the bar can still be found on a second search.
            ELabel title = find(page, ELabel.class, l -> "我的模板".equals(l.getText()) || "搜索结果".equals(l.getText())
                    || "无搜索结果".equals(l.getText()));
            assertNotNull(title, "no search bar");
            // The field and the button are looked up only inside the title's parent, so controls
            // elsewhere on the page are not picked.
            Container bar = title.getParent();
            ETextField field = find(bar, ETextField.class, f -> true);
            assertNotNull(field, "no search field");
            field.setText(word);
            // The button is the first EButton whose x position is greater than the field's.
            EButton button = find(bar, EButton.class, b -> b.getX() > field.getX());
            assertNotNull(button, "no search button");
            button.doClick();
        });
        // The empty task runs after any events the click queued, so the results are in place
        // before they are read.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<String> shown(TemplatePanel page) throws Exception {
        List<String> names = new ArrayList<>();
        // Only cells that are showing count; cells that are present but hidden are left out.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(page, TemplateCell.class).stream().filter(c -> c.isShowing())
                .forEach(c -> names.add(c.getItem().getName())));
        // Sorted in natural String order, so uppercase comes before lowercase: "Budget plan" comes
        // before "home budget", as the expected list has it.
        names.sort(null);
        return names;
    }

    private static String label(TemplatePanel page, String prefix) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // Takes the first label whose text starts with the prefix; gives null when there is
            // none.
            ELabel l = find(page, ELabel.class, x -> x.getText() != null && x.getText().startsWith(prefix));
            text[0] = l == null ? null : l.getText();
        });
        return text[0];
    }

    @Test
    void aWordShowsTheTemplatesNamedWithIt() throws Exception {
        TemplatePanel page = startPage();
        search(page, "budget");
        assertEquals(List.of("Budget plan", "home budget"), shown(page));
        assertEquals("搜索结果", label(page, "搜索"));
        assertEquals("共 2 个", label(page, "共"));
    }

    @Test
    void aNonsenseWordShowsNone() throws Exception {
        TemplatePanel page = startPage();
        search(page, "qzxv");
        assertEquals(List.of(), shown(page));
        assertEquals("无搜索结果", label(page, "无搜索"));
        assertEquals("共 0 个", label(page, "共"));
        // "无搜索结果" does not start with "搜索结果", so null here shows the results title is absent.
        assertNull(label(page, "搜索结果"));
    }
}
