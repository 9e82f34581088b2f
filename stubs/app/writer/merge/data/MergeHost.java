package app.writer.merge.data;

import app.mailmerge.ui.MailMergeRecipientDialog;
import app.model.sheet.SheetModel;
import app.sheet.control.command.CommandHandler;
import app.text.view.DocumentView;
import emo.doors.address.CellAddress;
import emo.system.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the word processor's side of a mail merge (a host program this project doesn't
 * hold). The mail-merge dialogs hand it their results (command 56): the cell range of the data
 * source, whose first row names the fields and whose other rows are the records, which it shows
 * in the recipient dialog; then the check flags of the recipients, whose records it keeps in the
 * merge handler of its document view. No letters are written.
 */
public class MergeHost implements CommandHandler {

    /** The stand-in text-document view of each program (what the merge dialogs call the active view). */
    private static final Map<AppContext, DocumentView> views = new WeakHashMap<>();

    private final AppContext app;
    private String[] fields = new String[0];
    private String[][] rows = new String[0][];
    private final List<String[]> records = new ArrayList<>();

    public MergeHost(AppContext app) {
        this.app = app;
    }

    /** The stand-in text-document view of the program, made on first use. */
    public static synchronized DocumentView getView(AppContext app) {
        return app == null ? null : views.computeIfAbsent(app, a -> new DocumentView());
    }

    @Override
    public void execute(Object p0, int p1, int p2) {
        if (p1 != 56 || !(p0 instanceof List) || ((List<?>) p0).isEmpty()) {
            return;
        }
        Object first = ((List<?>) p0).get(0);
        if (first instanceof CellAddress) {
            readRange((CellAddress) first);
            List<Object> recipients = new ArrayList<>();
            boolean[] checked = new boolean[rows.length];
            java.util.Arrays.fill(checked, true);
            Object[] columns = new Object[fields.length + 2];
            columns[0] = "";
            columns[1] = "";
            System.arraycopy(fields, 0, columns, 2, fields.length);
            SheetModel sheet = MergeController.getSheet(app, (CellAddress) first);
            recipients.add(sheet == null ? "" : sheet.getName());
            recipients.add(checked);
            recipients.add(columns);
            recipients.add(rows);
            new MailMergeRecipientDialog(app, app.getFrame(), true, recipients, this);
        } else if (first instanceof boolean[]) {
            boolean[] checked = (boolean[]) first;
            records.clear();
            for (int i = 0; i < checked.length && i < rows.length; i++) {
                if (checked[i]) {
                    records.add(rows[i]);
                }
            }
            DocumentView view = getView(app);
            view.getMergeHandler().applyRecipients(view, (List) p0);
        }
    }

    /** Field names from the first row of the range, records from the others (cell texts). */
    private void readRange(CellAddress address) {
        SheetModel sheet = MergeController.getSheet(app, address);
        int r0 = address.getStartRow();
        int c0 = address.getStartColumn();
        int r1 = Math.max(r0, address.getEndRow());
        int c1 = Math.max(c0, address.getEndColumn());
        fields = new String[c1 - c0 + 1];
        rows = new String[r1 - r0][c1 - c0 + 1];
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                Object v = sheet == null ? null : sheet.getCellValue(r, c);
                String text = v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v)
                        ? String.valueOf(((Double) v).longValue()) : v.toString();
                if (r == r0) {
                    fields[c - c0] = text;
                } else {
                    rows[r - r0 - 1][c - c0] = text;
                }
            }
        }
    }

    /** The field names of the data source. */
    public String[] getFields() {
        return fields.clone();
    }

    /** The records of the recipients kept for the merge. */
    public List<String[]> getRecords() {
        return new ArrayList<>(records);
    }
}
