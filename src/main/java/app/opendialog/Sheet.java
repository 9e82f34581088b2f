package app.opendialog;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The file list of the file dialogs: the folders and files of the folder shown, through the
 * file type picked and a typed name pattern (* and ?). Folders come first; names are sorted.
 */
public class Sheet extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The view type that shows a preview beside the list. */
    public static final int VIEW_PREVIEW = 12;

    String filterText;
    private FileFilter fileFilter;
    private File folder;
    private String host;
    private int viewType;
    private final List<File> files = new ArrayList<>();
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Name"}, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final FileListState state = new FileListState();

    public Sheet() {
        super(new BorderLayout());
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setTableHeader(null);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public String getFilterText() {
        return filterText;
    }

    /** Shows only names matching the pattern (null for all). */
    public void setFilterText(String text) {
        filterText = text;
        updateView();
    }

    /** Shows only files the filter accepts (null for all). */
    public void setFileFilter(FileFilter filter) {
        fileFilter = filter;
        updateView();
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    /** Lists the folder. */
    public void showFolder(File folder) {
        this.folder = folder;
        host = null;
        updateView();
    }

    /** Shows the shares of a network host (listed as its folder). */
    public void showHost(String host) {
        this.host = host;
        folder = new File(File.separator + File.separator + host);
        updateView();
    }

    public String getHost() {
        return host;
    }

    public File getFolder() {
        return folder;
    }

    /** Lists the folder again with the current filter and pattern. */
    public void updateView() {
        files.clear();
        model.setRowCount(0);
        File[] all = folder == null ? null : folder.listFiles();
        if (all != null) {
            Arrays.sort(all, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            Pattern p = filterText == null || filterText.isEmpty() ? null
                    : Pattern.compile(toRegex(filterText), Pattern.CASE_INSENSITIVE);
            for (File f : all) {
                if (f.isHidden() || (fileFilter != null && !fileFilter.accept(f))
                        || (p != null && !f.isDirectory() && !p.matcher(f.getName()).matches())) {
                    continue;
                }
                files.add(f);
                model.addRow(new Object[] {f.isDirectory() ? "[" + f.getName() + "]" : f.getName()});
            }
        }
        state.count = files.size();
        state.defaultIndex = files.isEmpty() ? -1 : 0;
        revalidate();
        repaint();
    }

    /** Turns a name pattern (* and ?) into a regular expression matching it literally otherwise. */
    private static String toRegex(String wildcard) {
        StringBuilder sb = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') {
                sb.append(".*");
            } else if (c == '?') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.toString();
    }

    /** The files listed, in order. */
    public List<File> getFiles() {
        return files;
    }

    /** The full paths of the selected entries (empty when none is selected). */
    public String[] getSelectedNames() {
        int[] rows = table.getSelectedRows();
        String[] names = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            File f = files.get(rows[i]);
            names[i] = viewType == VIEW_PREVIEW ? f.getName() : f.getPath();
        }
        return names;
    }

    public void clearSelection() {
        table.clearSelection();
    }

    public JTable getTable() {
        return table;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** The count of entries and the entry to select by default. */
    public FileListState getState() {
        return state;
    }

    public void release() {
        files.clear();
        model.setRowCount(0);
    }
}
