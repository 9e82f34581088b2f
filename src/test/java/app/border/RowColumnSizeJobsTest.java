package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.ss.dialog.format.SizeDialog;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Row height and column width from the Format menu (RowColumnSizeHandler, SizeDialog), from Main.start. */
@Timeout(60)
class RowColumnSizeJobsTest {

    private AppContext app;
    private String lastMessage;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            lastMessage = key;
            return 0;
        };
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private SheetModel select(int r1, int c1, int r2, int c2) throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = app.getActiveView().getWorkbook().getActiveSheet();
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(r1, c1, r2, c2));
            s[0].setSelection(sel);
        });
        return s[0];
    }

    private void menu(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + label);
        });
    }

    /** Opens the size dialog of the menu item, types the size and confirms it. */
    private void sizeDialog(String label, String size) throws Exception {
        Thread t = new Thread(() -> {
            try {
                menu(label);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        JDialog d = null;
        for (int i = 0; i < 200 && d == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof SizeDialog && w.isShowing()) {
                    d = (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(d != null, "the size dialog opens");
        JDialog dialog = d;
        SwingUtilities.invokeAndWait(() -> {
            field(dialog).setText(size);
            button(dialog, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        if (dialog.isShowing()) {
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
        t.join(10000);
    }

    private static JTextField field(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                return (JTextField) child;
            }
            if (child instanceof Container && field((Container) child) != null) {
                return field((Container) child);
            }
        }
        return null;
    }

    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container && button((Container) child, text) != null) {
                return button((Container) child, text);
            }
        }
        return null;
    }

    @Test
    void rowHeightDialogSetsTheSelectedRows() throws Exception {
        SheetModel s = select(1, 0, 2, 0);
        sizeDialog("Row Height...", "30");
        assertEquals(40, s.getRowHeight(1));
        assertEquals(40, s.getRowHeight(2));
        assertEquals(s.getDefaultRowHeight(), s.getRowHeight(3));
    }

    @Test
    void columnWidthDialogSetsTheSelectedColumns() throws Exception {
        SheetModel s = select(0, 1, 0, 1);
        sizeDialog("Column Width...", "60");
        assertEquals(80, s.getColumnWidth(1));
        assertEquals(s.getDefaultColumnWidth(), s.getColumnWidth(2));
    }

    @Test
    void tooLargeARowHeightIsRefusedWithAMessage() throws Exception {
        SheetModel s = select(0, 0, 0, 0);
        int before = s.getRowHeight(0);
        sizeDialog("Row Height...", "500");
        assertEquals("w10264", lastMessage);
        assertEquals(before, s.getRowHeight(0));
    }

    @Test
    void standardRowHeightAndAutoFitColumnWidth() throws Exception {
        SheetModel s = select(0, 0, 0, 0);
        sizeDialog("Standard Row Height...", "21");
        assertEquals(28, s.getDefaultRowHeight());
        SwingUtilities.invokeAndWait(() -> s.setCellValue(0, 0, "a rather long text that needs a wide column"));
        menu("AutoFit Column Width");
        assertTrue(s.getColumnWidth(0) > s.getDefaultColumnWidth());
    }
}
