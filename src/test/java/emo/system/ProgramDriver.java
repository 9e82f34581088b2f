package emo.system;

import emo.ebeans.EMenuItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Drives the program as a user does, for the window tests: starts it, runs menu items, answers
 * the dialogs it shows by their fields and buttons, and closes its windows.
 */
public final class ProgramDriver {

    private ProgramDriver() {
    }

    /** Starts the program on the event thread (Main.start). */
    public static AppContext start() throws Exception {
        AppContext[] app = new AppContext[1];
        SwingUtilities.invokeAndWait(() -> app[0] = Main.start());
        return app[0];
    }

    /** Closes every window the program (or an earlier test) left open. */
    public static void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** The item of the menu bar with the given label. */
    private static JMenuItem item(AppContext app, String label) {
        JMenuBar bar = app.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Runs a menu item on the event thread (an EMenuItem offers it to the handlers; others are clicked). */
    private static boolean run(JMenuItem item) {
        if (item instanceof EMenuItem) {
            return ((EMenuItem) item).perform();
        }
        item.doClick();
        return true;
    }

    /** Runs the menu item and waits for it; tells whether a handler took it. */
    public static boolean menu(AppContext app, String label) throws Exception {
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> done[0] = run(item(app, label)));
        SwingUtilities.invokeAndWait(() -> { });
        return done[0];
    }

    /** Runs the menu item later on the event thread, for an item that opens a modal dialog. */
    public static void later(AppContext app, String label) {
        SwingUtilities.invokeLater(() -> run(item(app, label)));
    }

    /** The modal dialog the program shows, once it shows. */
    public static JDialog dialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog shown");
    }

    /** The first component of the type in the container (a button also by its text), or null. */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || child instanceof AbstractButton
                    && text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the dialog's OK button and waits for the event thread. */
    public static void ok(JDialog d) throws Exception {
        AbstractButton ok = find(d.getContentPane(), AbstractButton.class, UIManager.getString("OptionPane.okButtonText"));
        SwingUtilities.invokeAndWait(ok::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }
}
