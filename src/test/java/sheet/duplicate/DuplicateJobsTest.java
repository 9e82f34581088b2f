package sheet.duplicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Remove Duplicates... opens the options dialog (FillTask), whose OK removes the repeated rows. */
@Timeout(60)
class DuplicateJobsTest {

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

    @Test
    void removeDuplicatesKeepsTheFirstOfEachRepeatedRow() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
            Object[][] data = {{"Name", "Qty"}, {"a", 1.0}, {"b", 2.0}, {"a", 1.0}, {"c", 3.0}};
            for (int r = 0; r < data.length; r++) {
                sheet.setCellValue(r, 0, data[r][0]);
                sheet.setCellValue(r, 1, data[r][1]);
            }
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 0, 4, 1));
            sheet.setSelection(sel);
            s[0] = sheet;
        });
        SwingUtilities.invokeLater(() -> menu("Remove Duplicates..."));
        FillTask dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof FillTask && w.isShowing()) {
                    dialog = (FillTask) w;
                }
            }
        }
        if (dialog == null) {
            throw new AssertionError("the remove-duplicates dialog did not open");
        }
        FillTask d = dialog;
        SwingUtilities.invokeAndWait(() -> button(d.getContentPane(), UIManager.getString("OptionPane.okButtonText")).doClick());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("b", s[0].getCellValue(2, 0));
        assertEquals("c", s[0].getCellValue(3, 0));
        assertNull(s[0].getCellValue(4, 0));
    }

    private static JButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton) k).getText())) {
                return (JButton) k;
            }
            if (k instanceof Container) {
                JButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
