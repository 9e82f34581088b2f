package app.scheme.dialog;

import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import java.util.List;
import javax.swing.*;
import org.junit.jupiter.api.*;

class DataMoreJobsScratchTest {
    AppContext main;
    @BeforeEach void start() throws Exception { emo.system.MessageBox.answerer = (k, a, b) -> { System.out.println("MSG " + k); return 0; }; main = ProgramDriver.start(); }
    @AfterEach void close() throws Exception { emo.system.MessageBox.answerer = null; ProgramDriver.closeAll(); }

    void add(SchemeManagerDialog m, String name, String cells, String values) throws Exception {
        ProgramDriver.pressLater(m, "添加(A)...");
        SchemeEditDialog e = ProgramDriver.window(SchemeEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> f = ProgramDriver.all(e.getContentPane(), ETextField.class);
            f.get(0).setText(name); f.get(1).setText(cells); f.get(2).setText(values);
            e.ok.doClick();
        });
        ProgramDriver.until(() -> "manager", () -> !e.isShowing() && m.isShowing());
    }

    @Test void scenarios() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"x", 5.0, 7.0}}, 0, 0);
        ProgramDriver.edit(main, "=B1+C1", 0, 3);
        SchemeManagerDialog m = ProgramDriver.later(main, "Scenarios...", SchemeManagerDialog.class);
        add(m, "High", "B1,C1", "100,200");
        add(m, "Low", "B1:C1", "1,2");
        SwingUtilities.invokeAndWait(() -> System.out.println("count " + m.getSchemeCount() + " " + m.getListModel()));
        SwingUtilities.invokeAndWait(() -> m.setSelectedIndex(1));
        ProgramDriver.pressLater(m, "编辑(E)...");
        SchemeEditDialog e = ProgramDriver.window(SchemeEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> f = ProgramDriver.all(e.getContentPane(), ETextField.class);
            for (ETextField t : f) System.out.println("field [" + t.getText() + "]");
            f.get(2).setText("3,4");
            e.ok.doClick();
        });
        ProgramDriver.until(() -> "manager", () -> !e.isShowing() && m.isShowing());
        SwingUtilities.invokeAndWait(() -> { m.setSelectedIndex(1); ProgramDriver.button(m, "显示(S)").doClick(); });
        System.out.println("after show Low: " + ProgramDriver.shown(main, 0, 1) + " " + ProgramDriver.shown(main, 0, 2) + " " + ProgramDriver.shown(main, 0, 3));
        SwingUtilities.invokeAndWait(() -> { m.setSelectedIndex(0); ProgramDriver.button(m, "删除(D)").doClick(); });
        SwingUtilities.invokeAndWait(() -> System.out.println("count " + m.getSchemeCount() + " " + m.getListModel()));
        SwingUtilities.invokeAndWait(() -> { m.setSelectedIndex(0); ProgramDriver.button(m, "显示(S)").doClick(); });
        System.out.println("after show: " + ProgramDriver.shown(main, 0, 1) + " " + ProgramDriver.shown(main, 0, 2) + " " + ProgramDriver.shown(main, 0, 3));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(m, "关闭").doClick());
        ProgramDriver.menu(main, "Undo");
        System.out.println("after undo: " + ProgramDriver.shown(main, 0, 1) + " " + ProgramDriver.shown(main, 0, 2) + " " + ProgramDriver.shown(main, 0, 3));
    }
}
