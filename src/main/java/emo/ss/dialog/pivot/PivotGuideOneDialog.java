/*
 * Runs the first of three pivot-table wizard steps, where the user picks the kind of source data
 * from four radio options. Changing the choice swaps the side picture and turns Finish on or off.
 * Next closes the dialog and opens the step-two dialog for the chosen index. Finish either builds
 * a pivot on a newly inserted sheet or, when no model comes out, takes the same path as Next.
 * Because close() nulls the fields through extraAction, handlers copy the sheet view into a local
 * before closing.
 */
package emo.ss.dialog.pivot;

import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import app.shape.SheetTableView;
import app.input.AttributeController;
import app.input.SheetView;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.sheet.PivotContainer;
import emo.system.ImageResources;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class PivotGuideOneDialog extends EDialog
        implements ActionListener, EButtonGroupListener {
    /**
     * Static, so the value the inherited init(id, 478, 240) returns carries over to the next
     * instance of this dialog.
     */
    private static int id;
    private ELabel photoLabel;
    private EButtonGroup dataHeadstreamButtonGroup;
    private EButton completeButton, backButton;
    /**
     * Running layout cursor: addDataHeadstream moves it and addButton starts from it, so the add
     * methods must run in the order init calls them.
     */
    private int x, y;
    /**
     * 0 when the first constructor is used, which leaves the default selection; 2, 3 and 4
     * preselect other options in addDataHeadstream.
     */
    private int type;
    private SheetView table;
    private SheetTableView list;

    public PivotGuideOneDialog(Frame f, SheetView table, SheetTableView list) {
        super(f, true);
        init(table, list);
    }

    public PivotGuideOneDialog(Frame f, SheetView table, int type, SheetTableView list) {
        super(f, true);
        this.type = type;
        init(table, list);
    }

    /**
     * initButton must create ok before addDataHeadstream passes it to the button group, and the
     * group must exist before addButton reads its selection.
     */
    private void init(SheetView table, SheetTableView list) {
        this.table = table;
        this.list = list;
        setTitle("数据透视表向导--3 步骤之 1");
        initButton();
        id = init(id, 478, 240);
        addPhoto();
        addDataHeadstream();
        addButton();
    }

    private void addPhoto() {
        photoLabel = new ELabel(ImageResources.getIcon(4011));
        EBeanUtilities.added(photoLabel, panel, 0, 0, 150, 240);
    }

    private void addDataHeadstream() {
        // x and y start at 0, so the title sits at (160, 6) and the options at x 170, y 26, 46, 66
        // and 86.
        new ETitle("请指定待分析数据的数据源类型:", 328).added(panel, x += 160, y += 6);
        ERadioButton rb1 = new ERadioButton("DemoSuite 电子表格数据列表(L)", true, 'L');
        rb1.added(panel, x += 10, y += 20);
        ERadioButton rb2 = new ERadioButton("外部数据源(E)", false, 'E');
        rb2.added(panel, x, y += 20);
        ERadioButton rb3 = new ERadioButton("多重合并计算数据区域(C)", false, 'C');
        rb3.added(panel, x, y += 20);
        ERadioButton rb4 = new ERadioButton("另一个数据透视表(A)", false, 'A');
        rb4.added(panel, x, y += 20);

        // Enables the fourth option only when the active sheet holds at least one pivot; the
        // active sheet must be a PivotContainer or the cast throws.
        PivotItem[] pivotItem = ((PivotContainer) table.getActiveSheet()).getPivots();
        if (pivotItem != null && pivotItem.length > 0) {
            rb4.setEnabled(true);
        } else {
            rb4.setEnabled(false);
        }
        dataHeadstreamButtonGroup = new EButtonGroup(new ERadioButton[]{rb1, rb2, rb3, rb4}, this, ok, this);
        //任一工作表含有数据透视表时启用“另一个数据透视表”
        Vector vec = table.getWorkbook().getSheets();
        // Walks the sheets from last to first and can only enable the option, never disable it, so
        // a pivot on any sheet is enough.
        for (int i = vec.size(); i-- > 0; ) {
            PivotItem[] tmp = ((PivotContainer) vec.get(i)).getPivots();
            if (tmp != null && tmp.length != 0) {
                rb4.setEnabled(true);
            }
        }

        // type 2 selects index 3, type 3 selects index 1, type 4 selects index 2, and any other
        // nonzero value selects index 0; for example, type 3 preselects the external source.
        if (type == 0) {
            return;
        }
        switch (type) {
            case 2:
                dataHeadstreamButtonGroup.setSelectIndex(3);
                photoLabel.setIcon(ImageResources.getIcon(4013));
                break;
            case 3:
                dataHeadstreamButtonGroup.setSelectIndex(1);
                photoLabel.setIcon(ImageResources.getIcon(4012));
                break;
            case 4:
                dataHeadstreamButtonGroup.setSelectIndex(2);
                photoLabel.setIcon(ImageResources.getIcon(4014));
                break;
            default:
                dataHeadstreamButtonGroup.setSelectIndex(0);
                photoLabel.setIcon(ImageResources.getIcon(4011));
                break;
        }
    }

    private void initButton() {
        cancel = new EButton("取消");
        ok = new EButton("下一步(N) >", 'N');
    }

    private void addButton() {
        // x is 170 here, so Cancel, Back, Next and Finish land at x 160, 241, 322 and 403 on row
        // 218.
        int x = this.x - 10;
        cancel.added(panel, x, y = 218, 74, this);
        backButton = new EButton("< 上一步(B)", 'B', panel, x += 81, y, 74, this);
        ok.added(panel, x += 81, y, 74, this);
        completeButton = new EButton("完成(F)", 'F', panel, x += 81, y, this);
        // As in selected(), Finish is off only for the external source (index 1).
        completeButton.setEnabled(dataHeadstreamButtonGroup.getSelectIndex() != 1);
        // Back stays off because there is no earlier step.
        backButton.setEnabled(false);
        ok.addActionListener(this);
        completeButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            okAction();
        } else if (e.getSource() == completeButton) {
            completeAction();
        }
    }

    /**
     * Ignores events from any other group. Only index 1 turns Finish off.
     */
    public void selected(EButtonGroup e, int index) {
        if (e == dataHeadstreamButtonGroup) {
            switch (index) {
                case 0:
                    photoLabel.setIcon(ImageResources.getIcon(4011));
                    completeButton.setEnabled(true);
                    break;
                case 1:
                    photoLabel.setIcon(ImageResources.getIcon(4012));
                    completeButton.setEnabled(false);
                    break;
                case 2:
                    photoLabel.setIcon(ImageResources.getIcon(4013));
                    completeButton.setEnabled(true);
                    break;
                case 3:
                    photoLabel.setIcon(ImageResources.getIcon(4014));
                    completeButton.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Maps the selected index to the next dialog: 0 range, 1 external (no query yet), 2
     * PivotSourceDialog, 3 another pivot. Every branch closes this dialog before opening the next
     * one.
     */
    private void okAction() {
        saveLocation();
        // close() clears the field, so the view is read first
        SheetView table = this.table;
        if (dataHeadstreamButtonGroup.getSelectIndex() == 0) {
            close();
            new PivotGuideTwoRangeDialog(table.getApplication().getFrame(), table, list).setVisible(true);
        } else if (dataHeadstreamButtonGroup.getSelectIndex() == 1) {
            close();
            new PivotGuideTwoExternalDialog(table.getApplication().getFrame(), table, null, list).setVisible(true);
        } else if (dataHeadstreamButtonGroup.getSelectIndex() == 2) {
            close();
            new PivotSourceDialog(table.getApplication().getFrame(), table, list).setVisible(true);
        } else if (dataHeadstreamButtonGroup.getSelectIndex() == 3) {
            close();
            new PivotGuideTwoTableDialog(table.getApplication().getFrame(), table, list).setVisible(true);
        }
    }

    /**
     * A protected workbook ends the action with a message. Index 2 shows a message and opens the
     * layout dialog with no model.
     */
    private void completeAction() {
        Workbook workbook = table.getActiveSheet().getWorkbook();
        if (workbook.isProtected()) {
            close();
            MessageBox.showMessage("w11414");
            return;
        }
        SheetModel currentSheet = workbook.getActiveSheet();
        CellSet pivotModel = null;
        // Index 1 leaves the model null, so Finish falls through to okAction and acts like Next.
        switch (dataHeadstreamButtonGroup.getSelectIndex()) {
            case 2:
                MessageBox.showMessage("w11104");
                close();
                new PivotLayoutDialog(table.getApplication().getFrame(), table, pivotModel, true, list).setVisible(true);
                return;
            case 1:
                break;
            case 0:
                pivotModel = CellStyleFactory.createPivot(currentSheet);
                break;
            case 3:
                Vector vec = table.getWorkbook().getSheets();
                for (int i = 0; i < vec.size(); i++) {
                    PivotItem[] tmp = ((PivotContainer) vec.get(i)).getPivots();
                    if (tmp != null && tmp.length > 0) {
                        // Uses the source of the first pivot on the first sheet, in forward order,
                        // that has any pivots.
                        pivotModel = new CellSet(table.getApplication(), ((CellStyleFactory) tmp[0]).getFilterState().getSource());
                        break;
                    }
                }
                break;
            default:
                return;
        }
        // With no model, whether from index 1 or because creation produced none, the wizard
        // continues as if Next were pressed.
        if (pivotModel == null) {
            okAction();
        } else {
            SheetView table = this.table;
            close();
            table.insertSheet(currentSheet);
            //插入新表后重新取得活动工作表
            currentSheet = workbook.getActiveSheet();
            CellStyleFactory pivot = new CellStyleFactory(pivotModel, currentSheet);
            // Only when the model applies does the code attach the panel, select the pivot's
            // anchor, set the auxiliary flag, refresh the toolbars and send the change notice.
            if (pivot.applyModel(pivotModel, currentSheet)) {
                pivot.getPanel().attach(table);
                table.setSelection(pivot.getAnchor());
                AttributeController controller = (AttributeController) table.getApplication().getViewManager().getView(null, 0);
                controller.hasAuxiliary = true;
                table.getApplication().toolbars.refresh();
                table.getApplication().getViewManager().notifyChange(8388608);
            }
        }
    }

    /**
     * Unregisters this dialog from the group so it gets no more selection callbacks, and drops the
     * references that handlers must therefore read before close().
     */
    @Override
    protected void extraAction() {
        photoLabel = null;
        dataHeadstreamButtonGroup.removeEButtonGroupListener(this);
        dataHeadstreamButtonGroup = null;
        completeButton = null;

        table = null;
    }
}
