/*
 * Runs a modal dialog that moves a chart to one of three places: a named sheet of its own (the
 * name field), an existing sheet as a floating shape (the sheet combo), or a single cell (the
 * range field). The constructor builds one radio row per choice and preselects the row that
 * matches the chart's current placement. Pressing OK turns painting and undo off and runs
 * validateInput, which checks the chosen row's input. It then hands the work to
 * applyNewSheetTarget, applySheetTarget or applyRangeTarget, and restores the saved painting and
 * undo flags afterwards. All three apply methods copy the chart record between sheet cell-data
 * stores, detach it from its old holder and rebuild its ChartControl.
 */
package emo.chart.dialog.wizard;

import base.chart.data.ChartDataUtil;
import app.layout.ChartHolder;
import base.chart.shape.ChartShapeModel;
import base.io.save.SavableData;
import base.res.chart.dialog.ChartDialogText;
import base.shape.EditView;
import app.shape.EventFactory;
import app.draw.mediator.MediaAttributes;
import app.shape.edit.ObjectArranger;
import app.book.data.ClipItemHolder;
import app.model.sheet.Document2;
import app.doc.model.PaintOverlay;
import app.model.sheet.SheetModel;
import base.sheet.model.SheetTabs;
import app.model.sheet.Workbook;
import base.sheet.text.event.TextChangeEvent;
import base.sheet.text.event.TextChangeListener;
import app.core.text.model.TextDocument;
import app.ss.util.EmbedSSUtil;
import app.ss.util.Geometry;
import app.ss.util.GraphicUtil;
import app.ss.util.ImageUtil;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartFactory;
import emo.chart.control.ChartLayout;
import emo.chart.control.ChartSelector;
import emo.chart.control.ChartSupport;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DoorsSheet;
import emo.doors.address.CellAddress;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Listens to its own radios, combo and OK button through actionPerformed, and to the two text
 * fields through the TextChangeListener callbacks. Typing into a field or picking from the combo
 * selects the matching radio, so OK always acts on the row the user touched last.
 */
public class ChartPositionDialog extends EDialog
        implements ActionListener, EButtonGroupListener, TextChangeListener {
    /**
     * Selection index order is 0 = name field, 1 = sheet combo, 2 = range field, and validateInput
     * branches on this index.
     */
    private EButtonGroup modeGroup;

    private SheetNameField nameField;
    private ERange rangeField;
    private EComboBox sheetCombo;

    private ERadioButton rangeRadio;
    private ERadioButton sheetRadio;
    private ERadioButton nameRadio;

    /**
     * Static, so it is shared by every instance; init receives the stored value and returns the
     * updated one, which carries the dialog's state from one opening to the next.
     */
    private static int dialogState = 0;

    private ChartControl chartControl;
    /**
     * Starts as the sheet that owns the chart's cell data; applyRangeTarget reassigns it to the
     * destination sheet partway through.
     */
    private SheetModel targetObject;
    private String[] sheetNames;
    /**
     * Placement the chart has on entry: 0 works through solidObject and mediator, 1 through the
     * cell chart at getChartRow/getChartColumn, 2 through the workbook's chart-sheet holder. The
     * apply methods compare against these values, not against radio indexes.
     */
    private int mode;
    private ISolidObject solidObject;
    private IShapeMediator mediator;
    /**
     * True only when the chart's shape model reports a non-empty array of current objects; it
     * disables the range row and makes applyRangeTarget refuse.
     */
    boolean hasObjects;

    public ChartPositionDialog(Frame owner, int mode, ChartControl chartControl, ISolidObject solidObject, IShapeMediator mediator) {
        super(owner, true);
        setTitle("图表定位");
        int y = 5;
        int rowHeight = 26;

        this.chartControl = chartControl;
        targetObject = chartControl.cellData.getOwner();

        this.mode = mode;
        this.solidObject = solidObject;
        this.mediator = mediator;
        this.nameRadio = new ERadioButton(ChartDialogText.labels[2], false, 'S');
        this.nameRadio.added(this.panel, 10, y);
        this.nameRadio.addActionListener(this);
        String name;

        // In mode 2 the field starts with the current sheet name, so pressing OK without editing
        // returns early in validateInput; in other modes the workbook proposes a fresh sheet name.
        if (mode == 2) {
            name = targetObject.getName();
        } else {
            Workbook book = targetObject.getWorkbook();
            name = book.getNewSheetName();
        }
        this.nameField = new SheetNameField(name, 170, 32);
        this.nameField.added(this.panel, 210, y, null, 0, this);
        y += rowHeight;

        this.sheetRadio = new ERadioButton(ChartDialogText.labels[3], true, 'O');
        this.sheetRadio.added(this.panel, 10, y);
        this.sheetRadio.addActionListener(this);
        // These names fill the combo, and hasSheetInList checks against them too; an empty array
        // disables the whole sheet row further down.
        this.sheetNames = ChartPositionUtil.getSheetNames(0, 0, mode, this.targetObject);
        this.sheetCombo = new EComboBox(this.sheetNames, 170);
        this.sheetCombo.added(this.panel, 210, y, null, 0, this);
        // Preselecting the current sheet in mode 0 lets an unchanged OK hit the early return true
        // in validateInput.
        if (mode == 0) {
            this.sheetCombo.setSelectedItem(targetObject.getName());
        }
        this.sheetCombo.addActionListener(this);
        y += rowHeight;

        this.rangeRadio = new ERadioButton(ChartDialogText.labels[4], false, 'C');
        this.rangeRadio.added(this.panel, 10, y);
        this.rangeRadio.addActionListener(this);
        this.rangeField = new ERange(ChartPositionUtil.getDefaultRange(0, mode, this.targetObject), 170, 4104);
        this.rangeField.added(this.panel, 210, y, new ELabel(), 0, this);
        ISolidObject[] pts = chartControl.getShapeModel().getCurrentObjects();
        this.hasObjects = false;
        // A null array or a zero-length array both leave hasObjects false.
        if (pts != null) {
            int n = pts.length;
            if ((pts != null) && (n > 0)) this.hasObjects = true;
        }
        // The range text listener is attached only when the row stays enabled, so a disabled range
        // field can never switch the radio selection.
        if (this.hasObjects) {
            this.rangeRadio.setEnabled(false);
            this.rangeField.setEnabled(false);
            this.rangeField.editor.setEnabled(false);
        } else {
            this.rangeField.editor.getTextDocument().addTextChangeListener(this);
        }
        this.modeGroup = new EButtonGroup(new ERadioButton[]{this.nameRadio, this.sheetRadio, this.rangeRadio}, this, this);
        // the radio buttons are ordered differently from the mode values
        if (mode == 0) {
            this.mode = 1;
        } else if (mode == 1) {
            this.mode = 2;
        } else if (mode == 2) {
            this.mode = 0;
        }
        // Worked example: entry mode 1 maps to index 2, so the range row starts selected; mode 2
        // maps to index 0, the name row.
        this.modeGroup.setSelectIndex(this.mode);
        this.nameField.getTextDocument().addTextChangeListener(this);
        // Restores the original mode value, which was only reused as a radio index above; every
        // later mode check expects 0, 1 or 2 in the original meaning.
        this.mode = mode;
        this.ok = new EButton("确定", this.panel, 225, 88, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("取消", this.panel, 306, this.ok.getY(), this);

        // init gets the shared static state and the dialog size, 380 by 110, and its return value
        // is stored back for the next instance.
        dialogState = init(dialogState, 380, 110);

        // Without edit permission only the name row stays usable; the sheet and range rows and
        // their inputs are disabled.
        if (!chartControl.getAppContext().getPermission().canEdit(chartControl.getAppContext())) {
            this.rangeRadio.setEnabled(false);
            this.sheetRadio.setEnabled(false);
            this.sheetCombo.setEnabled(false);
            this.rangeField.setEnabled(false);
            this.rangeField.editor.setEnabled(false);
        }
        if (this.sheetNames.length == 0) {
            this.sheetCombo.setEnabled(false);
            this.sheetRadio.setEnabled(false);
        }
        focusActiveField();
    }

    /**
     * Puts focus on the input of whichever row is selected. Text fields also get their contents
     * selected so that typing replaces them; the combo only takes focus.
     */
    private void focusActiveField() {
        int id = this.modeGroup.getSelectIndex();
        if (id == 0) {
            this.nameField.selectAll();
            this.nameField.requestFocus();
        } else if (id == 2) {
            this.rangeField.editor.selectAll();
            this.rangeField.editor.requestFocus();
        } else {
            this.sheetCombo.requestFocus();
        }
    }

    /**
     * Left empty because row changes are driven by setSelectIndex calls from the text and action
     * listeners.
     */
    public void selected(EButtonGroup evt, int index) {
    }

    /**
     * Deleting text in either field selects that field's row, the same way textInserted does; the
     * combo is handled in actionPerformed instead.
     */
    public void textRemoved(TextChangeEvent evt) {
        TextDocument doc = evt.getDocument();
        if (doc == this.nameField.getTextDocument()) {
            this.modeGroup.setSelectIndex(0);
        } else if (doc == this.rangeField.editor.getTextDocument()) {
            this.modeGroup.setSelectIndex(2);
        }
    }

    /**
     * Only insertions and removals switch the selected row; plain changes and replacements are
     * ignored.
     */
    public void textChanged(TextChangeEvent evt) {
    }

    public void textInserted(TextChangeEvent evt) {
        TextDocument doc = evt.getDocument();
        if (doc == this.nameField.getTextDocument()) {
            this.modeGroup.setSelectIndex(0);
        } else if (doc == this.rangeField.editor.getTextDocument()) {
            this.modeGroup.setSelectIndex(2);
        }
    }

    public void textReplaced(TextChangeEvent evt) {
    }

    /**
     * Clicking a radio passes focus on with transferFocus, and choosing from the combo selects row
     * 1. OK saves the paint and undo flags, turns both off while validateInput runs, closes only
     * when it returns true, and restores both flags in either case.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt == null) {
            return;
        }
        Object source = evt.getSource();
        if (source == this.sheetCombo) {
            this.modeGroup.setSelectIndex(1);
        } else if (source == this.nameRadio) {
            this.nameRadio.transferFocus();
        } else if (source == this.sheetRadio) {
            this.sheetRadio.transferFocus();
        } else if (source == this.rangeRadio) {
            this.rangeRadio.transferFocus();
        } else if (source == this.ok) {
            boolean be = this.chartControl.getAppContext().isPaintEnabled();
            boolean isn = this.chartControl.getAppContext().isUndoEnabled();
            this.chartControl.getAppContext().setPaintEnabled(false);
            this.chartControl.getAppContext().setUndoEnabled(false);
            if (validateInput()) {
                close();
            }
            this.chartControl.getAppContext().setPaintEnabled(be);
            this.chartControl.getAppContext().setUndoEnabled(isn);
        }
    }

    /**
     * Returns true when the dialog may close. False means a message was shown or focus was moved
     * back to the input, and the dialog stays open.
     */
    private boolean validateInput() {
        String string = null;
        int id = this.modeGroup.getSelectIndex();
        int index;
        // Checks run in this order: workbook structure lock, an existing read-only sheet with that
        // name, name validity, then an unchanged name in mode 2, which needs no work at all.
        if (id == 0) {
            if (this.targetObject.getBook().isStructureLocked()) {
                MessageBox.show("w11414");
                return false;
            }
            string = this.nameField.getText();
            SheetModel ts = this.targetObject.getWorkbook().getSheet(string);
            if ((ts != null) && (ts.isReadOnly())) {
                MessageBox.show("w11245");
                focusActiveField();
                return false;
            }
            if (!ValueUtil.isValidSheetName(string)) {
                MessageBox.show("w10143");
                return false;
            }
            if ((string.equals(this.targetObject.getName())) && (this.mode == 2)) {
                return true;
            }
            // Worked example: typing the name of an existing sheet asks for confirmation. Only
            // answer 0 continues, the sheet must also appear in the combo list, and then the chart
            // moves onto it as a shape, exactly as the combo row would do.
            if (hasSheetInBook(string)) {
                if (MessageBox.show("c50341") != 0) {
                    focusActiveField();
                    return false;
                }
                if (!hasSheetInList(string)) {
                    focusActiveField();
                    return false;
                }
                if (!applySheetTarget(string)) {
                    focusActiveField();
                    return false;
                }
            } else {
                // A name not found in the workbook means a new sheet, which is refused when the
                // workbook cannot add one.
                if (!this.targetObject.getWorkbook().canAddSheet()) {
                    MessageBox.show("w10714");
                    return false;
                }
                applyNewSheetTarget(string);
            }
        } else if (id == 1) {
            // Choosing the chart's current sheet while it is already a mode 0 shape is a no-op
            // that still closes the dialog.
            string = (String) this.sheetCombo.getSelectedItem();
            if ((this.targetObject.getName().equals(string)) && (this.mode == 0)) {
                return true;
            }
            if (!applySheetTarget(string)) {
                focusActiveField();
                return false;
            }
        } else if (id == 2) {
            // An unparsable address leaves getCellAddress null; the user gets a message and focus
            // returns to the field.
            CellAddress obj = (CellAddress) this.rangeField.getCellAddress();
            if (obj == null) {
                this.rangeField.editor.requestFocus();
                MessageBox.show("w10112");
                return false;
            }
            index = this.rangeField.getErrorType();
            if (index != 0) {
                this.rangeField.showError(index);
                return false;
            }
            if ((obj instanceof CellAddress)) {
                CellAddress ca = obj;
                // Resolves the address's book by name and its sheet by id, and refuses when that
                // sheet is read-only.
                boolean rc = this.chartControl.getAppContext().getDocuments().getByName(ca.getBookName()).getWorkbook()
                        .getSheet(ca.getSheetId(this.chartControl.getAppContext())).isReadOnly();
                if (rc) {
                    MessageBox.show("w10112");
                    return false;
                }
                // In mode 2 the chart's own sheet cannot be the destination cell's sheet.
                if ((ca.getSheetId(this.chartControl.getAppContext()) == this.targetObject.getSheetIndex()) && (this.mode == 2)) {
                    this.rangeField.editor.selectAll();
                    this.rangeField.editor.requestFocus();
                    MessageBox.show("w10111");
                    return false;
                }
                // A null or empty book name counts as the current book; any other name that
                // differs, ignoring case, is refused.
                if ((ca.getBookName() != null) && (ca.getBookName().length() != 0) && (!ca.getBookName().equalsIgnoreCase(this.targetObject.getBook().getBookName()))) {
                    this.rangeField.editor.selectAll();
                    this.rangeField.editor.requestFocus();
                    MessageBox.show("w10112");
                    return false;
                }
            }
            string = this.rangeField.getText();
            // A final text-level check of the whole range string against the current sheet, made
            // after the parsed-address checks.
            if (!ChartPositionUtil.isValidRange(this.targetObject, string)) {
                this.rangeField.editor.selectAll();
                this.rangeField.editor.requestFocus();
                MessageBox.show("w10111");
                return false;
            }
            // The dialog closes only if the chart was actually placed in the cell.
            return applyRangeTarget(obj);
        }
        return true;
    }

    /**
     * Exact, case-sensitive comparison against every sheet name in the workbook.
     */
    protected boolean hasSheetInBook(String sheetName) {
        String[] names = this.targetObject.getWorkbook().getSheetNames();
        for (String name : names) {
            if (sheetName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks against the dialog's own sheet list, the one shown in the combo, not against the
     * whole workbook.
     */
    protected boolean hasSheetInList(String sheetName) {
        int len = this.sheetNames.length;
        for (int index = 0; index < len; index++) {
            if (sheetName.equals(this.sheetNames[index])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the chart into the single cell named by ca. It copies the record when the sheet
     * changes, removes the old placement according to mode, grows the cell to the default chart
     * size when needed, and refreshes the views. Returns false without changing anything when a
     * guard fails.
     */
    public boolean applyRangeTarget(CellAddress ca) {
        // No message is shown here; the range row is already disabled in this case.
        if (this.hasObjects) {
            return false;
        }
        if ((this.mode == 2) && (this.targetObject.getBook().isStructureLocked())) {
            MessageBox.show("w11414");
            return false;
        }
        Workbook book = this.targetObject.getWorkbook();

        SheetModel targetSM = book.getSheet(ca.getSheetId(this.chartControl.getAppContext()));
        // A protected destination sheet is refused unless bit 0x2000 is set in its protection
        // flags.
        if ((targetSM != null) && (targetSM.isProtected()) && ((targetSM.getProtectionFlags() & 0x2000) == 0)) {
            this.rangeField.editor.selectAll();
            this.rangeField.editor.requestFocus();
            MessageBox.show("w11393");
            return false;
        }
        int row = ca.getRow();
        int col = ca.getColumn();
        if ((targetSM.isEmbedded()) || (targetSM.isCellInvalid(row, col))) {
            MessageBox.show("w10112");
            return false;
        }
        // An occupied cell only returns focus to the range field and shows no message.
        if (targetSM.isCellOccupied(row, col)) {
            this.rangeField.editor.requestFocus();

            return false;
        }
        // The old chart sheet's tab is removed first; the sheet itself is deleted further down,
        // after the record has been copied out of it.
        if (this.mode == 2) {
            book.getBookView().getTabBar().removeTabs(new SheetModel[]{this.targetObject});
        }
        CellData oldData = this.chartControl.cellData;
        int oldPointer = this.chartControl.dataPointer;
        CellData dataSource = oldData;
        int pointer = oldPointer;
        // Moving across sheets copies the chart record into the destination store, and from then
        // on the new pointer and store are used; within one sheet the original pointer is reused.
        if (this.targetObject.getSheetIndex() != ca.getSheetId(this.chartControl.getAppContext())) {
            pointer = CodecUtil.copyData(oldData, oldPointer, targetSM.getCellData(), -1, 33554432);

            dataSource = targetSM.getCellData();
            ChartPositionUtil.resetSelection(this.chartControl.getAppContext());
        }
        if (this.solidObject != null) {
            this.solidObject.removeAllConnector();
        }
        // Clears attribute 32703 on the record in its new store; applySheetTarget reads and
        // rewrites the same key as link data.
        ChartDataUtil.resetAttribute(dataSource, pointer, 196608, -1, -1, 32703, false);
        ChartHolder target = this.chartControl.getHolder();
        target.setDataPointer(pointer);
        target.setCellData(dataSource);
        // Mode 0: the shape is removed from the document mediator's model, or from the clip
        // holder's mediator when the owner sheet is embedded, a remove event is fired, and its
        // data (48) and shape (26) entries are deleted from the old store.
        if (this.mode == 0) {
            IShapeMediator shapeMediator = (IShapeMediator) this.chartControl.getAppContext().getDocumentPane().execute(21, null);
            if (this.targetObject.isEmbedded()) {
                shapeMediator = this.targetObject.getClipHolder().getControl().getMediator();
            }
            target.stopEdit((EditView) this.mediator.getView());
            target.setSolidObject(null);
            shapeMediator.getModel().removeObject(this.solidObject, 0);
            shapeMediator.getModel().fireStateChangeEvent(EventFactory.createRemoveEvent(shapeMediator.getView(), this.solidObject));
            CodecUtil.deleteEntry(oldData, 48, this.solidObject.getDataPointer(), oldData.getKey());
            CodecUtil.deleteEntry(oldData, 26, this.solidObject.getShapePointer(), oldData.getKey());
        } else if (this.mode == 1) {
            // Mode 1: the old cell object is written back in its resolved form with flag 1024.
            this.targetObject.setCellObject(this.targetObject.getChartRow(), this.targetObject.getChartColumn(),
                    ((ChartHolder) this.targetObject.getCellObject(this.targetObject.getChartRow(), this.targetObject.getChartColumn())).resolve(null), 1024);
        } else if (this.mode == 2) {
            // Mode 2: attribute 19 is reset when its state is 1, and 16198 and 16197, which hold
            // the stored height and width, are cleared before the old sheet is deleted.
            if (GraphicUtil.getAttributeState(dataSource, pointer, 196608, 19, -210, false) == 1) {
                ChartDataUtil.resetAttribute(dataSource, pointer, 196608, -1, -1, 19, true);
            }
            ChartDataUtil.resetAttribute(dataSource, pointer, 196608, -1, -1, 16198, false);
            ChartDataUtil.resetAttribute(dataSource, pointer, 196608, -1, -1, 16197, false);
            book.deleteSheets(new int[]{this.targetObject.getId()});
        }
        // From here on targetObject refers to the destination sheet, not the chart's original one.
        this.targetObject = targetSM;
        boolean contains = false;
        int colWidth = 0;
        int rowHeight = 0;
        // When the cell lies inside any merged region, contains becomes true and the row and
        // column sizes are left untouched.
        Vector mergedRanges = this.targetObject.getMergedRegions();
        // Default chart size of 340 by 210, multiplied by Geometry.scale.
        int chartWidth = (int) (340.0F * Geometry.scale);
        int chartHeight = (int) (210.0F * Geometry.scale);
        if (mergedRanges != null) {
            for (int i = 0; i < mergedRanges.size(); i++) {
                CellRange cr = (CellRange) mergedRanges.elementAt(i);
                int r0 = cr.getStartRow();
                int c0 = cr.getStartColumn();
                int r1 = cr.getEndRow();
                int c1 = cr.getEndColumn();
                if ((row >= r0) && (row <= r1) && (col >= c0) && (col <= c1)) {
                    contains = true;
                    break;
                }
            }
        }
        if (!contains) {
            rowHeight = this.targetObject.getRowHeight(row);
            colWidth = this.targetObject.getColumnWidth(col);
        }
        this.chartControl.getAppContext().setPaintEnabled(false);

        ChartDataUtil.resetAttribute(dataSource, pointer, 196608, -1, -1, -198, true);

        ChartControl cc = target.getControl();
        cc.setDirty(true);
        cc.rebuild();
        cc.setActiveElement(-1);
        // Cells only grow, never shrink. Worked example: at scale 1 a column 64 wide becomes 340,
        // while a column 400 wide stays as it is.
        if ((!contains) && (colWidth < chartWidth)) {
            this.targetObject.setColumnWidth(col, chartWidth, false);
        }
        if ((!contains) && (rowHeight < chartHeight)) {
            this.targetObject.setRowHeight(row, chartHeight, false);
        }
        // Places the holder in the cell before the record is saved and the selection moves to that
        // cell.
        this.targetObject.placeChart(row, col, target, 1);

        ((SavableData) dataSource.getObject(target.getDataPointer(), 0)).justSave(this.targetObject.getBook().getStorage(), dataSource, pointer, 0, false, 0);

        book.setSelection(book, this.targetObject, row, col, row, col);

        // Document-pane commands are addressed by integer ids; this sequence makes the destination
        // sheet current and points the paint overlay and the view at the chart's cell.
        Document2 doc = cc.getAppContext().getDocumentPane();
        doc.execute(40, IntKeys.valueOf(this.targetObject.getId()));
        PaintOverlay po = (PaintOverlay) doc.execute(25, null);
        po.setCell(row, col);
        doc.execute(51, new int[]{((Integer) doc.execute(9, null)).intValue(), row, col});

        // Marks the book modified and sets the sheet's change flags so the new placement is picked
        // up.
        this.targetObject.getBook().setModified(true);
        this.targetObject.setChangeFlags(16777216L);

        EmbedSSUtil.getInstance(this.targetObject.getBook().getAppContext()).refresh();

        GraphicUtil.updateLinks(dataSource, pointer, true);
        GraphicUtil.updateBounds(dataSource, pointer, true);

        int type = 21;

        this.targetObject.getShapeModel().call(type, null);

        ChartSupport.refreshCharts(cc.getAppContext(), book, true);

        // Painting is turned on here; actionPerformed then restores the flag to the value it saved
        // before validating.
        cc.getAppContext().setPaintEnabled(true);

        return true;
    }

    /**
     * Moves the chart onto sheetName as a floating shape, copying its record and link data when
     * the sheet differs. It removes the old placement by mode, creates and positions a new shape
     * when none remains, and then selects and saves it. Returns true early when nothing has to
     * move.
     */
    public boolean applySheetTarget(String sheetName) {
        if ((this.mode == 2) && (this.targetObject.getBook().isStructureLocked())) {
            MessageBox.show("w11414");
            return false;
        }
        Object srViewer = null;

        Workbook book = this.targetObject.getWorkbook();
        ChartControl oldCC = null;
        Rectangle oldBounds = new Rectangle();
        SheetModel targetSM = this.targetObject;

        CellData oldData = this.chartControl.cellData;
        int oldPointer = this.chartControl.dataPointer;
        CellData dataSource = oldData;
        int pointer = oldPointer;
        int linkSrc = -1;
        int linkDst = -1;

        int rowPosition = 0;
        boolean inRange = false;
        float oldW = 0.0F;
        float oldH = 0.0F;
        // Set only for an existing mode 0 shape; its old width and height are then kept when the
        // shape is repositioned in the non-embedded, left-to-right case.
        boolean isAdapter = (this.mode == 0) && (this.solidObject != null);
        if (this.solidObject != null) {
            oldW = this.solidObject.getWidth();
            oldH = this.solidObject.getHeight();
        }
        ISolidObject[] pts = (ISolidObject[]) null;
        // Only a different destination sheet gets the protection check, a new data store and a
        // copy of the link data held under attribute 32703.
        if (book.getSheet(sheetName).getId() != this.targetObject.getId()) {
            targetSM = book.getSheet(sheetName);
            if ((targetSM != null) && (targetSM.isProtected()) && ((targetSM.getProtectionFlags() & 0x2000) == 0)) {
                this.rangeField.editor.selectAll();
                this.rangeField.editor.requestFocus();
                MessageBox.show("w11393");
                return false;
            }
            dataSource = targetSM.getCellData();
            linkSrc = GraphicUtil.getAttribute(oldData, oldPointer, 196608, 32703);
            linkDst = CodecUtil.copyLinkData(32703, linkSrc, oldData, targetSM.getCellData(), 1);
        }
        // Returns true without changes when the chart's linked sheet is a chart sheet that is the
        // current target in the same book.
        SheetModel sm = ChartDataUtil.getLinkedSheet(oldData, oldPointer);
        if ((sm != null) && (ChartPositionUtil.isChartSheet(sm)) && (sm.getId() == this.targetObject.getId()) && (sm.getBook().getBookId() == this.targetObject.getBook().getBookId())) {
            return true;
        }

        ChartHolder target;
        if (this.mode == 1) {
            target = (ChartHolder) this.targetObject.getCellChart(this.targetObject.getChartRow(), this.targetObject.getChartColumn());
        } else if (this.mode == 2) {
            target = (ChartHolder) book.getChartSheetHolder(this.targetObject.getChartOwner().getId());
            pts = GraphicUtil.getObjects(target.getCellData(), target.getDataPointer());
            oldCC = target.getControl();
            if (ChartFactory.hasChartObject(pts)) {
                return true;
            }
            ChartLayout layout = oldCC.getChartLayout();
            Rectangle bd0 = layout.getPlotArea();
            if (pts != null) {
                inRange = ChartFactory.isPlotInside(pts, layout.getPlotLeft(), layout.getPlotTop(), layout.getPlotScale());
            }
            if ((bd0.width * bd0.height != 0) && (!inRange)) {
                oldBounds.setBounds((int) (bd0.getX() + layout.getOffsetX()), (int) (bd0.getY() + layout.getOffsetY()), (int) bd0.getWidth(), (int) bd0.getHeight());
            } else {
                oldBounds.setBounds(0, 0, oldCC.getChartWidth(), oldCC.getChartHeight());
            }
        } else {
            target = (ChartHolder) this.solidObject.getDataByPointer();
            rowPosition = this.solidObject.getCellPosition();
            pts = GraphicUtil.getObjects(target.getCellData(), target.getDataPointer());
        }
        AppContext cam = this.chartControl.getAppContext();
        cam.setPaintEnabled(false);
        // The record is copied only across sheets, and the copy receives the link id returned by
        // copyLinkData.
        if (targetSM.getId() != this.targetObject.getId()) {
            pointer = CodecUtil.copyData(oldData, oldPointer, dataSource, -1, 33554432);

            GraphicUtil.setAttribute(dataSource, pointer, 196608, 32703, linkDst);
            ChartFactory.copyLinks(oldData, oldPointer, dataSource, pointer);
        }
        // Pairs the old holder's objects with those collected from the record in its new store.
        ISolidObject[] obs = GraphicUtil.collectObjects(dataSource, pointer, true);
        if ((pts != null) && (obs != null)) {
            ObjectArranger.matchObjects(pts, obs);
        }
        EmbedSSUtil.getInstance(cam).refresh();
        ChartControl cc;
        Container container;
        // Mode 1: the parent document runs command 46, the old record is deleted only if it was
        // copied elsewhere, and the cell object is rewritten with flag 1025 before its row is
        // refreshed.
        if (this.mode == 1) {
            container = target.getControl().getParent();
            if ((container instanceof Document2)) {
                Document2 doc2 = (Document2) container;
                doc2.execute(46, null);
            }
            if (targetSM.getId() != this.targetObject.getId()) {
                CodecUtil.deleteData(oldData, oldPointer, oldData.getKey());
            }

            this.targetObject.setCellObject(this.targetObject.getChartRow(), this.targetObject.getChartColumn(),
                    ((ChartHolder) this.targetObject.getCellObject(this.targetObject.getChartRow(), this.targetObject.getChartColumn())).resolve(null), 1025);
            this.targetObject.refreshRows(this.targetObject.getChartRow(), this.targetObject.getChartRow());
        } else if (this.mode == 2) {
            book.getBookView().getTabBar().removeTabs(new SheetModel[]{this.targetObject});
            book.deleteSheets(new int[]{this.targetObject.getId()});
            if (GraphicUtil.getAttributeState(dataSource, pointer, 196608, 19, -210, false) == 1) {
                ChartDataUtil.resetAttribute(dataSource, pointer, 196608, -1, -1, 19, true);
            }
        } else if (this.targetObject.getId() != targetSM.getId()) {
            if (this.mediator != null) {
                target.stopEdit((EditView) this.mediator.getView());
                this.mediator.deleteSelectObjects();
            }

            CodecUtil.deleteData(oldData, oldPointer, oldData.getKey() | 0x2000000);
            CodecUtil.deleteEntry(oldData, 48, this.solidObject.getDataPointer(), oldData.getKey());
            CodecUtil.deleteEntry(oldData, 26, this.solidObject.getShapePointer(), oldData.getKey());
            this.solidObject.dispose();
            this.solidObject = null;
        }
        target.setDataPointer(pointer);
        target.setCellData(dataSource);

        cc = target.getControl();
        if (!cam.getPermission().isViewOnly(cam)) {
            cc.setSelectedPart(0, false);
        }

        cc.setDirty(true);
        cc.rebuild();

        // oldCC is set only in mode 2, so only that path restores the saved plot bounds.
        if (oldCC != null) {
            cc.setPlotInRange(inRange);
            cc.setKeepPlotBounds(true);
            cc.setPlotBounds(oldBounds);
        }

        // Every type 3 object in the pane's current selection that holds a chart is marked
        // inactive before the new one is selected.
        MediaAttributes attrs = (MediaAttributes) cam.getDocumentPane().execute(21, null);
        pts = attrs.getModel().getCurrentObjects();
        if (pts != null) {
            int pn = pts.length;
            for (int i = 0; i < pn; i++) {
                if ((pts[i] != null) && (pts[i].getObjectType() == 3) && ((pts[i].getDataByPointer() instanceof ChartHolder))) {
                    ((ChartHolder) pts[i].getDataByPointer()).setActive(false);
                }
            }
        }

        // Falls back to the original sheet when no destination sheet was resolved.
        SheetModel sheet = targetSM == null ? this.targetObject : targetSM;

        cam.getFrame().refreshView(book.getBookView(), null);
        book.setActiveSheetId(sheet.getId());
        book.selectSheets(new int[]{book.indexOf(sheet)}, 1048576L);

        Document2 doc = cam.getDocumentPane();

        ((JComponent) doc).doLayout();

        ShapeView shapeView = attrs.getView();
        Rectangle bd = null;
        // A new shape is needed only when none survived the steps above.
        if (this.solidObject == null) {

            int chartWidth = 0;
            int chartHeight = 0;

            chartWidth = (int) (340.0F * Geometry.scale);

            chartHeight = (int) (210.0F * Geometry.scale);

            // On an embedded sheet the shape is centred in the spreadsheet control. Worked
            // example: a control 800 wide and a chart 340 wide give x = 400 - 170 = 230.
            if (sheet.isEmbedded()) {
                GraphicUtil.setAttribute(dataSource, pointer, 196608, 16198, (int) (chartHeight / Geometry.scale));

                GraphicUtil.setAttribute(dataSource, pointer, 196608, 16197, (int) (chartWidth / Geometry.scale));
                ChartControl spreadSheet = sheet.getClipHolder().getControl();
                cc.setCellData(dataSource);
                this.solidObject = spreadSheet.getMediator().getSolidObject(target);
                spreadSheet.getMediator().deSelectAll();

                this.solidObject.setBounds(spreadSheet.getWidth() / 2 - chartWidth / 2, spreadSheet.getHeight() / 2 - chartHeight / 2, chartWidth, chartHeight);
                spreadSheet.getShapeModel().addObject(this.solidObject);
                if (cam.getPermission().canEdit(cam)) {
                    this.solidObject.setSelected((ShapeView) doc.execute(22, null), true);
                }
                spreadSheet.getMediator().synchronizeState(this.solidObject);
                cc.setScaleX(1.0F);
                cc.setScaleY(1.0F);
                target.beginEdit(spreadSheet.getEditView(), spreadSheet.getWidth() / 2 - chartWidth / 2, spreadSheet.getHeight() / 2 - chartHeight / 2, chartWidth, chartHeight, 0.0D, 1.0F);
                cc.setZoom(1.0F);
                target.getControl().setMediator(spreadSheet.getMediator());
            } else {
                // On a normal sheet the shape goes into the visible pane chosen by the split mode:
                // 4, 8 and 12 pick panes 2, 1 and 3, each offset by its view location; any other
                // value uses pane 0 plus the scroll offsets returned by commands 32 and 31.
                this.solidObject = ((IShapeMediator) doc.execute(21, null)).getSolidObject(target);
                this.solidObject.setCellPosition(rowPosition);

                sheet.getShapeModel().addObject(this.solidObject);

                this.solidObject.setSelected((ShapeView) doc.execute(22, null), true);

                int id = ((Integer) doc.execute(12, null)).intValue();

                SheetModel displaySM = dataSource.getBook().getActiveSheet();

                int pos = displaySM.getSplitMode(id);

                if (shapeView.getAppType() == 0) {
                    if (pos == 4) {
                        bd = (Rectangle) doc.execute(30, IntKeys.valueOf(2));

                        Point2D p2D = shapeView.getViewLocation(doc, displaySM, 2);

                        bd.x = ((int) (bd.x + Math.abs(p2D.getX())));
                        bd.y = ((int) (bd.y + Math.abs(p2D.getY())));
                    } else if (pos == 8) {
                        bd = (Rectangle) doc.execute(30, IntKeys.valueOf(1));

                        Point2D p2D = shapeView.getViewLocation(doc, displaySM, 1);

                        bd.x = ((int) (bd.x + Math.abs(p2D.getX())));

                        bd.y = ((int) (bd.y + Math.abs(p2D.getY())));
                    } else if (pos == 12) {
                        bd = (Rectangle) doc.execute(30, IntKeys.valueOf(3));

                        Point2D p2D = shapeView.getViewLocation(doc, displaySM, 3);

                        bd.x = ((int) (bd.x + Math.abs(p2D.getX())));

                        bd.y = ((int) (bd.y + Math.abs(p2D.getY())));
                    } else {
                        bd = (Rectangle) doc.execute(30, IntKeys.valueOf(0));

                        bd.x += ((Integer) doc.execute(32, IntKeys.valueOf(0))).intValue();
                        bd.y += ((Integer) doc.execute(31, IntKeys.valueOf(0))).intValue();
                    }
                }

                // The chart size is the smaller of the visible area and the scaled default size of
                // 340 by 210.
                int w0 = bd.width < 340.0F * Geometry.scale ? bd.width : (int) (340.0F * Geometry.scale);

                int h0 = bd.height < 210.0F * Geometry.scale ? bd.height : (int) (210.0F * Geometry.scale);

                // Converts from view pixels to model units: x and width are divided by the view
                // scale, y and height by that scale over the width-to-height ratio.
                double sf = shapeView.getViewScale();

                double rsf = sf / shapeView.getWHScale();
                bd.x = ((int) (bd.x / sf));
                bd.y = ((int) (bd.y / rsf));
                bd.width = ((int) (bd.width / sf));
                bd.height = ((int) (bd.height / rsf));

                int w = (int) (w0 / sf);
                int h = (int) (h0 / rsf);

                Rectangle2D.Float pbd = cam.getPageManager().getPageBounds(shapeView);

                // Centres the shape in the visible area and clamps it to the page. Worked example:
                // bd.x 0, width 200 and w 340 give x = 100 - 170 = -70, which becomes 1; if x + w
                // passes the page width, x becomes page width - w.
                double x = bd.getX() + bd.getWidth() / 2.0D - w / 2;

                x = x < 0.0D ? 1.0D : x;
                if (x + w > pbd.width) {
                    x = pbd.width - w;
                }
                double y = bd.getY() + bd.getHeight() / 2.0D - h / 2;

                y = y < 0.0D ? 1.0D : y;
                if (y + h > pbd.height) {
                    y = pbd.height - h;
                }
                // Right-to-left sheets mirror x, so the left edge becomes sheet width - x - w.
                if (sheet.isRightToLeft()) {
                    this.solidObject.setBounds((int) (sheet.getSheetWidth() - x - w), (int) y, w, h);
                } else {
                    if (isAdapter) {
                        this.solidObject.setBounds((int) x, (int) y, oldW, oldH);
                    } else {
                        this.solidObject.setBounds((int) x, (int) y, w, h);
                    }
                }

                // The size is stored without the scale factor, height under 16198 and width under
                // 16197, the same keys applyRangeTarget clears.
                GraphicUtil.setAttribute(dataSource, pointer, 196608, 16198, (int) (h / Geometry.scale));

                GraphicUtil.setAttribute(dataSource, pointer, 196608, 16197, (int) (w / Geometry.scale));
                // When the chart has its own object sheet, its objects are removed from the
                // control's shape model and deselected.
                DoorsSheet model = GraphicUtil.getObjectSheet(cc.cellData, cc.dataPointer);
                if (model != null) {
                    cc.getShapeModel().removeSheetObjects(model);
                    cc.getMediator().deSelectAll();
                }
                ((IShapeMediator) doc.execute(21, null)).synchronizeState(this.solidObject);
            }
        }
        target.justSave(dataSource.getBook().getStorage(), this.solidObject.getCellObjectSheet(), 48, this.solidObject.getDataPointer(), false, 0);

        GraphicUtil.updateBounds(dataSource, pointer, true);
        GraphicUtil.updateLinks(dataSource, pointer, true);

        sheet.getBook().setModified(true);

        if (!cam.getPermission().isViewOnly(cam)) {
            cc.clearSelection();
            cc.setEditing(false);

            ChartSelector.selectElement(cam, cc, "图表区", false);
        }
        sheet.getShapeModel().fireStateChangeEvent(EventFactory.createAddEvent(shapeView, this.solidObject, true));

        ClipItemHolder cih = sheet.getClipHolder();

        if (cih != null) {
            cih.getControl().setActiveElement(-1);
        }
        // Undo is turned off only around the select call and turned back on only if it was on
        // before.
        boolean backRS = cam.isUndoEnabled();
        if (backRS) {
            cam.setUndoEnabled(false);
        }
        if ((!cam.getPermission().isViewOnly(cam)) && (!sheet.isEmbedded())) {
            ((IShapeMediator) doc.execute(21, null)).select(this.solidObject, true, true, true);
        }
        if (backRS) {
            cc.getAppContext().setUndoEnabled(true);
        }
        // If selecting did not leave the chart selected, part 0 is selected directly before the
        // earlier selection is restored.
        if (!cam.getPermission().isViewOnly(cam)) {
            if (!ImageUtil.isChartSelected(this.solidObject)) {
                cc.setSelectedPart(0, false);
            }
            ChartPositionUtil.restoreSelection(cc.getAppContext(), cc);
        }
        ChartSupport.refreshCharts(cc.getAppContext(), book, true);

        cc.getAppContext().setPaintEnabled(true);

        return true;
    }

    /**
     * Moves the chart onto a newly added sheet with the given name. In mode 2, when the name is
     * unused, it only renames the current chart sheet. It copies the record and link data, removes
     * the old placement by mode, switches the holder to sheet mode, sizes it to the pane and
     * registers it as the new chart sheet.
     */
    public void applyNewSheetTarget(String sheetName) {
        Workbook book = this.targetObject.getWorkbook();
        SheetModel book_sheet = book.getSheet(sheetName);
        // Mode 2 with an unused name is just a rename followed by a view refresh; an identical
        // name changes nothing.
        if ((book_sheet == null) && (this.mode == 2)) {
            if (sheetName.equals(this.targetObject.getName())) {
                return;
            }
            book.renameSheet(this.targetObject, sheetName);

            this.chartControl.getAppContext().getFrame().refreshView(book.getBookView(), null);

            return;
        }
        this.chartControl.getAppContext().setPaintEnabled(false);

        ChartHolder target = null;

        CellData oldData = this.chartControl.cellData;
        int oldPointer = this.chartControl.dataPointer;
        SheetModel targetSM = this.targetObject;

        CellData dataSource = oldData;
        ISolidObject[] pts = (ISolidObject[]) null;
        int linkSrc = -1;
        int linkDst = -1;
        // A new sheet is inserted at the current sheet's index and renamed; if addSheetAt returns
        // null the method returns with nothing moved.
        if ((book.getSheet(sheetName) == null) || (book.getSheet(sheetName).getId() != this.targetObject.getId())) {
            targetSM = book.addSheetAt(book.indexOf(this.targetObject));

            if (targetSM == null) {
                return;
            }
            book.renameSheet(targetSM, sheetName);

            dataSource = targetSM.getCellData();

            linkSrc = GraphicUtil.getAttribute(oldData, oldPointer, 196608, 32703);
            linkDst = CodecUtil.copyLinkData(32703, linkSrc, oldData, dataSource, 1);
        }
        book_sheet = targetSM;
        // Unlike applySheetTarget, the record is copied here even when the sheet is unchanged.
        int pointer = CodecUtil.copyData(oldData, oldPointer, dataSource, -1, 33554432);

        // linkDst stays -1 when no sheet was added, so the link attribute and links are left
        // alone.
        if (linkDst != -1) {
            GraphicUtil.setAttribute(dataSource, pointer, 196608, 32703, linkDst);
            ChartFactory.copyLinks(oldData, oldPointer, dataSource, pointer);
        }
        MediaAttributes attrs = (MediaAttributes) this.chartControl.getAppContext().getDocumentPane().execute(21, null);

        if (this.mode == 0) {
            target = (ChartHolder) this.solidObject.getDataByPointer();
            pts = GraphicUtil.getObjects(target.getCellData(), target.getDataPointer());
        } else if (this.mode == 1) {
            target = (ChartHolder) this.targetObject.getCellChart(this.targetObject.getChartRow(), this.targetObject.getChartColumn());
        } else if (this.mode == 2) {
            target = (ChartHolder) this.targetObject.getClipHolder();
            pts = GraphicUtil.getObjects(target.getCellData(), target.getDataPointer());
        }
        ISolidObject[] obs = GraphicUtil.collectObjects(dataSource, pointer, true);
        if ((pts != null) && (obs != null)) {
            ObjectArranger.matchObjects(pts, obs);
        }
        boolean isChartCanvas = false;
        boolean oldInRange = false;
        Rectangle bd = new Rectangle();

        EmbedSSUtil.getInstance(this.targetObject.getBook().getAppContext()).refresh();
        Container container;
        // Mode 1 clears the cell chart and rewrites the cell with flag 1025. Mode 0 records the
        // plot bounds before deleting and disposing the shape. Mode 2 deletes the old sheet.
        if (this.mode == 1) {
            container = target.getControl().getParent();
            if ((container instanceof Document2)) {
                Document2 doc2 = (Document2) container;
                doc2.execute(46, null);
            }

            CodecUtil.deleteData(oldData, oldPointer, oldData.getKey());

            this.targetObject.setCellObject(this.targetObject.getChartRow(), this.targetObject.getChartColumn(),
                    ((ChartHolder) this.targetObject.getCellObject(this.targetObject.getChartRow(), this.targetObject.getChartColumn())).resolve(null), 1025);
        } else if (this.mode == 0) {
            if (this.mediator != null) {
                target.stopEdit((EditView) this.mediator.getView());
                this.mediator.deleteSelectObjects();

                isChartCanvas = true;

                ChartControl ccNew = target.getControl();
                ChartLayout layout = ccNew.getChartLayout();
                Rectangle bd0 = layout.getPlotArea();
                if (pts != null) {
                    oldInRange = ChartFactory.isPlotInside(pts, layout.getPlotLeft(), layout.getPlotTop(), layout.getPlotScale());
                }

                if ((bd0.width * bd0.height != 0) && (!oldInRange)) {
                    bd.setBounds((int) (bd0.getX() + layout.getOffsetX()), (int) (bd0.getY() + layout.getOffsetY()), (int) bd0.getWidth(), (int) bd0.getHeight());
                } else {
                    bd.setBounds(0, 0, target.getControl().getChartWidth(), target.getControl().getChartHeight());
                }
            }
            CodecUtil.deleteData(oldData, oldPointer, oldData.getKey() | 0x2000000);
            CodecUtil.deleteEntry(oldData, 48, this.solidObject.getDataPointer(), oldData.getKey());
            CodecUtil.deleteEntry(oldData, 26, this.solidObject.getShapePointer(), oldData.getKey());
            this.solidObject.dispose();
            this.solidObject = null;
        } else {
            book.deleteSheets(new int[]{this.targetObject.getId()});
        }

        // Mode 2 skips the view refresh and sheet activation here; the tab is still selected
        // further down.
        if (this.mode != 2) {
            this.chartControl.getAppContext().getFrame().refreshView(book.getBookView(), null);
            book.setActiveSheetId(book_sheet.getId());
            book.selectSheets(new int[]{book.indexOf(book_sheet)}, 1048576L);
        }

        // The holder now points at the new record and is detached from any shape; outside mode 2
        // it is also attached to the new store.
        target.setDataPointer(pointer);
        target.setCellData(dataSource);
        target.setSolidObject(null);
        if (this.mode != 2) {
            target.attachTo(dataSource, false);
        }
        if (attrs.getAppType() == 0) {
            attrs.deSelectAll();
            attrs.setObjectSelected(false);
        }

        ChartControl cc = target.getControl();
        cc.setCellData(dataSource);
        // Resets the control for a sheet-level chart: first part selected, sheet mode on, unit
        // scale, not embedded.
        cc.setSelectedPart(0, false);
        cc.setSheetMode(true);
        cc.setDirty(true);
        cc.setScaleX(1.0F);
        cc.setScaleY(1.0F);
        cc.setEmbedded(false);

        if (isChartCanvas) {
            cc.setPlotInRange(oldInRange);
            cc.setCanvasMoved(isChartCanvas);
            cc.setPlotBounds(bd);
        }
        cc.rebuild();
        cc.layoutChart();

        Document2 doc = cc.getAppContext().getDocumentPane();
        Rectangle bd0 = new Rectangle();
        // The pane-derived bounds go to the new sheet, and their width and height, unscaled, are
        // stored under 16197 and 16198.
        book_sheet.setChartBounds(ChartSupport.computeBounds(bd0, doc, false));

        // Adds attribute 19 with values -210 and 1 when it is absent; the other two placement
        // paths reset it when its state is 1.
        int widthofSize = GraphicUtil.findAttribute(dataSource, pointer, 196608, 19);

        if (widthofSize == -1) {
            GraphicUtil.addAttribute(dataSource, pointer, 196608, 19, -210, 1);
        }

        GraphicUtil.setAttribute(dataSource, pointer, 196608, 16197, (int) (bd0.width / Geometry.scale));

        GraphicUtil.setAttribute(dataSource, pointer, 196608, 16198, (int) (bd0.height / Geometry.scale));
        DoorsSheet model = GraphicUtil.getObjectSheet(cc.cellData, cc.dataPointer);
        if (model != null) {
            cc.getMediator().deSelectAll();
        }
        // Registers the holder as the chart of the new sheet so it can later be found by that
        // sheet's id.
        book.registerChartSheet(book_sheet.getId(), target);
        cc.cellData.getBook().setModified(true);

        GraphicUtil.updateLinks(dataSource, pointer, true);
        GraphicUtil.updateBounds(dataSource, pointer, true);

        // Selects the tab of the first selected sheet after command 44 has run.
        int[] ids = book.getSelectedSheetIndexes();

        doc.execute(44, null);
        ((app.input.SheetView.SheetTabBar) doc.execute(27, null)).select(ids[0]);
        ChartSupport.refreshCharts(cc.getAppContext(), book, true);

        cc.getAppContext().setPaintEnabled(true);

        // After painting is turned back on, the pane's current chart control gets the same saved
        // plot bounds, when a shape canvas was captured.
        cc = (ChartControl) doc.execute(26, null);
        if ((isChartCanvas) && (cc != null)) {
            cc.setPlotInRange(oldInRange);
            cc.setCanvasMoved(isChartCanvas);
            cc.setPlotBounds(bd);
        }
    }

    /**
     * The name field and the sheet combo get an empty prefix; every other element uses the
     * inherited one.
     */
    @Override
    protected String getPrefix(Object element) {
        if ((element == this.nameField) || (element == this.sheetCombo)) {
            return "";
        }
        return super.getPrefix(element);
    }
}
