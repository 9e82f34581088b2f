/*
 * Shows the active sheet's schemes in a modal dialog, with the selected scheme's variable cells
 * and note, and lets the user add, edit, merge, summarise, show or delete schemes. The sheet
 * stores its schemes as an int array of ids in a sheet property. loadSchemes turns that array into
 * Scheme objects in three collections: schemes and schemeNames, which share indexes and back the
 * visible list, and schemeObjects, which holds every scheme in property order. Construction must
 * load the schemes before building the controls, because updateView reads them and readOnly. Show
 * writes the scheme's stored values into the sheet and recalculates. Delete removes the scheme
 * from the collections and rewrites the property array.
 */
package app.scheme.dialog;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.resource.text.ResourceTable;
import app.sheet.calc.formula.ClipPasteHelper;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.recalc.RecalcEngine;
import app.sheet.edit.DoorManager;
import app.doors.obj.CellEntry;
import app.doors.obj.Scheme;
import app.sheet.names.NameRegistry;
import app.util.BooleanUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.util.RangeUtil;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;
import app.util.format.NumberFormatter;
import app.commands.RefreshHelper;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.undo.ChangeList;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 方案管理器,显示工作表的所有方案的列表,以及每个方案相关的可变单元格和备注.<br>
 * 你可以将新方案添加到列表中，或者删除现有的方案。<br>
 */

public class SchemeManagerDialog extends EDialog implements ActionListener, ListSelectionListener {

    /**
     * 所有者.
     */
    private Frame owner;

    /**
     * 文档.
     */
    private Workbook book;

    /**
     * 对话框初始化时返回的状态.
     */
    private static int flags;

    /**
     * List model behind schemeList; entry i names schemes.get(i), so loadSchemes, addScheme and
     * deleteScheme always change both together.
     */
    private DefaultListModel schemeNames = new DefaultListModel();
    /**
     * 空字串
     */
    private String emptyText = "";
    /**
     * 所有方案名称的列表
     */
    private EList schemeList;
    /**
     * 无方案时的提示信息
     */
    private ETextArea emptyHint;
    /**
     * 它会显示方案的所有可变单元格
     */
    private ETextArea variableCellsArea;
    /**
     * 显示方案的备注
     */
    private ETextArea noteArea;
    /**
     * 显示方案的按钮
     */
    private EButton showButton;

    /**
     * 关闭按钮
     */
    private EButton closeButton;
    /**
     * 用于添加新方案的按钮
     */
    private EButton addButton;

    /**
     * 删除方案的按钮
     */
    private EButton deleteButton;

    /**
     * 用于编辑方案的按钮
     */
    private EButton editButton;
    /**
     * 用于合并方案的按钮
     */
    private EButton mergeButton;

    /**
     * 用于生成方案摘要的按钮
     */
    private EButton summaryButton;

    /**
     * 如果为true则工作表处于只读状态.
     */
    public boolean readOnly;

    /**
     * Schemes shown in the list, in the same order as schemeNames; in read-only mode filtered
     * schemes are left out.
     */
    private Vector schemes = new Vector();
    /**
     * Every scheme of the sheet, filtered ones included, in the order of the sheet's id property;
     * name and id checks and deleteScheme's property index rely on this list.
     */
    private Vector schemeObjects = new Vector();

    /**
     * 当前方案的可变单元格
     */
    private String currentCells;
    /**
     * 备注信息
     */
    private String currentNote;
    /**
     * Running y position for layout: createButtons leaves it at the last button's row (165), and
     * buildControls then moves it below the list.
     */
    private int rowY;
    /**
     * Bottom edge of the note area, passed to init as the layout extent.
     */
    private int bottomY;

    /**
     * Builds the dialog with all its controls.
     */
    public SchemeManagerDialog(Frame frame, Workbook book) {
        this(frame, book, true);
    }

    /**
     * With isInitControl false only loadSchemes runs, so schemeList, the buttons and the text
     * areas stay null.
     */
    public SchemeManagerDialog(Frame parent, Workbook workbook, boolean isInitControl) {
        super(parent, true);
        owner = parent;
        book = workbook;
        // Must come before buildControls, because updateView reads schemes, schemeNames and
        // readOnly.
        loadSchemes();
        if (isInitControl) {
            setTitle("方案管理器");
            int height = 272;
            buildControls();
            // flags is static, so the value init returns here is shared by every instance and
            // passed into the next dialog's init.
            flags = init(flags, height, bottomY);
        }
    }

    /**
     * The button column is placed first. updateView then picks the list or the empty hint and sets
     * currentCells and currentNote, and the two text areas below are created from those values.
     */
    private void buildControls() {
        createButtons();
        // The hint must exist before updateView, which places it when there are no schemes.
        emptyHint = new ETextArea("未定义方案。要增加方案，请选定“添加”按钮。", 180, 120, false);
        emptyHint.eo(false);
        emptyHint.setFocusable(false);
        updateView();
        // After createButtons rowY is 15 + 6 × 25 = 165, so the note area goes at y 187.
        rowY += 22;
        int width = 272, height = 50;
        noteArea = new ETextArea(currentNote, width, height, false);
        noteArea.added(panel, 0, rowY, new ELabel("备注:"), -1, this);
        // The text area sits in a viewport inside a JScrollPane, hence the two getParent calls;
        // with both scroll bars off, the fixed-size box never scrolls.
        JScrollPane sp1 = (JScrollPane) noteArea.getParent().getParent();
        sp1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        noteArea.eo(false);
        noteArea.setFocusable(false);
        // Worked: 187 + 20 + 50 = 257.
        bottomY = rowY + 20 + height;
        width = 180;
        height = 20;
        // formatCells strips the sheet prefix from each reference in the list.
        variableCellsArea = new ETextArea(formatCells(currentCells), width, height, false);
        JScrollPane sp = (JScrollPane) variableCellsArea.getParent().getParent();
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // Placed 40 above the note row, at y 147, between the list and the note.
        variableCellsArea.added(panel, 0, rowY - 40, new ELabel("可变单元格:"), -1, this);
        variableCellsArea.eo(false);
        variableCellsArea.setFocusable(false);
    }

    /**
     * 创建按钮
     */
    void createButtons() {
        // Buttons stack in one column at x 198, 25 pixels apart: show at 15, close at 40, add at
        // 65, and so on down to summary at 165.
        int x = 198, h = 25;
        rowY = 15;
        showButton = new EButton("显示(S)", 'S');
        showButton.addActionListener(this);
        showButton.added(panel, x, rowY, this);
        rowY += h;
        closeButton = new EButton("关闭");
        closeButton.added(panel, x, rowY, this);
        rowY += h;
        addButton = new EButton("添加(A)...", 'A');
        addButton.addActionListener(this);
        // updateView never disables addButton or mergeButton, so Add can always take focus.
        setDefaultFocus(addButton);
        addButton.added(panel, x, rowY, this);
        rowY += h;
        deleteButton = new EButton("删除(D)", 'D');
        deleteButton.addActionListener(this);
        deleteButton.added(panel, x, rowY, this);
        rowY += h;
        editButton = new EButton("编辑(E)...", 'E');
        editButton.addActionListener(this);
        editButton.added(panel, x, rowY, this);
        rowY += h;
        mergeButton = new EButton("合并(M)...", 'M');
        mergeButton.addActionListener(this);
        mergeButton.added(panel, x, rowY, this);
        rowY += h;
        summaryButton = new EButton("摘要(U)...", 'U');
        summaryButton.addActionListener(this);
        summaryButton.added(panel, x, rowY, this);
        setButton(showButton, closeButton);
    }

    /**
     * 显示前将焦点置于“显示”按钮，该按钮不可用时置于“添加”按钮
     */
    @Override
    public void setVisible(boolean b) {
        // showButton is disabled when there are no schemes or no selection, and focus then goes to
        // Add.
        if (showButton.isEnabled()) {
            showButton.requestFocus();
        } else {
            addButton.requestFocus();
        }
        super.setVisible(b);
    }

    /**
     * 更新方案视图的布局
     */
    public void updateView() {
        // With schemes, the list is created on first need and its first entry is selected.
        // Without, the list is hidden and the hint is shown. Both branches reset the buttons and
        // refill any existing text areas.
        if (schemeNames.getSize() != 0) {
            emptyHint.setVisible(false);
            if (schemeList == null) {
                // Created only once; later calls just show it again.
                schemeList = new EList(schemeNames, 180, 120, true);
                schemeList.added(panel, 0, 0, new ELabel("方案(C):", 'C'), -1, this);
                // setSelectedIndex(0) below fires valueChanged, which returns at once during
                // buildControls because variableCellsArea is still null.
                schemeList.addListSelectionListener(this);
            } else {
                schemeList.setVisible(true);
            }
            schemeList.setSelectedIndex(0);
            schemeList.ensureIndexIsVisible(0);
            // Index 0 of schemes matches index 0 of schemeNames, so the details shown belong to
            // the selected entry.
            Scheme scheme = (Scheme) schemes.get(0);
            currentCells = scheme.getDisplayName(EmbedSSUtil.getRefStyle());
            currentNote = scheme.getNote();
            showButton.setEnabled(true);
            // In read-only mode a locked scheme can still be shown but cannot be edited or
            // deleted; otherwise both are allowed.
            if (readOnly) {
                editButton.setEnabled(!scheme.isLocked());
                deleteButton.setEnabled(!scheme.isLocked());
            } else {
                editButton.setEnabled(true);
                deleteButton.setEnabled(true);
            }
            summaryButton.setEnabled(true);
            // If this is reinitializing, fill in the values
            if (variableCellsArea != null) {
                variableCellsArea.setText(formatCells(currentCells));
            }
            if (noteArea != null) {
                noteArea.setText(currentNote);
            }
            panel.revalidate();
            panel.repaint();
        } else {
            if (schemeList != null) {
                schemeList.setVisible(false);
            }
            // The hint is added to the panel on each call that finds no schemes.
            emptyHint.added(panel, 0, 13, null, -1, this);
            emptyHint.setVisible(true);
            // Empty strings keep formatCells and setText from getting null.
            currentCells = emptyText;
            currentNote = emptyText;
            showButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            summaryButton.setEnabled(false);
            // If this is reinitializing, fill in the values
            if (variableCellsArea != null) {
                variableCellsArea.setText(formatCells(currentCells));
            }
            if (noteArea != null) {
                noteArea.setText(currentNote);
            }
            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Load up the schemes of the active sheet.
     */
    private void loadSchemes() {

        // Only the active sheet's schemes are loaded.
        SheetModel ssm = book.getActiveSheet();
        int sheetIndex = ssm.getIndex();
        // Get the scheme references.
        int[] schemeIds = (int[]) book.getProperty(sheetIndex, 210, 11);
        // Read-only when the sheet is protected and the 0x4000 flag is not set.
        readOnly = ssm.isProtected() && (ssm.getFlags() & 0x4000) == 0;

        // Example: ids {4,7,9} with 7 filtered and readOnly true give a list of 4 and 9, while
        // schemeObjects keeps all three.
        if (schemeIds != null) {
            for (int i = 0; i < schemeIds.length; i++) {
                Scheme scheme = new Scheme(book, sheetIndex, schemeIds[i]);
                // If read-only, skip filtered schemes in the list
                if (!readOnly) {
                    schemes.add(scheme);
                    schemeNames.addElement(scheme.getName());
                } else if (!scheme.isFiltered()) {
                    schemes.add(scheme);
                    schemeNames.addElement(scheme.getName());
                }
                schemeObjects.add(scheme); // but we keep them here for availability so we can find scenario by name
            }
        }
    }

    /**
     * Add, edit, merge and summary hide this dialog and open a child dialog that receives this
     * dialog and the workbook. Show and delete work in place.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == addButton) {
            // The limit counts only the listed schemes, so filtered schemes hidden in read-only
            // mode are not counted.
            if (schemes.size() >= 252) {
                MessageBox.showMessage(this, "w10778");
                return;
            }
            setVisible(false);
            (new SchemeEditDialog(owner, this, book, "添加方案", false)).show();
        } else if (obj == editButton) {
            setVisible(false);
            (new SchemeEditDialog(owner, this, book, "编辑方案", true)).show();
        } else if (obj == mergeButton) {
            setVisible(false);
            (new MergeSchemeDialog(owner, this, book)).show();
        } else if (obj == summaryButton) {
            setVisible(false);
            (new SummarySchemeDialog(owner, this, book)).show();
        } else if (obj == showButton) {
            // getSelectedIndex gives -1 with no selection, and applyScheme then returns at once.
            applyScheme(book, schemeList.getSelectedIndex());
            schemeList.requestFocus();
        } else if (obj == deleteButton) {
            deleteScheme();
            // commitChanges is called after deleteScheme has rewritten the sheet's scheme
            // property.
            book.commitChanges();
            // Once the list is empty deleteButton is disabled, so focus moves to Add.
            if (schemeNames.getSize() == 0) {
                addButton.requestFocus();
            } else {
                deleteButton.requestFocus();
            }
        }
    }

    /**
     * 将方案应用到文档
     *
     * @param book     文档
     * @param schemeId 方案在列表中的索引
     */
    private void applyScheme(Workbook book, int schemeId) {

        // A negative index means nothing is selected.
        if (schemeId < 0) {
            return;
        }
        Scheme scheme = (Scheme) schemes.get(schemeId);
        Vector cells = scheme.getCells();
        SheetModel sheet = book.getActiveSheet();
        ChangeList batch = new ChangeList();
        // The FillTask starts from a copy of the scheme's cell list. Before each cell is
        // overwritten, the write loop adds that cell's current style to the task, which goes into
        // the change list.
        FillTask fillTask = new FillTask(book, sheet, ValueUtil.copyList(cells));

        if (cells == null || cells.size() <= 0) {
            return;
        }
        Vector validationRanges = new Vector();
        int lastRow = -1;
        int lastCol = -1;
        // First, collect the ranges of all cells.
        for (int i = cells.size() - 1; i >= 0; i--) {
            CellEntry cell = (CellEntry) cells.get(i);
            int row = cell.getRow();
            int col = cell.getCol();

            validationRanges = RangeUtil.addRange(validationRanges, new CellRange(row, col, row, col));
        }
        // The method stops if the layout helper rejects the ranges, or if any range lies on a door
        // (next loop); no cell has been written at that point.
        if (DoorLayoutUtil.canMergeSheetDoors(book, validationRanges) == false) {
            return;
        }

        for (int i = 0, size = validationRanges.size(); i < size; i++) {
            CellRange range = (CellRange) validationRanges.get(i);
            if (DoorManager.isRectOnDoor(sheet, range.getStartRow(), range.getStartCol(), range.getEndRow(), range.getEndCol())) {
                return;
            }
        }
        // Added before the write loop, which then fills the task through addEntry.
        batch.add(fillTask);
        // Now, modify the sheet.
        ClipPasteHelper[] changedIDs = new ClipPasteHelper[cells.size()];
        boolean hasLockedCell = false;
        for (int i = cells.size() - 1; i >= 0; i--) {
            CellEntry cell = (CellEntry) cells.get(i);

            int row = cell.getRow();
            int col = cell.getCol();

            // Records the cell's current style before its value is replaced.
            fillTask.addEntry(new CellEntry(book, sheet.getIndex(), row, col, sheet.getStyle(row, col)));
            Object value = cell.getValue();
            // String values go through FormulaEvaluator.evaluateText for the target cell before
            // they are stored.
            if (value instanceof String) {
                value = FormulaEvaluator.evaluateText((String) value, sheet, row, col);
            }
            // A cell is skipped if it has a cell object and is locked. Its ClipPasteHelper is
            // still created below, so changedIDs has no empty slots.
            if (sheet.getCellObject(row, col) != null && sheet.isCellLocked(row, col)) {
                hasLockedCell = true;
            } else {
                sheet.setCellValue(row, col, value, 1);
                // Each written row is refreshed at once.
                sheet.refreshRows(row, row);
            }

            // changedIDs[i] pairs with cells[i]; the loop runs backwards but fills the same slots.
            changedIDs[i] = new ClipPasteHelper(book.getBookId(), sheet.getIndex(), row, col);
        }

        batch.commit();

        // Recalculation runs once, after every cell is set, over all the cells in the scheme.
        RecalcEngine.runOrderedRecalc(book, changedIDs);
        sheet.markDirty(16777216L);
        // Only record this change if no locked cell was skipped.
        if (!hasLockedCell) {
            EmbedSSUtil.recordAction(batch, book, "显示");
        }
        // Listeners are told the scheme's name after the values change, whether or not any cell
        // was skipped.
        RefreshHelper.notifyNameChanged(book.getDocument().getBookModel(), scheme.getName());

        // If some cells could not be updated give a warning.
        if (hasLockedCell) {
            MessageBox.showMessage(this, "w10828");
        }
    }

    /**
     * 删除方案
     */
    private void deleteScheme() {
        // Index into schemes and schemeNames; it is later replaced by the matching index in
        // schemeObjects.
        int schemeIndex = schemeList.getSelectedIndex();
        int schemeCount = schemeNames.size();
        Scheme scheme;
        String schemeName;

        if (schemeIndex < 0 || schemeIndex > schemeCount) return;
        // Select a neighbouring scheme before the selected one is removed.
        if (schemeIndex > 0) {
            schemeList.setSelectedIndex(schemeIndex - 1);
            schemeList.ensureIndexIsVisible(schemeIndex - 1);
        } else if (schemeCount > 0
                && (schemeIndex == 0 || schemeIndex + 1 == 0)) {
            schemeList.setSelectedIndex(1);
            schemeList.ensureIndexIsVisible(1);
        } else {
            noteArea.setText(emptyText);
            variableCellsArea.setText(emptyText);
            schemeList.removeListSelectionListener(this);
        }

        // The same index is valid in schemes and schemeNames because the two are kept parallel.
        scheme = (Scheme) schemes.get(schemeIndex);
        schemes.removeElementAt(schemeIndex);
        schemeNames.removeElementAt(schemeIndex);
        schemeName = scheme.getName();

        // The scheme is matched by id, not by position, because in read-only mode schemeObjects
        // holds filtered schemes that schemes lacks, so the positions can differ.
        for (int i = schemeObjects.size() - 1; i >= 0; i--) {
            if (((Scheme) schemeObjects.get(i)).getId() == scheme.getId()) {
                ((Scheme) schemeObjects.get(i)).release();
                schemeObjects.removeElementAt(i);
                // The sheet's scheme property is indexed like schemeObjects.
                schemeIndex = i;
                break;
            }
        }

        // Commit and clean up the deleted scheme.
        SheetModel ssm = book.getActiveSheet();
        int sheetIndex = ssm.getIndex();
        // The array follows schemeObjects' order, so schemeIndex, now a schemeObjects index,
        // points at the id to drop.
        int[] indices = (int[]) book.getProperty(sheetIndex, 210, 11);

        int[] newIndices;
        // Removing the only id stores null, which loadSchemes reads as no schemes.
        if (indices.length == 1) {
            newIndices = null;
        } else {
            // Shifts the later ids left over the removed slot in place, then copies the first
            // length − 1. Example: {4,7,9} minus index 1 → {4,9,9} → {4,9}.
            if (schemeIndex != indices.length - 1)
                System.arraycopy(indices, schemeIndex + 1, indices, schemeIndex, (indices.length - (schemeIndex)) - 1);
            newIndices = new int[indices.length - 1];
            for (int i = 0; i < newIndices.length; i++) {
                newIndices[i] = indices[i];
            }
        }
        book.setProperty(sheetIndex, 210, 11, newIndices);
        scheme.release();

        // Listeners hear of the removed name after the property is rewritten.
        RefreshHelper.notifyNameRemoved(book.getDocument().getBookModel(), schemeName);

        // If all schemes are deleted, repaint now since listeners are removed.
        if (schemeNames.getSize() == 0) {
            updateView();
        }
    }

    /**
     * 从当前工作表中删除方案。
     *
     * @param book   工作簿的句柄
     * @param scheme 方案的引用
     */
    private static void removeSchemeRef(Workbook book, Scheme scheme) {

        // Looks the id up by value, so the position in any dialog collection doesn't matter. Works
        // on the active sheet.
        int schemeId = scheme.getIndex();
        int sheetIndex = book.getActiveSheet().getIndex();
        int[] schemeIds = (int[]) book.getProperty(sheetIndex, 210, 11);

        // Only the first match is removed; with no match the property is left unchanged.
        for (int i = 0, size = schemeIds.length; i < size; i++) {
            if (schemeIds[i] == schemeId) {
                int[] newIds = (int[]) null;
                // Three copy cases: the first element skips index 0, the last keeps the head, and
                // a middle one copies both sides. Example: {4,7,9}, i = 1 → {4} + {9} → {4,9}. A
                // one-element array becomes null.
                if (size > 1) {
                    newIds = new int[size - 1];

                    if (i == 0) {
                        System.arraycopy(schemeIds, 1, newIds, 0, size - 1);
                    } else if (i == size - 1) {
                        System.arraycopy(schemeIds, 0, newIds, 0, size - 1);
                    } else {
                        System.arraycopy(schemeIds, 0, newIds, 0, i);
                        System.arraycopy(schemeIds, i + 1, newIds, i, size - i - 1);
                    }
                }

                book.setProperty(book.getActiveSheet().getIndex(), 210, 11, newIds);
                break;
            }
        }
    }

    /**
     * This method gets called when the value of the list selection changed.
     *
     * @param e The ListSelectionEvent.
     */
    public void valueChanged(ListSelectionEvent e) {
        // updateView's setSelectedIndex fires this during buildControls, before the text areas
        // exist.
        if (variableCellsArea == null) { // still being built: buildControls fills the areas
            return;
        }
        int selIndex = schemeList.getSelectedIndex();
        Scheme scheme;

        if (selIndex < 0) // No selection: disable show, edit and delete.
        {
            showButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else if (selIndex >= schemes.size()) { // Index beyond the listed schemes.
            variableCellsArea.setText(emptyText);
            noteArea.setText(emptyText);
            if (readOnly) {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        } else {
            scheme = (Scheme) schemes.get(selIndex);
            if (scheme != null) {
                variableCellsArea.setText(formatCells(scheme.getDisplayName(EmbedSSUtil.getRefStyle())));
                noteArea.setText(scheme.getNote());

                // Only modify controls if this is a valid scheme.
                showButton.setEnabled(true);
                // Same lock rule as in updateView.
                if (readOnly) {
                    editButton.setEnabled(!scheme.isLocked());
                    deleteButton.setEnabled(!scheme.isLocked());
                } else {
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Add a scheme to this dialog.
     *
     * @param scheme scheme object to add.
     * @param name   scheme name.
     * @return true if this was the first scheme added.
     */
    public boolean addScheme(Scheme scheme, String name) {
        // firstCall is true when the list was empty before this addition.
        boolean firstCall = false;
        if (schemeNames.size() == 0) {
            firstCall = true;
        }
        // Register the name
        NameRegistry.register(book, book.getActiveSheet(), scheme);
        schemeNames.addElement(name);
        schemes.add(scheme);
        schemeObjects.add(scheme);
        return firstCall;
    }

    /**
     * make sure the name appears in the scheme list. just update the name of
     * the scheme which has the same id of the given one. any property changes
     * won't be processed here.
     *
     * @param scheme the scheme to be refreshed.
     */
    public void refreshScheme(Scheme scheme) {
        int ind;
        // Matched by id, so a renamed scheme keeps its position: the old name is removed and the
        // new one inserted at the same index.
        for (int i = schemes.size() - 1; i >= 0; i--) {
            if (scheme.getId() == ((Scheme) schemes.get(i)).getId()) {
                ind = i;
                schemeNames.remove(ind);
                schemeNames.add(ind, scheme.getName());
                return;
            }
        }
    }

    /**
     * Check whether the given name has been used in the current sheet
     *
     * @param name   scheme name
     * @param scheme scheme object. if the name is held by this scheme, return
     *               false. if scheme is null, return true if the name has been used.
     * @return true if the name has been used.
     */
    public boolean isNameTaken(String name, Scheme scheme) {
        // Searches schemeObjects, so names of filtered schemes hidden in read-only mode count as
        // taken too. A match with the same id as scheme is not a conflict.
        for (int i = schemeObjects.size() - 1; i >= 0; i--) {
            if (name.equals(((Scheme) schemeObjects.get(i)).getName())) {
                if (scheme == null) {
                    return true;
                }
                if (((Scheme) schemeObjects.get(i)).getId() != scheme.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 数字转化为字串
     *
     * @param model 文档
     * @return 格式字串
     */
    public static String describeScheme(DocumentModel model) {
        // Reads a settings flag, turns it into a number with BooleanUtil.asNumber, and formats
        // that number with the first string of resource table 1.
        boolean flag = model.getBookModel().getSettings().isFlagSet(model);
        double value = BooleanUtil.asNumber(flag);
        String excelFormat = ResourceTable.getStrings(1)[0];
        return NumberFormatter.format(0, IntKeys.fromDouble(value), 11, excelFormat, NumberFormatter.defaultSettings(), ValueUtil.defaultFormat(), 200, flag).toText();
    }

    /**
     * @return 从最大的ID+1起第一个未被使用的ID
     */
    public int nextSchemeId() {
        // Starts one above the value nextIdFrom returns for the sheet's max id, then steps past
        // any id already in schemeObjects. Example: if it returns 5 and ids 6 and 7 exist, the
        // result is 8.
        int result = MergeSchemeDialog.nextIdFrom(book.getDocument().getBookModel(),
                book.getBookId(), book.getActiveSheet().getMaxId(), true) + 1;
        while (isIdUsed(result)) {
            result++;
        }
        return result;
    }

    /**
     * @return true 表示已存在
     */
    private boolean isIdUsed(int id) {
        // Linear scan over every scheme of the sheet, filtered ones included.
        for (int i = schemeObjects.size() - 1; i >= 0; i--) {
            if (id == ((Scheme) schemeObjects.get(i)).getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将方案符合的 CellEntry 还原
     */
    public static void applySchemeCells(Workbook book, SheetModel sheet, Scheme scheme) {
        // Unlike applyScheme, this runs no range or door checks, no locked-cell check, no change
        // list and no row refresh. It writes every cell and then recalculates.
        Vector cells = scheme.getCells();
        if (cells == null || cells.size() <= 0) {
            return;
        }
        ClipPasteHelper[] changedIDs = new ClipPasteHelper[cells.size()];

        for (int i = cells.size() - 1; i >= 0; i--) {
            CellEntry cell = (CellEntry) cells.get(i);

            int row = cell.getRow();
            int col = cell.getCol();

            Object value = cell.getValue();
            if (value instanceof String) {
                value = FormulaEvaluator.evaluateText((String) value, sheet, row, col);
            }
            // Every cell is written, locked or not.
            sheet.setCellValue(row, col, value, 1);

            changedIDs[i] = new ClipPasteHelper(book.getBookId(), sheet.getIndex(), row, col);
        }

        RecalcEngine.runOrderedRecalc(book, changedIDs);
        sheet.markDirty(16777216L);
    }

    /**
     * 添加方案的ID到当前工作表
     */
    public static void addSchemeRef(Workbook book, SheetModel sheet, Scheme scheme) {
        SheetModel ssm = sheet;
        int sheetIndex = ssm.getIndex();
        // Appends the scheme's index at the end of the id array, or makes a one-element array when
        // the property is null. Example: {4,9} plus 12 → {4,9,12}.
        int[] indices = (int[]) book.getProperty(sheetIndex, 210, 11);

        int[] newIndices;
        if (indices != null) {
            newIndices = new int[indices.length + 1];
            System.arraycopy(indices, 0, newIndices, 0, indices.length);
        } else {
            newIndices = new int[1];
        }

        newIndices[newIndices.length - 1] = scheme.getIndex();
        book.setProperty(sheetIndex, 210, 11, newIndices);
        // The document is notified after the property is stored.
        book.getDocument().notifyChanged();
    }

    /**
     * 移除方案
     */
    public static void removeScheme(Workbook book, Scheme scheme) {
        // Only the sheet's id property changes; no dialog collection or name listener is touched.
        removeSchemeRef(book, scheme);
    }

    public DefaultListModel getListModel() {
        return schemeNames;
    }

    /**
     * Returns the field itself, so callers see later changes and can change the list directly.
     */
    public Vector getSchemes() {
        return schemes;
    }

    public int getSelectedIndex() {
        return schemeList.getSelectedIndex();
    }

    public Scheme getScheme(int index) {
        return (Scheme) schemes.get(index);
    }

    /**
     * The null check is needed because schemeList exists only once updateView has seen at least
     * one scheme.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (schemeList != null) {
            schemeList.setSelectedIndex(selectedIndex);
            schemeList.ensureIndexIsVisible(selectedIndex);
        }
    }

    public int getSchemeCount() {
        return schemes.size();
    }

    @Override
    public void close() {
        // Both collections are dropped, so methods that use schemes or schemeObjects cannot be
        // called after close.
        super.close();
        schemeObjects = null;
        schemes = null;
    }

    /**
     * Takes the separator-joined reference text from getDisplayName and drops everything up to and
     * including the first "!" of each item. Example with separator ",": "Sheet1!A1,Sheet1!B2" →
     * "A1,B2". Null gives "", and text without the checked character is returned unchanged.
     */
    private String formatCells(String prevName) {
        StringBuffer buff;
        String string, prevString;
        int next, index;

        if (prevName != null) {
            if (prevName.indexOf(33) == -1)
                return prevName;

            buff = new StringBuffer();
            next = 0;
            string = prevName;

            // Each pass takes the text up to the next separator. When none is left, the remaining
            // text is the last item and next is -1, which ends the loop.
            while ((next != -1) && (string != null) && (string.length() != 0)) {
                if (buff.length() != 0)
                    buff.append(ListSeparator.getSeparator());
                // The rest of the text starts one character after the separator.
                next = string.indexOf(ListSeparator.getSeparator());

                if (next == -1)
                    prevString = string;
                else {
                    prevString = string.substring(0, next);
                    string = string.substring(next + 1);
                }

                // Items without "!" are copied whole.
                index = prevString.indexOf("!");

                if (index == -1)
                    buff.append(prevString);
                else
                    buff.append(prevString.substring(index + 1));
            }
        } else
            return "";

        return buff.toString();
    }
}
