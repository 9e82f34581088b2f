/*
 * Adding and editing share one path: the constructor fills four text fields, either from the
 * scenario selected in the manager or from the active cell, and actionPerformed turns them back
 * into a scenario. On OK the name is checked first, then the cell text goes through parseCells,
 * and each resulting cell is paired by position with the comma-separated values. A new scenario is
 * registered with the sheet and the manager; an edited one is only refreshed there. columnName and
 * columnIndex convert between 0-based column numbers and letters as inverses, and parseCells is
 * also used by SummarySchemeDialog.
 */
package app.scheme.dialog;

import app.doors.obj.CellEntry;
import app.doors.obj.Scheme;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

/**
 * Adds a scenario to the active sheet, or edits the one selected in the scenario manager (flag
 * true): its name, its changing cells (references such as B1,B2 or $B$1:$B$3 on the active
 * sheet), their values (separated by commas; left empty, the cells' current values) and a note.
 * OK keeps the scenario in the manager's list and in the sheet's scenario ids.
 */
public class SchemeEditDialog extends EDialog implements ActionListener {
    private static int sCopyCount;
    /**
     * Matched with matches(), so the whole part must be one to three letters then one to seven
     * digits, each optionally after a $; group 1 is the letters, group 2 the row digits.
     */
    private static final Pattern CELL = Pattern.compile("\\$?([A-Za-z]{1,3})\\$?(\\d{1,7})");

    Frame owner;
    SchemeManagerDialog schemeManagerDialog;
    Workbook book;
    String stringValue;
    boolean editing;
    Scheme scheme;
    ETextField nameField;
    ETextField cellsField;
    ETextField valuesField;
    ETextField noteField;

    public SchemeEditDialog() {
        super((Frame) null, true);
    }

    public SchemeEditDialog(Frame owner, SchemeManagerDialog schemeManagerDialog, Workbook book, String stringValue, boolean flag) {
        super(owner, true);
        this.owner = owner;
        this.schemeManagerDialog = schemeManagerDialog;
        this.book = book;
        this.stringValue = stringValue;
        this.editing = flag;
        // With flag true but nothing selected, scheme stays null, and OK then adds a new scenario
        // even though editing is true.
        if (flag && schemeManagerDialog.getSelectedIndex() >= 0) {
            scheme = schemeManagerDialog.getScheme(schemeManagerDialog.getSelectedIndex());
        }
        setTitle(stringValue);
        nameField = new ETextField(scheme == null || scheme.getName() == null ? "" : scheme.getName(), 260);
        nameField.added(panel, 0, 20, new ELabel("\u65b9\u6848\u540d(N):"), -1, this);
        cellsField = new ETextField(scheme == null ? selectionText() : scheme.getDisplayName(0), 260);
        cellsField.added(panel, 0, 65, new ELabel("\u53ef\u53d8\u5355\u5143\u683c(C):"), -1, this);
        valuesField = new ETextField(scheme == null ? "" : valuesText(scheme), 260);
        valuesField.added(panel, 0, 110, new ELabel("\u53ef\u53d8\u5355\u5143\u683c\u7684\u503c:"), -1, this);
        noteField = new ETextField(scheme == null || scheme.getNote() == null ? "" : scheme.getNote(), 260);
        noteField.added(panel, 0, 155, new ELabel("\u5907\u6ce8(O):"), -1, this);
        ok = new EButton(UIManager.getString("OptionPane.okButtonText"), panel, 105, 190, this);
        ok.addActionListener(this);
        cancel = new EButton(UIManager.getString("OptionPane.cancelButtonText"), panel, 185, 190, this);
        sCopyCount = init(sCopyCount, 260, 215);
    }

    /** Shows the dialog; when it closes, the scenario manager is shown again with its list brought up to date. */
    @Override
    public void show() {
        super.show();
        if (schemeManagerDialog != null && schemeManagerDialog.getSchemes() != null) {
            schemeManagerDialog.updateView();
            schemeManagerDialog.setVisible(true);
        }
    }

    /** The active cell of the sheet, as the changing cell a new scenario starts from. */
    private String selectionText() {
        SheetModel sheet = book.getActiveSheet();
        // Rows are 0-based, hence the +1: active row 4, column 1 gives "B5".
        return columnName(sheet.getActiveColumn()) + (sheet.getActiveRow() + 1);
    }

    private static String valuesText(Scheme s) {
        StringBuilder sb = new StringBuilder();
        for (Object o : s.getCells()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            Object v = ((CellEntry) o).getValue();
            // Whole doubles lose their fraction (3.0 becomes "3", 2.5 stays "2.5"), and a null
            // value adds nothing but still gets its comma, so the values stay aligned with the
            // cells.
            sb.append(v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v));
        }
        return sb.toString();
    }

    private static String columnName(int col) {
        StringBuilder letters = new StringBuilder();
        // Letters come from the right in base 26 with no zero digit: column 27 gives c=28, so 'B'
        // first, then c=1 gives 'A', making "AB".
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return letters.toString();
    }

    private static int columnIndex(String letters) {
        int col = 0;
        // Inverse of columnName: "AB" gives 1*26+2=28, minus 1 is column 27. The input is never
        // checked for letters here; callers pass only CELL's letter group.
        for (char ch : letters.toUpperCase().toCharArray()) {
            col = col * 26 + (ch - 'A' + 1);
        }
        return col - 1;
    }

    /** The cells the text names ({row, col} each), areas taken cell by cell; null when a part is no reference. */
    static Vector<int[]> parseCells(String text) {
        Vector<int[]> cells = new Vector<int[]>();
        // Commas and semicolons both separate parts; empty parts such as in "B1,,B2" are skipped.
        for (String part : text.split("[,;]")) {
            part = part.trim();
            if (part.length() == 0) {
                continue;
            }
            // A single cell has one corner, so a and b both match the same text; three or more
            // corners make the text invalid.
            String[] corners = part.split(":");
            Matcher a = CELL.matcher(corners[0].trim());
            Matcher b = CELL.matcher(corners[corners.length - 1].trim());
            if (corners.length > 2 || !a.matches() || !b.matches()) {
                return null;
            }
            int r1 = Integer.parseInt(a.group(2)) - 1, c1 = columnIndex(a.group(1));
            int r2 = Integer.parseInt(b.group(2)) - 1, c2 = columnIndex(b.group(1));
            // The corners may come in any order: "B3:A1" yields the same cells as "A1:B3", row by
            // row. Repeated cells are not removed, so "B1,B1" gives two entries.
            for (int r = Math.min(r1, r2); r <= Math.max(r1, r2); r++) {
                for (int c = Math.min(c1, c2); c <= Math.max(c1, c2); c++) {
                    cells.add(new int[] {r, c});
                }
            }
        }
        // Text with only empty parts also yields null, so an empty cell field is rejected.
        return cells.isEmpty() ? null : cells;
    }

    public void actionPerformed(ActionEvent e) {
        String name = nameField.getText().trim();
        // The name is checked before the cells; on failure the dialog stays open with focus on the
        // field at fault.
        if (name.length() == 0 || schemeManagerDialog.isNameTaken(name, scheme)) {
            MessageBox.show("w10118");
            nameField.requestFocus();
            return;
        }
        Vector<int[]> cells = parseCells(cellsField.getText());
        if (cells == null) {
            MessageBox.show("w10111");
            cellsField.requestFocus();
            return;
        }
        SheetModel sheet = book.getActiveSheet();
        // An empty field gives no values, so every cell takes its current value; split with -1
        // keeps trailing empties, so "5," gives "5" and "".
        String[] values = valuesField.getText().trim().length() == 0 ? new String[0] : valuesField.getText().split(",", -1);
        // Decided before scheme is assigned below, as that assignment makes it non-null.
        boolean added = scheme == null;
        if (added) {
            scheme = new Scheme(book, sheet.getIndex(), schemeManagerDialog.nextSchemeId());
        }
        // The old cells are cleared first so the scenario holds only the cells now named.
        scheme.getCells().clear();
        for (int i = 0; i < cells.size(); i++) {
            int[] at = cells.get(i);
            Object value;
            if (i < values.length) {
                String v = values[i].trim();
                try {
                    // Text that is not a number is kept as a string: "5, x" stores 5.0 and "x",
                    // and an empty value stores "".
                    value = Double.valueOf(v);
                } catch (NumberFormatException ex) {
                    value = v;
                }
            } else {
                // Cells beyond the given values keep the sheet's content; for a formula its
                // computed value is stored, not the formula.
                value = sheet.getCellValue(at[0], at[1]);
                if (value instanceof app.model.sheet.Formula) {
                    value = ((app.model.sheet.Formula) value).getValue();
                }
            }
            scheme.addCell(at[0], at[1], value);
        }
        scheme.setNote(noteField.getText());
        scheme.setName(name);
        if (added) {
            SchemeManagerDialog.addSchemeRef(book, sheet, scheme);
            schemeManagerDialog.addScheme(scheme, name);
        } else {
            schemeManagerDialog.refreshScheme(scheme);
        }
        // The manager's list selects the scenario just added or edited.
        schemeManagerDialog.setSelectedIndex(schemeManagerDialog.getSchemes().indexOf(scheme));
        schemeManagerDialog.updateView();
        close();
    }
}
