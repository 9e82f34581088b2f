package app.dialog;

import java.awt.Frame;
import javax.swing.JFileChooser;

/**
 * The Open file dialog: it shows the file chooser at once; afterwards {@link #approved} or
 * {@link #cancelled} says how it was closed and {@link #getFileName()} gives the chosen file.
 */
public class FileOpenDialog {

    public boolean cancelled;
    public boolean approved;
    private String fileName;

    public FileOpenDialog(Frame owner, boolean modal) {
        JFileChooser chooser = new JFileChooser();
        int result = chooser.showOpenDialog(owner);
        approved = result == JFileChooser.APPROVE_OPTION;
        cancelled = !approved;
        if (approved && chooser.getSelectedFile() != null) {
            fileName = chooser.getSelectedFile().getAbsolutePath();
        }
    }

    public String getFileName() {
        return fileName;
    }
}
