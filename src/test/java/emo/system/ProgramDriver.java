package emo.system;

import app.chart.menu.SheetActions;
import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.persist.BookFile;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.ebeans.EMenuItem;
import emo.sheet.SheetTable;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Assumptions;

/**
 * Drives the program as a user does, for the window tests: starts it, runs menu items, types into
 * its cells and reads them, answers the dialogs and message boxes it shows by their fields and
 * buttons, and closes its windows.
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

    /** Answers every message box with the button, noting its key in the list. */
    public static void answer(List<String> keys, int button) {
        MessageBox.answerer = (key, args, buttons) -> {
            keys.add(key);
            return button;
        };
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

    /** Opens the item's menu as a user does (what it offers is set then) and tells whether the item is enabled. */
    public static boolean offered(AppContext app, String label) throws Exception {
        boolean[] on = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            JMenuItem item = item(app, label);
            JMenu menu = (JMenu) ((javax.swing.JPopupMenu) item.getParent()).getInvoker();
            menu.setSelected(true);
            on[0] = item.isEnabled();
            menu.setSelected(false);
        });
        return on[0];
    }

    /** Runs the menu item later on the event thread, for an item that opens a modal dialog. */
    public static void later(AppContext app, String label) {
        SwingUtilities.invokeLater(() -> run(item(app, label)));
    }

    /** Runs the menu item later and gives the window of the type it opens, once it shows. */
    public static <T extends Window> T later(AppContext app, String label, Class<T> type) throws Exception {
        later(app, label);
        return window(type);
    }

    /** The modal dialog the program shows, once it shows. */
    public static JDialog dialog() throws Exception {
        return window(JDialog.class);
    }

    /** The showing window of the type, once it shows (at most 10 s). */
    public static <T extends Window> T window(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Waits (at most 10 s) for the window to close and for the event thread; tells whether it
     * closed. It may be seen closed while the handler closing it still runs: the second turn of the
     * event thread comes after what that handler and the code after the dialog have queued (as
     * EDialog.close queues the dialog's clean-up).
     */
    public static boolean closed(Window w) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; w.isShowing() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        return !w.isShowing();
    }

    /**
     * Makes a pivot table of the data at the active cell by PivotTable Wizard...: Next, Next,
     * Layout with each {field, area} placed (area 1 page, 2 row, 3 column, 4 data), OK, Finish.
     */
    public static void pivotWizard(AppContext app, int[]... places) throws Exception {
        pressLater(later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideOneDialog.class), "下一步");
        pressLater(window(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class), "下一步");
        Window three = window(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        pressLater(three, "布局");
        emo.ss.dialog.pivot.PivotLayoutChooser layout = window(emo.ss.dialog.pivot.PivotLayoutChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int[] p : places) {
                layout.place(p[0], p[1]);
            }
        });
        pressLater(layout, "确定");
        closed(layout);
        pressLater(three, "完成");
        closed(three);
    }

    /** Waits until no window but the main one shows, and for the event thread; fails when one stays open. */
    public static void idle(AppContext app) throws Exception {
        for (int i = 0; i < 200; i++) {
            boolean[] open = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    open[0] |= w != app.getFrame() && w.isShowing();
                }
            });
            if (!open[0]) {
                SwingUtilities.invokeAndWait(() -> { });
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("a dialog stays open");
    }

    /** Presses the button whose text starts with the prefix, later (it may open the next modal step). */
    public static void pressLater(Container c, String prefix) {
        SwingUtilities.invokeLater(() -> {
            for (JButton b : all(c, JButton.class)) {
                if (b.getText() != null && b.getText().startsWith(prefix)) {
                    b.doClick();
                    return;
                }
            }
        });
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

    /** Every component of the type in the container, depth first. */
    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The button with the text in the container; fails when there is none. */
    public static AbstractButton button(Container c, String text) {
        AbstractButton b = find(c, AbstractButton.class, text);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        return b;
    }

    /** Presses the dialog's OK button and waits for the event thread. */
    public static void ok(JDialog d) throws Exception {
        AbstractButton ok = find(d.getContentPane(), AbstractButton.class, UIManager.getString("OptionPane.okButtonText"));
        SwingUtilities.invokeAndWait(ok::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The active document's workbook. */
    public static SheetTable book(AppContext app) {
        return (SheetTable) app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** The active sheet of the active document. */
    public static SheetModel sheet(AppContext app) {
        return book(app).getActiveSheet();
    }

    /** Opens the file as File, Open does (BookFile.openFile), on the event thread. */
    public static DocumentModel open(AppContext app, File file) throws Exception {
        DocumentModel[] doc = new DocumentModel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                doc[0] = BookFile.openFile(app, file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return doc[0];
    }

    /** Selects the cell in the active view. */
    public static void select(AppContext app, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, col, row, col)));
    }

    /** Enters text into a cell of the active sheet as typing does (the workbook's input path). */
    public static void type(AppContext app, String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> book(app).commitInput(text, row, col, 0, null));
    }

    /** Types text into a cell through the view's cell editor: selects the cell, edits it, ends the edit. */
    public static void edit(AppContext app, String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            view.selectCell(0, row, col);
            view.setEditingText(text);
            view.stopCellEdit();
        });
    }

    /** Puts the rows of values into the active sheet from the cell on (setCellValue), on the event thread. */
    public static void fill(AppContext app, Object[][] rows, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = sheet(app);
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length; c++) {
                    s.setCellValue(row + r, col + c, rows[r][c]);
                }
            }
        });
    }

    /** Makes a chart of the range by Insert > Chart (SheetActions 120) at its first cell, left active; tells whether one was made. */
    public static boolean chart(AppContext app, CellRange range) throws Exception {
        boolean[] made = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<>();
            sel.add(range);
            book(app).setSelection(sel, true);
            sheet(app).setActiveCell(range.getStartRow(), range.getStartColumn());
            SheetActions actions = new SheetActions();
            actions.setMainControl(app);
            made[0] = actions.perform(120, 0, new EMenuItem("chart"), 23, 0);
            app.getActiveView().setActiveCell(0, range.getStartRow(), range.getStartColumn());
        });
        return made[0];
    }

    /** Types the characters as keys into the active view, or into its cell editor once one is open. */
    public static void keys(AppContext app, String text) throws Exception {
        for (char ch : text.toCharArray()) {
            SwingUtilities.invokeAndWait(() -> key(keyTarget(app), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, ch));
        }
    }

    /** Presses the key with the modifiers in the active view, or in its cell editor while one is open. */
    public static void press(AppContext app, int code, int modifiers) throws Exception {
        char ch = code == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED;
        SwingUtilities.invokeAndWait(() -> key(keyTarget(app), KeyEvent.KEY_PRESSED, modifiers, code, ch));
    }

    /** Sends the key event to the component. */
    private static void key(Component c, int id, int modifiers, int code, char ch) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch));
    }

    /** The active view's open cell editor, or the view. */
    private static Component keyTarget(AppContext app) {
        SheetView view = app.getActiveView();
        Object editor = view.getEditingComponent();
        return editor == null ? view : (Component) editor;
    }

    /** Types the rows of texts through the view's cell editor (edit), from the cell on. */
    public static void edit(AppContext app, String[][] rows, int row, int col) throws Exception {
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                edit(app, rows[r][c], row + r, col + c);
            }
        }
    }

    /** What a cell of the active sheet shows: a formula's computed value, or the value itself. */
    public static Object shown(AppContext app, int row, int col) {
        Object v = sheet(app).getCellValue(row, col);
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    /** The address of the tests' PostgreSQL (PGURL, else the local one). */
    public static String pgUrl() {
        return System.getenv().getOrDefault("PGURL", "jdbc:postgresql://localhost/postgres");
    }

    /** The user of the tests' PostgreSQL (PGUSER, else postgres). */
    public static String pgUser() {
        return System.getenv().getOrDefault("PGUSER", "postgres");
    }

    /** The password of the tests' PostgreSQL (PGPASSWORD, else postgres). */
    public static String pgPassword() {
        return System.getenv().getOrDefault("PGPASSWORD", "postgres");
    }

    /** A connection to the tests' PostgreSQL; skips the test when none answers. */
    public static Connection postgres() {
        try {
            return DriverManager.getConnection(pgUrl(), pgUser(), pgPassword());
        } catch (Exception e) {
            Assumptions.abort("no PostgreSQL");
            return null;
        }
    }

    /**
     * The name box of the open dialog, where the user types, once the file list has let the focus
     * go (while it has it, OK and Enter are the list's and open nothing). The dialog takes the focus
     * as it shows and gives it first to the list, which may come after the box was asked for it:
     * waits until the focus has come into the dialog and is not the list's, asking again for the box.
     */
    public static javax.swing.text.JTextComponent nameBox(app.opendialog.OpenFileDialog d) throws Exception {
        javax.swing.text.JTextComponent name = (javax.swing.text.JTextComponent) all(d, javax.swing.JComboBox.class).stream()
                .filter(javax.swing.JComboBox::isEditable).findFirst().get().getEditor().getEditorComponent();
        javax.swing.JTable list = find(d, javax.swing.JTable.class, null);
        SwingUtilities.invokeAndWait(name::requestFocus);
        until(() -> "the file list letting the focus go", () -> {
            boolean[] gone = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                Component owner = d.getFocusOwner();
                gone[0] = owner != null && owner != list;
                if (owner == list) {
                    name.requestFocus();
                }
            });
            return gone[0];
        });
        return name;
    }

    /** Clicks the drop-down arrow at the lower right of the cell in the active view (an AutoFilter header cell). */
    public static void clickArrow(AppContext app, int row, int col) throws Exception {
        SheetView v = app.getActiveView();
        Rectangle at = v.getCellBounds(row, col);
        // the list reads the real pointer, which stands over the arrow a user presses
        pointAt(v, new java.awt.Point(at.x + at.width - 6, at.y + at.height - 6), new java.awt.Robot());
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            Rectangle r = view.getCellBounds(row, col);
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
                    r.x + r.width - 6, r.y + r.height - 6, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** The list of the open drop-down menu (a cell's arrow or Alt+Down opened it); fails when none is open. */
    public static JList openList() throws Exception {
        JList[] list = new JList[1];
        SwingUtilities.invokeAndWait(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            list[0] = path.length == 0 ? null : find((Container) path[0].getComponent(), JList.class, null);
        });
        if (list[0] == null) {
            throw new AssertionError("no drop-down list open");
        }
        return list[0];
    }

    /** Picks the entry of the list as the mouse does (the entry under it, then let go), later: it may open a modal dialog. */
    public static void pick(JList list, int index) throws Exception {
        SwingUtilities.invokeLater(() -> {
            list.setSelectedIndex(index);
            Rectangle r = list.getCellBounds(index, index);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
                    r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * A real pointer drag from the point of the component to the other point, keys held. Each step
     * waits for the program's state, not for a fixed time: the window on top under the pointer, the
     * press and each move come to the component (or, once the drag and drop has started, to the
     * drag source), the drop target has accepted the last place, and the press or the drag and drop
     * (DragDropSupport's drag source gone) has ended.
     */
    public static void drag(Component c, java.awt.Point from, java.awt.Point to, int... keys) throws Exception {
        List<MouseEvent> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // the drag and drop's moves and its target's answers
        List<DragSourceEvent> moved = new java.util.concurrent.CopyOnWriteArrayList<>();
        List<DragSourceEvent> answered = new java.util.concurrent.CopyOnWriteArrayList<>();
        AWTEventListener mouse = e -> {
            if (e.getSource() instanceof Component) {
                seen.add(SwingUtilities.convertMouseEvent((Component) e.getSource(), (MouseEvent) e, c));
            }
        };
        DragSourceMotionListener motion = moved::add;
        DragSourceAdapter source = new DragSourceAdapter() {
            @Override
            public void dragOver(DragSourceDragEvent e) {
                answered.add(e);
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(mouse, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        DragSource.getDefaultDragSource().addDragSourceListener(source);
        DragSource.getDefaultDragSource().addDragSourceMotionListener(motion);
        java.awt.Robot r = new java.awt.Robot();
        boolean[] down = new boolean[1];
        try {
            java.awt.Point[] s = {pointAt(c, from, r)};
            int masks = 0;
            for (int k : keys) {
                r.keyPress(k);
                masks |= k == KeyEvent.VK_CONTROL ? InputEvent.CTRL_DOWN_MASK : k == KeyEvent.VK_SHIFT ? InputEvent.SHIFT_DOWN_MASK : 0;
            }
            int held = masks | InputEvent.BUTTON1_DOWN_MASK;
            down[0] = true;
            r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            until(() -> "the press (keys held) on the component " + seen, () -> seen.stream().anyMatch(e -> e.getID() == MouseEvent.MOUSE_PRESSED
                    && (e.getModifiersEx() & held) == held));
            // the component's place on the screen as the press shows it: the toolkit may take the
            // window for a pixel away from where it stands
            MouseEvent press = seen.stream().filter(e -> e.getID() == MouseEvent.MOUSE_PRESSED).findFirst().get();
            s[0] = new java.awt.Point(press.getXOnScreen() - press.getX(), press.getYOnScreen() - press.getY());
            java.awt.Point last = from;
            for (int i = 1; i <= 20; i++) {
                java.awt.Point p = new java.awt.Point(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
                if (p.equals(last)) {
                    continue;
                }
                last = p;
                r.mouseMove(s[0].x + p.x, s[0].y + p.y);
                if (Math.abs(p.x - from.x) < 4 && Math.abs(p.y - from.y) < 4) {
                    // moves this close to the press are not passed on (they may be a click's)
                    continue;
                }
                // a move goes to the component until its drag and drop starts, then to the drag source
                until(() -> "the move to " + p + " " + seen + moved, () -> seen.stream().anyMatch(e -> e.getID() == MouseEvent.MOUSE_DRAGGED && p.equals(e.getPoint()))
                        || moved.stream().anyMatch(e -> at(e, s[0], p)));
                SwingUtilities.invokeAndWait(() -> { });
            }
            boolean dragAndDrop = !moved.isEmpty();
            if (dragAndDrop) {
                // let go only once the drop target has taken the drag at the last place: a release
                // before its answer drops nothing
                until(() -> "the drop target taking the drag at " + to + " " + answered, () -> answered.stream().anyMatch(e -> at(e, s[0], to)
                        && ((DragSourceDragEvent) e).getDropAction() != DnDConstants.ACTION_NONE));
            }
            down[0] = false;
            r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            for (int k : keys) {
                r.keyRelease(k);
            }
            until(() -> dragAndDrop ? "the end of the drop" : "the release on the component", () -> dragAndDrop
                    ? DragDropSupport.getDragSource() == null
                    : seen.stream().anyMatch(e -> e.getID() == MouseEvent.MOUSE_RELEASED));
            r.waitForIdle();
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            // a drag that failed lets go, so the next tests' presses are not lost
            if (down[0]) {
                r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                for (int k : keys) {
                    r.keyRelease(k);
                }
            }
            Toolkit.getDefaultToolkit().removeAWTEventListener(mouse);
            DragSource.getDefaultDragSource().removeDragSourceListener(source);
            DragSource.getDefaultDragSource().removeDragSourceMotionListener(motion);
        }
    }

    /**
     * Puts the real pointer over the point of the component and gives the component's place on the
     * screen: waits for the window on top under the pointer there (an earlier window can lie over
     * it; a window just shown is not yet mapped). Not its focus: with no window manager it may not
     * come back after a modal dialog, and the pointer needs none.
     */
    private static java.awt.Point pointAt(Component c, java.awt.Point from, java.awt.Robot r) throws Exception {
        java.awt.Point[] s = new java.awt.Point[1];
        until(() -> "the window on top under the pointer at " + from, () -> {
            boolean[] on = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                Window w = SwingUtilities.getWindowAncestor(c);
                on[0] = from.equals(c.getMousePosition());
                if (!on[0]) {
                    w.toFront();
                    // with no window manager the toolkit may take the window for shown at
                    // another place than it is: moved by a pixel, it stands where it is taken to
                    w.setLocation(w.getX() + (w.getX() > 0 ? -1 : 1), w.getY());
                }
                s[0] = c.getLocationOnScreen();
            });
            if (!on[0]) {
                r.mouseMove(s[0].x + from.x, s[0].y + from.y);
                r.waitForIdle();
            }
            return on[0];
        });
        return s[0];
    }

    /** True when the drag and drop event is at the point of the component at s on the screen. */
    private static boolean at(DragSourceEvent e, java.awt.Point s, java.awt.Point p) {
        return new java.awt.Point(s.x + p.x, s.y + p.y).equals(e.getLocation());
    }

    /** Waits (at most 10 s) until the state is reached; fails naming it when it is not. */
    public static void until(java.util.function.Supplier<String> what, java.util.concurrent.Callable<Boolean> state) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !state.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what.get());
            }
        }
    }

    /** The component painted into an image of its size, on the event thread. */
    public static BufferedImage paint(Component c) throws Exception {
        BufferedImage[] img = new BufferedImage[1];
        SwingUtilities.invokeAndWait(() -> {
            img[0] = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img[0].createGraphics();
            c.paint(g);
            g.dispose();
        });
        return img[0];
    }
}
