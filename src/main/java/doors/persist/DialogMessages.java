package doors.persist;

import app.datasource.DbException;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows the outcome of a database operation to the user.
 */
public class DialogMessages {

    private DialogMessages() {
    }

    /**
     * Shows the error in a message box over parent (null centres it on the screen). Without a
     * display the text goes to standard error.
     */
    public static void showResult(DbException error, Component parent) {
        if (error == null) {
            return;
        }
        String text = String.valueOf(error);
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(text);
            return;
        }
        JOptionPane.showMessageDialog(parent, text, null, JOptionPane.ERROR_MESSAGE);
    }
}
