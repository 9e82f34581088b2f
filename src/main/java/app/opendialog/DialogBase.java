package app.opendialog;

import app.datasource.QueryDefinition;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.AppContext;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JDialog;
import javax.swing.JSeparator;

/**
 * The base of the file dialogs: the folder bar, the file list, the name box with its history,
 * the file-type box, OK and Cancel, and what was chosen. Subclasses lay out the name and type
 * rows ({@link #layoutControls}), pick the first folder ({@link #initDirectory}) and decide what
 * OK does ({@link #actionPerformed}).
 */
public class DialogBase extends EDialog implements ActionListener, KeyListener {

    private static final long serialVersionUID = 1L;

    /** True when the platform's native file helpers can be used (never on this system). */
    protected static boolean nativeAvailable;

    protected AppContext context;
    protected Sheet fileList;
    protected FolderNavigator navigator;
    protected FilePreview preview;
    protected OptionsPanel optionsPanel;
    protected FileHistory history;
    protected FileNameBox fileNameBox;
    protected EComboBox fileTypeBox;
    protected ELabel fileNameLabel;
    protected ELabel fileTypeLabel;
    protected JSeparator separator;
    /** The entry of the network neighbourhood. */
    protected Object networkRoot = "Network";
    protected FileFilter allFilesFilter = new FileFilter(new String[] {"*"}, "所有文件(*.*)");

    protected File selectedFile;
    protected File[] selectedFiles;
    protected Object[] extraResults;
    protected int dialogKind = -1;
    protected int dialogFlag;
    protected boolean shown;
    protected boolean readOnlyOpenAllowed = true;
    protected boolean importEnabled;
    protected boolean keepFilters;
    protected boolean hasExtraPanel;
    protected boolean browseMode;
    protected boolean cancelled;

    protected int leftMargin = 8;
    protected int topMargin = 8;
    protected int listWidth = 460;
    protected int listHeight = 260;
    protected int separatorWidth = 460;

    private final List<Component> removedComponents = new ArrayList<>();

    public DialogBase(AppContext appContext, Frame frame, boolean modal, boolean resizable) {
        super(frame, modal);
        this.context = appContext;
    }

    public DialogBase(AppContext appContext, JDialog jDialog, boolean modal, boolean resizable) {
        super(jDialog, modal);
        this.context = appContext;
    }

    /** Builds the controls, lays them out and opens the first folder. */
    protected void initDialog(boolean flag) {
        fileList = new Sheet();
        navigator = new FolderNavigator(fileList);
        preview = new FilePreview();
        optionsPanel = new OptionsPanel();
        history = new FileHistory();
        separator = new JSeparator();
        fileNameLabel = new ELabel("文件名(N):", 'N');
        fileTypeLabel = new ELabel("文件类型(T):", 'T');
        fileNameBox = new FileNameBox(listWidth - 110 - 90);
        fileTypeBox = new EComboBox(listWidth - 110 - 90);
        ok = new EButton("打开(O)", 'O');
        cancel = new EButton("取消");

        navigator.setBounds(leftMargin, topMargin, listWidth, 22);
        panel.add(navigator);
        fileList.setBounds(leftMargin, topMargin + 26, listWidth, listHeight);
        panel.add(fileList);
        int rowsY = topMargin + 26 + listHeight + 8;
        layoutControls(leftMargin, rowsY, leftMargin + listWidth);

        fileTypeBox.addItem(allFilesFilter);
        fileTypeBox.addActionListener(this);
        fileNameBox.addActionListener(this);
        ok.addActionListener(this);
        ok.addKeyListener(this);
        cancel.addActionListener(e -> cancelled = true);
        cancel.addActionListener(this);
        fileNameBox.getEditor().getEditorComponent().addKeyListener(this);
        fileList.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = fileList.getTable().getSelectedRow();
                if (row < 0 || row >= fileList.getFiles().size()) {
                    return;
                }
                File f = fileList.getFiles().get(row);
                if (e.getClickCount() >= 2 && f.isDirectory()) {
                    navigator.open(f.getPath());
                } else if (e.getClickCount() >= 2) {
                    ok.doClick();
                } else if (!f.isDirectory()) {
                    ((ETextField) fileNameBox.getEditor()).setText(f.getName());
                }
            }
        });
        setButton(ok, cancel);
        init(0, leftMargin + listWidth, rowsY + 50);
        getRootPane().setDefaultButton(null);
        initDirectory(flag);
    }

    /** Places the name and type rows and the buttons: x, y of the rows and the right edge. */
    protected void layoutControls(int x, int y, int right) {
        ok.added(panel, right - 84, y);
        cancel.added(panel, right - 84, y + 22);
        fileNameBox.added(panel, x, y, fileNameLabel, 110, this);
        fileTypeBox.added(panel, x, y + 23, fileTypeLabel, 110, this);
    }

    /** Opens the first folder: the one the dialogs showed last. */
    public void initDirectory(boolean flag) {
        navigator.open(FileDialogState.getCurrentDirectory());
    }

    protected void setDialogMode(int mode) {
    }

    protected int getDialogMode() {
        return 0;
    }

    /** A path for the navigator. */
    protected String toPath(File file) {
        return file.getAbsolutePath();
    }

    protected void setOkEnabled(boolean enabled) {
        ok.setEnabled(enabled);
    }

    public Object getSelectedFilter() {
        return fileTypeBox.getSelectedItem();
    }

    public int getSelectedFilterIndex() {
        return fileTypeBox.getSelectedIndex();
    }

    protected void enableFilters(boolean enabled) {
        fileTypeBox.setEnabled(enabled);
    }

    /** Takes the component off the panel (it is dropped with the dialog). */
    protected void addRemovedComponent(Component c) {
        if (c != null) {
            panel.remove(c);
            removedComponents.add(c);
        }
    }

    /** Remembers the file type and folder for the next dialog. */
    protected void saveState() {
        Object f = fileTypeBox == null ? null : fileTypeBox.getSelectedItem();
        FileDialogState.lastFilterName = f == null || f == allFilesFilter ? null : f.toString();
        if (selectedFile != null) {
            FileDialogState.setLastPath(selectedFile.getPath());
        }
        // what was opened (a file, or an address typed) joins the name history of the next runs
        String entered = getEnteredPath();
        if (!cancelled && (selectedFile != null || entered != null)) {
            history.add(selectedFile != null ? selectedFile.getPath() : entered);
        }
    }

    /** True while the name box is being typed in. */
    protected boolean isEditing() {
        return fileNameBox.getEditor().getEditorComponent().isFocusOwner();
    }

    /** Alt+N goes to the name box, Alt+T to the type box; true when the key was one of them. */
    protected boolean handleShortcut(KeyEvent e) {
        if (!e.isAltDown()) {
            return false;
        }
        if (e.getKeyCode() == KeyEvent.VK_N) {
            fileNameBox.getEditor().getEditorComponent().requestFocus();
            return true;
        }
        if (e.getKeyCode() == KeyEvent.VK_T) {
            fileTypeBox.requestFocus();
            return true;
        }
        return false;
    }

    /** Nothing was chosen: the name box gets the focus again. */
    protected void handleNoSelection() {
        selectedFile = null;
        fileNameBox.getEditor().getEditorComponent().requestFocus();
        fileNameBox.getEditor().selectAll();
    }

    /** The name of the first entry of the folder shown that starts with the typed text, or null. */
    protected String completePath(String typed) {
        File typedFile = new File(typed);
        File dir = typedFile.isAbsolute() ? typedFile.getParentFile()
                : navigator.getCurrentPath() == null ? null : new File(navigator.getCurrentPath());
        String start = typedFile.isAbsolute() ? typedFile.getName() : typed;
        String[] names = dir == null ? null : dir.list();
        // a folder typed (ending in a separator) has no name to complete
        if (names == null || start.isEmpty() || typed.endsWith(File.separator)) {
            return null;
        }
        java.util.Arrays.sort(names);
        for (String n : names) {
            if (n.toLowerCase().startsWith(start.toLowerCase())) {
                // the typed text stays as typed, the name's rest follows it
                return typed + n.substring(start.length());
            }
        }
        return null;
    }

    /** Sets the file types from name patterns such as "*.csv"; all files come last. */
    protected void setFilters(String[] patterns) {
        // the box is refilled quietly: the dialog hears only of the type chosen at the end
        java.awt.event.ActionListener[] listeners = fileTypeBox.getActionListeners();
        for (java.awt.event.ActionListener l : listeners) {
            fileTypeBox.removeActionListener(l);
        }
        fileTypeBox.removeAllItems();
        for (String p : patterns) {
            String ext = p.startsWith("*.") ? p.substring(2) : p;
            if (!ext.equals("*")) {
                fileTypeBox.addItem(new FileFilter(new String[] {ext}, p));
            }
        }
        fileTypeBox.addItem(allFilesFilter);
        for (java.awt.event.ActionListener l : listeners) {
            fileTypeBox.addActionListener(l);
        }
        fileTypeBox.setSelectedIndex(0);
    }

    public void addFilter(FileFilter filter) {
        fileTypeBox.insertItemAt(filter, Math.max(0, fileTypeBox.getItemCount() - 1));
    }

    public void setSelectedFilter(FileFilter filter) {
        fileTypeBox.setSelectedItem(filter);
        fileList.setFileFilter(filter);
    }

    public void selectFilter(FileFilter filter) {
        setSelectedFilter(filter);
    }

    /** The only file type offered becomes this one. */
    public void setFilter(FileFilter filter) {
        // the box emptied has no choice, which its action (OpenFileDialog.onSourceChanged) can't read
        java.awt.event.ActionListener[] listeners = fileTypeBox.getActionListeners();
        for (java.awt.event.ActionListener l : listeners) {
            fileTypeBox.removeActionListener(l);
        }
        fileTypeBox.removeAllItems();
        fileTypeBox.addItem(filter);
        for (java.awt.event.ActionListener l : listeners) {
            fileTypeBox.addActionListener(l);
        }
        setSelectedFilter(filter);
        keepFilters = true;
    }

    /** In browse mode the dialog only picks a file; the caller reads it. */
    public void setBrowseMode(boolean browseMode) {
        this.browseMode = browseMode;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    /** The text typed in the name box when the dialog was closed with OK; null after Cancel. */
    public String getEnteredPath() {
        if (cancelled || fileNameBox == null) {
            return null;
        }
        Object item = fileNameBox.getEditor().getItem();
        return item == null || item.toString().trim().isEmpty() ? null : item.toString().trim();
    }

    // The data-source choice the subclass keeps (a query, its connection and parameters).

    public QueryDefinition getDataSource() {
        return null;
    }

    public String getLinkPath() {
        return null;
    }

    public Vector getItemList() {
        return null;
    }

    public int getTypeIndex() {
        return 0;
    }

    public void setTypeIndex(int index) {
    }

    public QueryDefinition getSelectedQuery() {
        return getDataSource();
    }

    public String getConnectionUrl() {
        return getLinkPath();
    }

    public Vector getParameters() {
        return getItemList();
    }

    public int getQueryType() {
        return getTypeIndex();
    }

    public void setSelectedSourceIndex(int index) {
        setTypeIndex(index);
    }

    /** Cancel or Escape: nothing is chosen. */
    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    /** Drops what the dialog holds. */
    public void releaseResources() {
        removedComponents.clear();
    }

    /** Drops what the dialog holds and disposes of it. */
    public void release() {
        releaseResources();
        dispose();
    }

    // Hooks the subclasses fill in.

    public void onKeyInput(KeyEvent e) {
    }

    public void checkEscAndCR(int keyCode) {
    }

    public void selectDefaultItem() {
    }

    public void selectItemByText(String text) {
    }

    public void onPathChanged(String path) {
    }

    public void updateOpenButton(boolean enabled) {
        setOkEnabled(enabled);
    }

    public void reloadList() {
        navigator.refresh();
    }

    public void syncInputToList() {
    }

    public boolean isKeepOpen() {
        return false;
    }

    public void updateSelection() {
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        if (e.getSource() == fileNameBox.getEditor().getEditorComponent()) {
            onKeyInput(e);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    /** The name box: an editable combo of the names typed before, its editor a text field. */
    public static class FileNameBox extends EComboBox {
        private static final long serialVersionUID = 1L;

        public FileNameBox(int width) {
            super(width);
            setEditor(new NameEditor());
            setEditable(true);
        }
    }

    /** The text field that edits the name box. */
    public static class NameEditor extends ETextField implements ComboBoxEditor {
        private static final long serialVersionUID = 1L;

        public Component getEditorComponent() {
            return this;
        }

        public void setItem(Object item) {
            setText(item == null ? "" : item.toString());
        }
    }
}
