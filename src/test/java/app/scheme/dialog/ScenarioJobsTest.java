package app.scheme.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.SheetModel;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Scenarios...: a scenario added in the manager (SchemeEditDialog) is listed, and Show puts its values in the sheet. */
@Timeout(60)
class ScenarioJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> main = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    private void menu(String label) {
        JMenuBar bar = main.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++) {
                JMenuItem item = m.getItem(j);
                if (item != null && label.equals(item.getText())) {
                    if (item instanceof EMenuItem) {
                        ((EMenuItem) item).perform();
                    } else {
                        item.doClick();
                    }
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    @Test
    void addAScenarioAndShowIt() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = main.getActiveView().getWorkbook().getActiveSheet();
            s[0].setCellValue(0, 1, 5.0);
        });
        SwingUtilities.invokeLater(() -> menu("Scenarios..."));
        SchemeManagerDialog manager = waitFor(SchemeManagerDialog.class);
        SwingUtilities.invokeLater(() -> button(manager, "\u6dfb\u52a0(A)...").doClick());
        SchemeEditDialog edit = waitFor(SchemeEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> fields = new ArrayList<ETextField>();
            collect(edit.getContentPane(), fields);
            fields.get(0).setText("High");
            fields.get(1).setText("B1");
            fields.get(2).setText("100");
            edit.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1, manager.getSchemeCount());
            assertEquals("High", manager.getListModel().get(0));
            assertEquals(5.0, ((Number) s[0].getCellValue(0, 1)).doubleValue(), "adding leaves the sheet as it is");
            manager.setSelectedIndex(0);
            button(manager, "\u663e\u793a(S)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(100.0, ((Number) s[0].getCellValue(0, 1)).doubleValue(), "showing the scenario puts its value in B1");
            button(manager, "\u5173\u95ed").doClick();
        });
    }

    private static void collect(Container c, List<ETextField> found) {
        for (Component k : c.getComponents()) {
            if (k instanceof ETextField) {
                found.add((ETextField) k);
            }
            if (k instanceof Container) {
                collect((Container) k, found);
            }
        }
    }

    private static AbstractButton button(Container c, String text) {
        AbstractButton b = find(c, text);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        return b;
    }

    private static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = find((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
