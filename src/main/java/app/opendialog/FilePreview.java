package app.opendialog;

import java.io.File;

import javax.swing.JLabel;

/**
 * The preview pane of the file dialogs: the name and size of the file picked in the folder shown.
 */
public class FilePreview extends JLabel {

    private static final long serialVersionUID = 1L;

    private String directory;
    private File file;

    public void setDirectory(String directory, boolean refresh) {
        this.directory = directory;
        if (refresh && file != null) {
            showFile(file.getName());
        }
    }

    /** Shows the file of that name in the folder set. */
    public void showFile(String name) {
        file = new File(directory, name);
        setText(file.isFile() ? file.getName() + " (" + file.length() + ")" : "");
    }

    public void loadFile(String name) {
        showFile(name);
    }

    public File getFile() {
        return file;
    }

    public void release() {
        file = null;
        setText("");
    }
}
