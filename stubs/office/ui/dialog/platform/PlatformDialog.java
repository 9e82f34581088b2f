package office.ui.dialog.platform;

import emo.system.AppContext;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Stand-in for the platform integration dialog, whose system settings this build does not
 * contain: it opens an empty dialog with an OK button. The title is a message key.
 */
public class PlatformDialog extends JDialog {

    static final String TITLE_KEY = "platform.dialog.title";

    private final AppContext context;

    /** Builds the dialog over owner and shows it. */
    public PlatformDialog(AppContext context, Frame owner, boolean modal) {
        super(owner, TITLE_KEY, modal);
        this.context = context;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
        if (!GraphicsEnvironment.isHeadless()) {
            setVisible(true);
        }
    }

    public AppContext getContext() {
        return context;
    }
}
