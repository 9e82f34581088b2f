package app.scheme.dialog;

import app.doors.obj.CellEntry;
import app.doors.obj.Scheme;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EList;
import emo.ebeans.ELabel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Merges the scenarios of another sheet of the book into the active sheet (Scenarios: Merge): the
 * sheets are listed, and OK copies the chosen sheet's scenarios (name, note, changing cells and
 * values) into the scenario manager's list and the active sheet's scenario ids. A name already
 * used on the active sheet gets a number after it. The manager is shown again when this closes.
 */
public class MergeSchemeDialog extends EDialog implements ActionListener {
    private static int sCopyCount;

    Frame owner;
    SchemeManagerDialog schemeManagerDialog;
    Workbook book;
    EList sheetList;
    /** Indexes of the listed sheets in the book. */
    private final Vector<Integer> sheetIndexes = new Vector<Integer>();

    public MergeSchemeDialog() {
        super((Frame) null, true);
    }

    public MergeSchemeDialog(Frame owner, SchemeManagerDialog schemeManagerDialog, Workbook book) {
        super(owner, true);
        this.owner = owner;
        this.schemeManagerDialog = schemeManagerDialog;
        this.book = book;
        setTitle("合并方案");
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < book.getSheetCount(); i++) {
            SheetModel sheet = book.getSheetAt(i);
            if (sheet != null) {
                sheetIndexes.add(i);
                names.add(sheet.getName());
            }
        }
        sheetList = new EList(names, 200, 120, true);
        sheetList.added(panel, 0, 20, new ELabel("\u5de5\u4f5c\u8868(E):"), -1, this);
        if (!names.isEmpty()) {
            sheetList.setSelectedIndex(0);
        }
        ok = new EButton(UIManager.getString("OptionPane.okButtonText"), panel, 45, 160, this);
        ok.addActionListener(this);
        cancel = new EButton(UIManager.getString("OptionPane.cancelButtonText"), panel, 125, 160, this);
        sCopyCount = init(sCopyCount, 200, 185);
    }

    /**
     * The highest scenario id in use for the book: the sheet's largest object id (maxId), never
     * below 0. The sheet, book id and flag say where the ids were read.
     */
    public static int nextIdFrom(app.model.sheet.SheetModel sheet, String bookId, int maxId, boolean flag) {
        return Math.max(0, maxId);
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

    /** The sheet chosen in the list, or -1. */
    public int getSelectedSheet() {
        int i = sheetList.getSelectedIndex();
        return i < 0 ? -1 : sheetIndexes.get(i);
    }

    public void setSelectedSheet(int sheetIndex) {
        sheetList.setSelectedIndex(sheetIndexes.indexOf(sheetIndex));
    }

    public void actionPerformed(ActionEvent e) {
        int from = getSelectedSheet();
        if (from >= 0) {
            merge(from);
        }
        close();
    }

    /** Copies the scenarios of sheet {@code from} to the active sheet; returns how many were copied. */
    public int merge(int from) {
        SheetModel target = book.getActiveSheet();
        if (from == target.getIndex()) {
            return 0;
        }
        int[] ids = (int[]) book.getProperty(from, 210, 11);
        if (ids == null) {
            return 0;
        }
        int merged = 0;
        for (int i = 0; i < ids.length; i++) {
            Scheme source = new Scheme(book, from, ids[i]);
            Scheme copy = new Scheme(book, target.getIndex(), schemeManagerDialog.nextSchemeId());
            for (Object o : source.getCells()) {
                CellEntry cell = (CellEntry) o;
                copy.addCell(cell.getRow(), cell.getCol(), cell.getValue());
            }
            copy.setNote(source.getNote());
            String name = source.getDisplayName();
            for (int n = 2; schemeManagerDialog.isNameTaken(name, null); n++) {
                name = source.getDisplayName() + " " + n;
            }
            copy.setName(name);
            SchemeManagerDialog.addSchemeRef(book, target, copy);
            schemeManagerDialog.addScheme(copy, name);
            merged++;
        }
        return merged;
    }
}
