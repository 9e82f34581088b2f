package app.dialog;

/**
 * File open dialog.
 */
public class FileOpenDialog {

    public boolean cancelled;
    public boolean approved;

    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
