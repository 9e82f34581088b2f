package app.dialog.options;

import app.model.sheet.Workbook;
import emo.ebeans.data.Methods;
import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The Options dialog (Tools, Options) of the program's settings that the rest of the code reads:
 * the user name (the author of tracked changes and comments) and whether the workbook calculates
 * automatically (kept with custom views and told by INFO("recalc")), set on the active workbook
 * and the window options the same way a custom view sets them. OK applies them; Cancel leaves
 * them as they were.
 */
public class OptionsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final AppContext app;
    private boolean confirmed;
    final JTextField userName = new JTextField(20);
    final JCheckBox automatic = new JCheckBox("Automatic calculation");
    final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

    public OptionsDialog(Frame owner, boolean modal, OptionsData data, Object handler) {
        super(owner, "Options", true);
        app = handler instanceof Methods && ((Methods) handler).getMainControl() != null
                ? ((Methods) handler).getMainControl() : AppContext.defaultContext;
        userName.setText(app == null ? "" : app.getOptions().getUserName());
        automatic.setSelected(app == null || app.getWindowOptions().isAutoCalculate());

        JPanel general = new JPanel(new FlowLayout(FlowLayout.LEFT));
        general.add(new JLabel("User name:"));
        general.add(userName);
        JPanel calculation = new JPanel(new GridLayout(0, 1));
        calculation.add(automatic);
        JTabbedPane pages = new JTabbedPane();
        pages.addTab("General", general);
        pages.addTab("Calculation", calculation);

        ok.addActionListener(e -> {
            apply();
            confirmed = true;
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(pages, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /** Sets the user name, and the calculation of the active workbook and of the window options. */
    private void apply() {
        if (app == null) {
            return;
        }
        String name = userName.getText().trim();
        if (!name.isEmpty()) {
            app.getOptions().setUserName(name);
        }
        boolean auto = automatic.isSelected();
        Workbook book = app.getDocumentManager().getActiveDocument() == null ? null
                : app.getDocumentManager().getActiveDocument().getWorkbook();
        if (book != null && book.getCalculation() != null) {
            book.getCalculation().setAutoCalculate(auto);
        }
        app.getWindowOptions().setAutoCalculate(app, auto, 0);
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
