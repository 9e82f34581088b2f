/*
 * Runs the last pivot-table wizard step, where the user places the pivot on a new sheet or at a
 * typed cell of an existing sheet and then presses Finish. It has two modes. When pivot is set,
 * from an existing CellStyleFactory or the model's getPivot(), Finish moves that pivot and opens
 * its result dialog. When pivot is null, Finish creates a pivot, building the model from the
 * active sheet if none was passed. Layout and Options open sub-dialogs over the shared pivotModel,
 * and Back closes this dialog and reopens an earlier step chosen by type. Handlers copy fields
 * into locals before close(), which nulls them.
 */
package emo.ss.dialog.pivot;

import app.formula2.ReferenceInput;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.pivot.layout.PivotDialogRegistry;
import app.shape.SheetTableView;
import app.input.SheetView;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.sheet.PivotContainer;
import emo.sheet.layout.CellArrayUtil;
import emo.system.AppContext;
import emo.system.ImageResources;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 数据透视表向导－－第3步之3
 */

public class PivotGuideThreeDialog extends EDialog
        implements ActionListener, EButtonGroupListener {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so the value the inherited init(id, 484, 178) returns carries over to the next
     * instance of this dialog.
     */
    private static int id;
    private int x, y;
    private ERange areaOptionRange;
    private EButton backButton, layoutButton, optionButton;
    private SheetView table;
    private PivotItem pivot;
    private CellSet pivotModel;
    /**
     * Chooses the dialog Back reopens: 0 decides by the model's source index, 1 range, 2 another
     * pivot, 3 external, 4 and 5 the layout dialog with true or false. A negative value disables
     * Back.
     */
    private int type;
    private SheetTableView list;

    public PivotGuideThreeDialog(Frame f, CellSet pivotModel, SheetView table, int type, SheetTableView list) {
        super(f, true);
        this.type = type;
        // May be null, which puts Finish into the create mode.
        pivot = pivotModel.getPivot();
        init(pivotModel, table, list);
    }

    public PivotGuideThreeDialog(Frame f, CellStyleFactory pivot, SheetView table, SheetTableView list) {
        super(f, true);
        this.pivot = pivot;
        // Source type 0 gives 1; type 1 gives 2, which is bumped to 3; 2 gives 4; 3 gives 5. So
        // this constructor never yields 2.
        int t = pivot.getFilterState().getSource().getSourceType() + 1;
        if (t >= 2) {
            t++;
        }
        this.type = t;
        init(pivot.getFilterState(), table, list);
    }

    /**
     * initButton must run before addComponent, which hands ok to the button group. addComponent
     * leaves y where addButton continues.
     */
    private void init(CellSet pivotModel, SheetView table, SheetTableView list) {
        setTitle("数据透视表向导--3 步骤之 3");
        this.pivotModel = pivotModel;
        this.table = table;
        this.list = list;
        initButton();
        id = init(id, 484, 178);
        addPhoto();
        addComponent();
        addButton();
    }

    private void addPhoto() {
        EBeanUtilities.added(new ELabel(ImageResources.getIcon(4019)), panel, 0, 0, 144, 150);
    }

    private void addComponent() {
        new ELabel("数据透视表显示位置:").added(panel, x += 168, y += 30);
        // New sheet is preselected when there is nothing to move; Existing sheet when moving a
        // pivot.
        ERadioButton rb1 = new ERadioButton("新建工作表(N)", pivot == null, 'N');
        rb1.added(panel, x += 10, y += 20);
        ERadioButton rb2 = new ERadioButton("现有工作表(E)", pivot != null, 'E');
        rb2.added(panel, x, y += 20);
        String range = "";
        if (pivot != null) {
            CellRange selectRange = pivot.getAnchor();
            int tabRow = selectRange.getStartRow();
            int tabCol = selectRange.getStartColumn();
            // Width and height come from inclusive bounds; for example, rows 2..5 and columns 0..3
            // give formatRange(0, 2, 4, 4).
            range = ReferenceInput.formatRange(tabCol, tabRow, selectRange.getEndColumn() - tabCol + 1, selectRange.getEndRow() - tabRow + 1);
        } else {
            int act_row = table.getActiveRow();
            int act_col = table.getActiveColumn();

            // When the region around the active cell spans at most one row and one column (an end
            // of -1 also counts), Existing sheet is preselected with the active cell alone,
            // formatRange(col, row, 1, 1).
            CellRange val = CellArrayUtil.getCurrentRegion(table.getActiveSheet(), act_row, act_col);
            if ((val.getEndRow() == -1 || val.getStartRow() == val.getEndRow())
                    && (val.getEndColumn() == -1 || val.getStartColumn() == val.getEndColumn())) {
                range = ReferenceInput.formatRange(act_col, act_row, 1, 1);
                rb2.setSelected(true);
                rb1.setSelected(false);
            }
        }
        areaOptionRange = new ERange(range, 140, false);
        areaOptionRange.added(panel, x + 20, y += 20, null, 0, this);
        areaOptionRange.editor.setPrefix("现有工作表(E)");
        Workbook tempStore = table.getActiveSheet().getWorkbook();
        // A protected workbook forces the range on. Below, it also disables New sheet, whose path
        // rejects protected workbooks.
        if (rb2.isSelected() || tempStore.isProtected()) {
            areaOptionRange.setEnabled(true);
            areaOptionRange.editor.requestFocus();
        } else {
            areaOptionRange.setEnabled(false);
        }
        new ELabel("单击“完成”按钮创建数据透视表。").added(panel, x - 10, y += 40);

        if (tempStore.isProtected()) {
            rb1.setEnabled(false);
            rb2.setSelected(true);
        }

        // The group is not stored; selected() handles its events without checking which group sent
        // them.
        new EButtonGroup(new ERadioButton[]{rb1, rb2}, this, ok, this);
    }

    private void initButton() {
        cancel = new EButton("取消");
        ok = new EButton("完成(F)", 'F');
    }

    /**
     * y is 156 here; Layout, Options, Cancel, Back, Next and Finish sit at x 0, 81, 162, 243, 324
     * and 405.
     */
    private void addButton() {
        x = 0;
        layoutButton = new EButton("布局(L)...", 'L', panel, x, y += 26, 74, this);
        optionButton = new EButton("选项(O)...", 'O', panel, x += 81, y, 74, this);
        cancel.added(panel, x += 81, y, 74, this);
        backButton = new EButton("< 上一步(B)", 'B', panel, x += 81, y, 74, this);
        if (type < 0) {
            backButton.setEnabled(false);
        }
        EButton nextButton = new EButton("下一步(N) >", 'N', panel, x += 81, y, 74, this);
        ok.added(panel, x += 81, y, 74, this);
        // Next stays off because this is the last step.
        nextButton.setEnabled(false);
        ok.addActionListener(this);
        layoutButton.addActionListener(this);
        optionButton.addActionListener(this);
        backButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            // close() clears the field, so the model is read first
            CellSet pivotModel = this.pivotModel;
            //from layout to create
            if (pivot != null) {
                SheetModel sheet;
                CellRange range;
                //向现有工作表添加
                if (areaOptionRange.isEnabled()) {
                    // Moving the pivot: the typed address names the target. When it carries a
                    // sheet name, that name is looked up as a document, and the current workbook
                    // is used if nothing is found.
                    CellAddress _val = (CellAddress) areaOptionRange.getCellAddress();
                    if (_val == null) {
                        MessageBox.showMessage("w10928");
                        areaOptionRange.editor.requestFocus();
                        return;
                    }
                    Workbook workbook = null;
                    if (_val.getSheetName() != null) {
                        DocumentModel doc = table.getApplication().getDocumentManager().findDocument(_val.getSheetName());
                        if (doc != null) {
                            workbook = doc.getWorkbook();
                        }
                    }
                    if (workbook == null) {
                        workbook = table.getWorkbook();
                    }
                    sheet = workbook.getSheet(_val.getSheetIndex(table.getApplication()));
                    if (sheet.isInvalid()) {
                        MessageBox.showMessage("w10928");
                        areaOptionRange.editor.requestFocus();
                        return;
                    }
                    // The target is a single cell at the typed row and column.
                    range = new CellRange(_val.getRow(), _val.getColumn(), _val.getRow(), _val.getColumn());

                } else {
                    // New-sheet branch: a sheet is inserted first, and on a protected workbook the
                    // action stops here without closing the dialog.
                    Workbook workbook = table.getActiveSheet().getWorkbook();
                    table.insertSheet(table.getActiveSheet());
                    if (workbook.isProtected()) {
                        return;
                    }
                    sheet = workbook.getActiveSheet();
                    range = new CellRange(2, 0, 2, 0);
                }
                PivotItem cellPivot = pivot;
                SheetView table = this.table;
                close();
                // The pivot's current sheet is read before applyModelAt so a move to another sheet
                // can be detected afterwards.
                SheetModel oldModel = cellPivot.getSheet();
                if (((CellStyleFactory) cellPivot).applyModelAt(pivotModel, sheet, range)) {
                    if (oldModel != sheet) {
                        //Remove the old
                        PivotItem[] items = ((PivotContainer) oldModel).getPivots();
                        if (items != null) {
                            int count = items.length;
                            if (count == 1) {
                                ((PivotContainer) oldModel).setPivots(null);
                            } else {
                                PivotItem[] newPivots = new PivotItem[items.length - 1];
                                int p = 0;
                                for (int i = 0; i < count; i++) {
                                    if (items[i] != cellPivot) {
                                        newPivots[p++] = items[i];
                                    }
                                }
                                ((PivotContainer) oldModel).setPivots(newPivots);
                            }
                        }
                        //Add the new
                        ((PivotContainer) sheet).addPivot(cellPivot);
                    }
                    ((CellStyleFactory) cellPivot).getPanel().attach(table);

                    // Keeps one result dialog per view: it reuses the registered one, or creates,
                    // shows and registers a new one.
                    PivotResultDialog prd = PivotDialogRegistry.getDialog(table);
                    if (prd == null) {
                        prd = new PivotResultDialog(table, table.getApplication().getFrame(), cellPivot);
                        prd.show();
                        PivotDialogRegistry.setDialog(prd);
                    }
                    prd.setVisible(true);
                }
            } else {
                //by call create
                if (areaOptionRange.isEnabled()) { // 向现有工作表添加
                    CellAddress addr = (CellAddress) areaOptionRange.getCellAddress();
                    // Creating: with no model yet (for example when Layout was never used), it is
                    // built from the active sheet, and a null result ends the action silently.
                    if (pivotModel == null) {
                        pivotModel = CellStyleFactory.createPivot(table.getActiveSheet());
                        if (pivotModel == null)
                            return;
                    }
                    if (addr == null) {
                        MessageBox.showMessage("w10928");
                        areaOptionRange.editor.requestFocus();
                        return;
                    } else
                    {
                        Workbook workbook = null;
                        String sheetName = addr.getSheetName();
                        // Unlike the move path, a sheet name that matches no document is an error
                        // here instead of falling back to the current workbook.
                        if (sheetName != null && sheetName.length() > 0) {
                            DocumentModel doc = table.getApplication().getDocumentManager().getDocument(sheetName);
                            if (doc == null) {
                                MessageBox.showMessage("w10928");
                                areaOptionRange.editor.requestFocus();
                                return;
                            } else {
                                workbook = doc.getWorkbook();
                            }
                        } else {
                            workbook = table.getWorkbook();
                        }
                        SheetModel m_sheet = workbook.getSheet(addr.getSheetIndex(table.getApplication()));
                        if (m_sheet.isInvalid()) {
                            MessageBox.showMessage("w10928");
                            areaOptionRange.editor.requestFocus();
                            return;
                        } else if (m_sheet.isProtected() && (m_sheet.getProtection() & 0x1000) == 0) {
                            MessageBox.showMessage("w11392");
                            areaOptionRange.editor.requestFocus();
                            return;
                        }
                        CellStyleFactory pivot = new CellStyleFactory(pivotModel, m_sheet);
                        SheetView table = this.table;
                        close();
                        // The position is set before applyModel so the pivot is built at the typed
                        // cell.
                        pivot.setPosition(addr.getRow(), addr.getColumn());
                        if (pivot.applyModel(pivotModel, m_sheet)) {
                            //Add
                            ((PivotContainer) m_sheet).addPivot(pivot);
                            pivot.getPanel().attach(table);
                            table.activateSheet(m_sheet);
                            table.setSelection(pivot.getAnchor());
                            // Toolbar 43 is shown only while bit 0x20 of AppContext.flags is
                            // clear.
                            if ((AppContext.flags & 0x20) == 0) {
                                table.getApplication().toolbars.setVisible(43, true);
                            }
                        }
                    }
                } else {//新建工作表
                    SheetView table = this.table;
                    // The dialog closes before any work. A failure with a message is shown in a
                    // message box; one without is only printed.
                    close();
                    try {
                        Workbook workbook = table.getActiveSheet().getWorkbook();
                        if (workbook.isProtected()) {
                            MessageBox.showMessage("w11414");
                            return;
                        }
                        table.insertSheet(table.getActiveSheet());
                        SheetModel sheet = workbook.getActiveSheet();
                        // This runs after insertSheet, so a missing model is built from the sheet
                        // the view reports as active at that point.
                        if (pivotModel == null) {
                            pivotModel = CellStyleFactory.createPivot(table.getActiveSheet());
                            if (pivotModel == null)
                                return;
                        }
                        CellStyleFactory pivot = new CellStyleFactory(pivotModel, sheet);
                        if (pivot.applyModel(pivotModel, sheet)) {
                            ((PivotContainer) sheet).addPivot(pivot);
                            pivot.getPanel().attach(table);
                            table.setSelection(pivot.getAnchor());

                            if ((AppContext.flags & 0x20) == 0) {
                                table.getApplication().toolbars.setVisible(43, true);
                            }
                        }
                    } catch (Exception e1) {
                        if (e1.getMessage() != null)
                            MessageBox.showError(this, e1.getMessage());
                        else
                            e1.printStackTrace();
                    }
                }
            }
        } else if (e.getSource() == layoutButton)    // 布局按钮
        {
            // The sub-dialog works on the current pivotModel, which may still be null.
            new PivotLayoutChooser(this, pivotModel).setVisible(true);

        } else if (e.getSource() == optionButton)    // 选项按钮
        {
            new PivotOptionsPanel(this, pivotModel).setVisible(true);

        } else if (e.getSource() == backButton)    //上一步按钮
        {
            // With type 0 the model's source index decides: 0 activates sheet 1 and reopens the
            // range step, 1 reopens the external step with the stored query, and any other index
            // opens nothing.
            saveLocation();
            close();
            if (type == 0) {
                switch (pivotModel.getSourceIndex()) {
                    case 0:
                        table.activateSheet(1);
                        if (pivotModel != null) {
                            new PivotGuideTwoRangeDialog(table.getApplication().getFrame(), table, pivotModel, list).setVisible(true);
                        } else {
                            new PivotGuideTwoRangeDialog(table.getApplication().getFrame(), table, list).setVisible(true);
                        }
                        break;
                    case 1:
                        new PivotGuideTwoExternalDialog(table.getApplication().getFrame(), table, pivotModel.getSource().getQuery(), list).setVisible(true);
                        break;
                }
            } else if (type == 1) {
                // The model is pointed back at this pivot before the range step reopens.
                pivotModel.setView(pivot);
                new PivotGuideTwoRangeDialog(table.getApplication().getFrame(), table, pivotModel, list).setVisible(true);
            } else if (type == 2) {
                new PivotGuideTwoTableDialog(table.getApplication().getFrame(), table, list).setVisible(true);
            } else if (type == 3) {
                new PivotGuideTwoExternalDialog(table.getApplication().getFrame(), table, pivotModel.getSource().getQuery(), list).setVisible(true);
            } else if (type == 4) {
                new PivotLayoutDialog(table.getApplication().getFrame(), table, pivotModel, true, list).setVisible(true);
            } else if (type == 5) {
                new PivotLayoutDialog(table.getApplication().getFrame(), table, pivotModel, false, list).setVisible(true);
            }
        }
    }

    /**
     * Lets another dialog replace the model that Finish, Layout, Options and Back use.
     */
    public void setPivotModel(CellSet pivotModel) {
        this.pivotModel = pivotModel;
    }

    public void selected(EButtonGroup rbg, int index) {
        // Index 0 (new sheet) disables the target range; index 1 enables it and focuses the
        // editor.
        switch (index) {
            case 0:    //新建工作表(N)
                areaOptionRange.setEnabled(false);
                break;

            case 1:    //现有工作表(E)
                areaOptionRange.setEnabled(true);
                areaOptionRange.editor.requestFocus();
                break;
        }
    }


    /**
     * Drops every reference, which is why actionPerformed reads table and pivotModel into locals
     * before close().
     */
    @Override
    protected void extraAction() {
        areaOptionRange = null;
        backButton = null;
        layoutButton = null;
        optionButton = null;

        table = null;
        pivot = null;
        pivotModel = null;
    }

}
