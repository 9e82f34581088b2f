package app.sheet.data.dialog;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * A message box of the database sheet tools: a message and a title over a parent window.
 */
public class MessageDialog {
    private final Object parent;
    private final String message;
    private final String title;

    public MessageDialog(Object parent, String message, String title) {
        this.parent = parent;
        this.message = message;
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    /** Shows the message and waits until it is closed; nothing is shown without a screen. */
    public void show() {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Component owner = parent instanceof Component ? (Component) parent : null;
        JOptionPane.showMessageDialog(owner, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
