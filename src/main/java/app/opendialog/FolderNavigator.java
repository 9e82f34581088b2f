package app.opendialog;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;

import emo.net.NetWorkspace;

/**
 * The folder bar of the file dialogs: the folder shown (a local path, an FTP address or a
 * workspace), going up, and the status text. It has the file list show the folder.
 */
public class FolderNavigator extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Mode of a local folder, of the network neighbourhood, of a special folder and of a workspace. */
    public static final int MODE_FOLDER = 0;
    public static final int MODE_NETWORK = 2;
    public static final int MODE_SPECIAL = 3;
    public static final int MODE_WORKSPACE = 15;

    /** The open FTP connection: the host connected to, or null. */
    public Object ftpSession;

    private final Sheet fileList;
    private final JLabel pathLabel = new JLabel();
    private String currentPath;
    private int mode = MODE_FOLDER;
    private boolean autoRefresh = true;
    private boolean loading;
    private int status;
    private String statusText;
    private NetWorkspace workspace;

    public FolderNavigator(Sheet fileList) {
        super(new BorderLayout());
        this.fileList = fileList;
        add(pathLabel, BorderLayout.CENTER);
    }

    /** Shows the folder at path. */
    public void open(String path) {
        if (path == null) {
            return;
        }
        File f = new File(path);
        currentPath = f.getAbsolutePath();
        mode = MODE_FOLDER;
        FileDialogState.setCurrentDirectory(currentPath);
        pathLabel.setText(currentPath);
        if (autoRefresh) {
            refresh();
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /** Shows the parent folder. */
    public void goUp() {
        File parent = currentPath == null ? null : new File(currentPath).getParentFile();
        if (parent != null) {
            open(parent.getPath());
        }
    }

    /** Lists the folder shown again. */
    public void refresh() {
        if ((mode == MODE_FOLDER || mode == MODE_SPECIAL) && currentPath != null) {
            fileList.showFolder(new File(currentPath));
        }
    }

    public void reload() {
        refresh();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isEmpty() {
        return fileList.getFiles().isEmpty();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the network neighbourhood (its root entry). */
    public void showNetwork(Object root) {
        mode = MODE_NETWORK;
        pathLabel.setText(root == null ? "" : String.valueOf(root));
    }

    /** Shows special folder n (0: the desktop). */
    public void showSpecial(int n) {
        if (n == 0) {
            open(ShellFolders.getDesktopDir().getPath());
        }
        mode = MODE_SPECIAL;
    }

    public int getMode() {
        return mode;
    }

    /** The kind of place shown: the mode (2 network, 3 special folder) or 0 for a folder. */
    public int getLocationType() {
        return mode;
    }

    public void setWorkspace(NetWorkspace workspace) {
        this.workspace = workspace;
    }

    public NetWorkspace getWorkspace() {
        return workspace;
    }

    /** Shows the workspace set. */
    public void showWorkspace() {
        if (workspace != null) {
            mode = MODE_WORKSPACE;
        }
    }

    /** The path in the workspace of a path shown. */
    public String toNetPath(String path) {
        return path == null ? "" : path.replace(File.separatorChar, '/');
    }

    public void openNetPath(String path) {
        currentPath = path;
        mode = MODE_WORKSPACE;
        pathLabel.setText(path);
    }

    /** Connects to an FTP host (as the address names it: [user@]host[:port]); true when it answers (port 21 by default). */
    public boolean connectFtp(String host) {
        String name = host.substring(host.lastIndexOf('@') + 1);
        int colon = name.lastIndexOf(':');
        try (java.net.Socket s = new java.net.Socket()) {
            int port = colon > 0 ? Integer.parseInt(name.substring(colon + 1)) : 21;
            s.connect(new java.net.InetSocketAddress(colon > 0 ? name.substring(0, colon) : name, port), 5000);
            ftpSession = host;
            return true;
        } catch (java.io.IOException | IllegalArgumentException e) {
            ftpSession = null;
            setStatus(20, "error");
            return false;
        }
    }

    public void openFtpPath(String path) {
        currentPath = path;
        pathLabel.setText(path);
    }

    public void setStatus(int status) {
        setStatus(status, null);
    }

    /** Status 20 with a text reports it (an error); without a text it clears the report. */
    public void setStatus(int status, String text) {
        this.status = status;
        this.statusText = text;
        pathLabel.setToolTipText(text);
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void stop() {
        loading = false;
    }

    public void release() {
        workspace = null;
        ftpSession = null;
    }
}
