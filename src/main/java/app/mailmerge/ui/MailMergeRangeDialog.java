/*
 * Lets the user pick a spreadsheet cell range as a mail-merge data source, then hands the accepted
 * range to the host command handler. The constructor takes the first element of the given list as
 * the starting address, and buildUi formats it into the range field before the dialog is shown. On
 * OK, actionPerformed re-reads the address from the field and validates the sheet, protection and
 * row span. It then runs allCellsMergeable and clampRange before executing command 56 with a
 * one-element list and closing. When clampRange shortens the range, the dialog stays open with the
 * new text in the field.
 */
package app.mailmerge.ui;

import emo.doors.CellData;
import app.model.sheet.SheetModel;
import app.model.sheet.Formula;
import app.ref.CellRef;
import app.calc.cell.FormulaCell;
import app.sheet.control.command.CommandHandler;
import app.writer.merge.data.MergeController;

import app.ss.util.CellRefParser;
import app.ss.util.ValueUtil;

import emo.doors.address.CellAddress;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.system.ImageResources;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class MailMergeRangeDialog extends EDialog implements ActionListener {
    private AppContext app;
    private CommandHandler host;
    /**
     * Shared by all instances: init receives the stored value, and its return value replaces it
     * for the next dialog.
     */
    private static int stateId = 0;
    private ERange rangeInput;
    private ELabel iconLabel;
    private ETextArea hintArea;
    private CellAddress address;

    public MailMergeRangeDialog(AppContext app, Frame frame, List rangeList,
                                boolean modal, CommandHandler host) {
        super(frame, modal);
        this.app = app;
        this.setTitle("\u90ae\u4ef6\u5408\u5e76");
        // The list must hold at least one element; a null first element leaves the range field
        // empty because buildUi then skips formatting.
        this.address = (CellAddress) rangeList.get(0);
        this.host = host;
        this.buildUi();
        this.show();
    }

    private void buildUi() {
        String rangeText = "";

        if (this.address != null) {
            // The passed address is changed in place: its end sheet is set to -1 before the sheet
            // is resolved and the reference formatted.
            this.address.setEndSheet(-1);
            SheetModel sheet = MergeController.getSheet(this.app, this.address);
            if (sheet == null) {
                // When the sheet cannot be resolved, the range field is built with null text
                // instead of the empty string.
                rangeText = null;
            } else {
                CellRef cellRef = CellRefParser.fromSheetCell(this.app, this.address);
                rangeText = this.app.getAddressFormatter().formatReference(cellRef, sheet, 0, 0);
            }
        }

        this.iconLabel = new ELabel();
        this.iconLabel.setIcon(ImageResources.getIcon(1659));
        this.iconLabel.setBounds(0, 6, 30, 30);
        this.iconLabel.added(this.panel, 0, 6);
        this.hintArea = new ETextArea("\u8bf7\u5355\u51fb\u6298\u53e0\u56fe\u6807\uff0c\u5728\u7535\u5b50\u8868\u683c\u6587\u6863\u4e2d\u9009\u62e9\u6240\u9700\u7684\u5355\u5143\u683c\u533a\u57df\u4f5c\u6570\u636e\u6e90\uff0c\u7b2c\u4e00\u884c\u6570\u636e\u5c06\u4f5c\u4e3a\u5b57\u6bb5\u540d\uff0c\u5176\u4f59\u884c\u5219\u4f5c\u4e3a\u6570\u636e\u8bb0\u5f55\u3002\u5982\u679c\u60f3\u5408\u5e76\u5230\u7535\u5b50\u90ae\u4ef6\uff0c\u9700\u586b\u5165\u201c\u7535\u5b50\u90ae\u7bb1\u201d\u3001\u201c\u7535\u5b50\u90ae\u4ef6\u201d\u3001\u201c\u90ae\u7bb1\u5730\u5740\u201d\u3001\u201c\u90ae\u4ef6\u5730\u5740\u201d\u3001\u201ce-mail\u201d\u6216\u201cemail\u201d\u5b57\u6bb5\u540d\uff0c\u5e76\u586b\u5165\u76f8\u5e94\u7684\u7535\u5b50\u90ae\u4ef6\u5730\u5740\u4f5c\u4e3a\u6570\u636e\u8bb0\u5f55\u3002",
                275, 96, true);
        this.hintArea.setEditEnabled(false);
        this.hintArea.setSelectionColor(this.panel.getBackground());
        this.hintArea.added(this.panel, 30, 6, null, 0, null);
        // Layout runs top-down: the title at 114, the range field 20 below it, the buttons 38
        // below that, and a 22-pixel button row, so init gets a height of 194.
        int top = 114;
        new ETitle("选择单元格区域", 305).added(this.panel, 0, top);
        top += 20;
        this.rangeInput = new ERange(rangeText, 275, 64);
        this.rangeInput.added(this.panel, 30, top, null, 0, this);
        top += 38;
        this.ok = new EButton("确定", this.panel, 150, top, this);
        this.cancel = new EButton("取消", this.panel, 231, top, this);
        top += 22;
        stateId = this.init(stateId, 305, top);
        this.ok.addActionListener(this);
        this.setDefaultFocus(this.rangeInput.editor);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.ok) {
            // The address is parsed from the field on every OK, so edits made after a clamp are
            // picked up.
            this.address = (CellAddress) this.rangeInput.getCellAddress();
            SheetModel sheet = MergeController.getSheet(this.app, this.address);
            // An unparsed address, a negative start sheet or a protected sheet gives w10071, and a
            // range spanning two sheets gives w11008; both keep the dialog open and return focus
            // to the field.
            if (this.address == null || this.address.getStartSheet() < 0 || sheet != null && sheet.isProtected()) {
                MessageBox.show(this, "w10071");
                this.rangeInput.editor.requestFocus();
            } else if (this.address.getEndSheet() != this.address.getStartSheet()) {
                MessageBox.show(this, "w11008");
                this.rangeInput.editor.requestFocus();
            } else if (this.address != null && this.address.getEndRow() != -1 && this.address
                    .getEndRow() != this.address.getStartRow()) {
                // Only ranges with more than one row reach the data checks; an end row of -1 or
                // equal to the start row falls to the last branch, which closes the dialog unless
                // q50435 is answered with 0.
                if (this.allCellsMergeable(this.address)) {
                    boolean clamped = this.clampRange(this.address);
                    // A clamped range is not executed; the shortened text stays in the field and
                    // the user must press OK again.
                    if (!clamped) {
                        ArrayList list = new ArrayList(1);
                        list.add(this.address);
                        // The host receives a list holding just the validated address.
                        this.host.execute(list, 56, 0);
                        this.close();
                    }
                }
            } else if (MessageBox.show(this, "q50435") != 0) {
                this.close();
            }
        }
    }

    /**
     * Only the start row is checked, one cell per column of the range. This returns false only
     * when the sheet can't be resolved, or when some cell fails and the user answers 1.
     */
    private boolean allCellsMergeable(CellAddress cell) {
        int row = cell.getStartRow();
        int col = cell.getStartColumn();
        SheetModel sheet = MergeController.getSheet(this.app, cell);
        if (sheet == null) {
            MessageBox.show(this, "w10071");
            this.rangeInput.editor.requestFocus();
            return false;
        }
        int colCount = cell.getEndColumn() - col + 1;
        boolean allMergeable = true;
        for (int offset = 0; offset < colCount; ++offset) {
            if (!this.isMergeableCell(sheet, row, col + offset)) {
                allMergeable = false;
                break;
            }
        }

        if (!allMergeable && MessageBox.show(this, "q50993") == 1) {
            return false;
        }

        return true;
    }

    private boolean isMergeableCell(SheetModel sheet, int row, int col) {
        // A cell counts only when its type code is 3 and its value is a string, a number or one of
        // the two formula classes; a missing cell fails.
        int cellType = sheet.getCellType(row, col);
        if (cellType != 3) {
            return false;
        }
        CellData cellData = sheet.getCell(row, col);
        if (cellData == null) {
            return false;
        }
        Object value = cellData.getValue();
        return value instanceof String || value instanceof Number || value instanceof Formula ||
                value instanceof FormulaCell;
    }

    // Limits the data source to 1000 records; returns true when the range was cut back
    private boolean clampRange(CellAddress cell) {
        // Returns true also when the sheet cannot be resolved, which blocks execution in
        // actionPerformed without showing a message.
        SheetModel sheet = MergeController.getSheet(this.app, cell);
        int startRow = cell.getStartRow();
        int endRow = cell.getEndRow();
        int emptyRowCount = 0;
        boolean maxRecordsHit = false;
        if (sheet == null) {
            return true;
        }
        // On a filtered sheet only visible rows below the start row are counted toward the limit;
        // hidden rows are skipped.
        boolean bycolumns = ValueUtil.isFiltered(sheet.getWorkbook(), sheet);
        if (bycolumns) {
            for (int row = startRow + 1; row <= endRow; ++row) {
                if (!sheet.isRowHidden(row)) {
                    ++emptyRowCount;
                    // The message appears only for a visible row found after the limit was already
                    // reached.
                    if (maxRecordsHit) {
                        MessageBox.show(this, "c10317");
                        return true;
                    }
                }

                // The end row is fixed at the row holding the 1000th counted row, and the field is
                // rewritten from the shortened address. Example: with start row 10 and the 1000th
                // visible row at 1205, the end row becomes 1205; a visible row at 1206 then
                // returns true, while no later visible row returns false with the address already
                // changed.
                if (emptyRowCount == 1000 && !maxRecordsHit) {
                    maxRecordsHit = true;
                    cell.setEndRow(row);
                    String rangeText = this.app.getAddressFormatter().formatAddress(this.app, cell, 0, 0);
                    this.rangeInput.setText(rangeText);
                }
            }
        } else if (endRow - startRow > 1000) {
            // Without a filter the limit is positional: the start row plus 1000 rows. Example:
            // start 0 and end 1500 give a span of 1500, so the end row becomes 1000 and rows 1 to
            // 1000 remain.
            MessageBox.show(this, "c10317");
            cell.setEndRow(startRow + 1000);
            CellRef cellRef = CellRefParser.fromSheetCell(this.app, cell);
            String rangeText = this.app.getAddressFormatter().formatReference(cellRef, sheet, 0, 0);
            this.rangeInput.setText(rangeText);
            return true;
        }

        return false;
    }

    @Override
    protected void extraAction() {
        // Detaches the OK listener and drops the references this dialog holds; the app context is
        // kept.
        this.ok.removeActionListener(this);
        this.address = null;
        this.host = null;
        this.rangeInput = null;
        this.iconLabel = null;
        this.hintArea = null;
    }

    @Override
    protected String getPrefix(Object context) {
        // Returns the same escaped string that the constructor uses as the window title.
        return "\u90ae\u4ef6\u5408\u5e76";
    }
}
