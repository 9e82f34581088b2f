/*
 * Shows a modal list of the workbook's names and puts the chosen name into the sheet. The
 * constructor loads the names from the active view's workbook, and it builds and shows the dialog
 * only when at least one name exists. actionPerformed then takes one of two paths. The OK path
 * inserts the selected name into the open editing session (through the callback, a TextView or a
 * text component) or into the empty active cell as a formula. Any other action source, such as the
 * paste-list button, writes every name and its text down two columns of the single selected range
 * as one undoable step. prepareRange handles the layout, filter, link and validation-hint work on
 * the target cells before either kind of cell write, and returns an undo record.
 */
package app.cellnames;

import app.doc.text.view.TextView;
import app.doc.model.FormulaFactory;
import app.common.data.ReferenceParser;
import app.text.model.TextRun;
import app.sheet.text.edit.TextCursor;
import app.formula.ui.CellTextField;
import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.datasource.CellFilters;
import app.sheet.edit.VerticalSliceAction;
import app.sheet.edit.RevisionTracker;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.sheet.layout.CellUtil;
import app.sheet.validation.CellValidator;
import app.overlay.PrintRangeManager;
import app.hyperlink.LinkUtil;
import app.commands.RefreshHelper;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.PasteCallback;
import app.model.media.data.MediaObjectData;
import app.editor.model.text.DocumentModel;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.DoorLayoutUtil;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 粘贴名称对话框：将工作簿中定义的名称插入当前单元格或正在编辑的公式，
 * 或以清单形式写入所选区域。
 */
public class PasteNameDialog extends EDialog implements ActionListener, ListSelectionListener {

    /** init 返回的对话框状态，在各次打开之间保留 */
    private static int lastResult;

    /** 名称列表的数据模型 */
    private ListModel nameModel;

    /** 列表选择控件 */
    private EList nameList;

    /** 粘贴清单按钮，仅在非编辑状态下创建 */
    private EButton clearButton;

    /** 选中名称的回调，由调用方提供，可为 null */
    private PasteCallback pasteCallback;

    /** 当前表格视图 */
    private SheetView sheet;

    /** 可粘贴的名称列表 */
    protected Vector pasteNames;

    /**
     * 构造对话框；有可用名称时创建控件并以模态方式显示。
     *
     * @param context 平台上下文
     * @param parent 父窗口
     * @param callback 粘贴结果回调，可为 null
     */
    public PasteNameDialog(final AppContext context, final Frame parent, final PasteCallback callback) {
        // true makes the dialog modal, so show() below returns only after the dialog has been
        // closed.
        super(parent, true);

        pasteNames = new Vector();
        nameModel = new NameListModel(this);

        setTitle("\u7c98\u8d34\u540d\u79f0");
        pasteCallback = callback;
        // loadNames also sets sheet, which buildControls and actionPerformed read, so it must run
        // before buildControls.
        loadNames(context);

        // With a null or empty name list no controls are built and nothing is shown, so the
        // constructor returns with an invisible, empty dialog and no message.
        if (pasteNames != null && pasteNames.size() != 0) {
            buildControls();
            show();
            return;
        }
    }

    /**
     * 从工作簿加载可粘贴的名称列表。
     */
    private void loadNames(final AppContext context) {
        // Precondition: the context must have an active view, because sheet is dereferenced on the
        // next line.
        sheet = context.getActiveView();
        final Workbook workbook = sheet.getWorkbook();
        pasteNames = PrintRangeManager.collectNames(workbook);
    }

    /**
     * 创建对话框控件：标签、名称列表、粘贴清单/确定/取消按钮。
     */
    private void buildControls() {

        nameList = new EList(nameModel, 254, 112, true);
        nameList.added(panel, 0, 0, new ELabel("\u7c98\u8d34\u540d\u79f0(N):", 'N'), -1, (ActionListener)this);
        nameList.addListSelectionListener((ListSelectionListener)this);

        // Outside editing only; while a cell is being edited clearButton stays null, which only
        // makes the focus comparison in processKeyEvent fail.
        if (sheet != null && !sheet.isEditing()) {
            clearButton = new EButton("\u7c98\u8d34\u6e05\u5355(L)", 'L', panel, 0, 138, 85, (ActionListener)this);
            clearButton.addActionListener((ActionListener)this);
        }

        this.ok = new EButton("\u786e\u5b9a", panel, 99, 138, (ActionListener)this);
        this.ok.addActionListener((ActionListener)this);
        this.ok.setEnabled(true);

        this.cancel = new EButton("\u53d6\u6d88", panel, 180, 138, (ActionListener)this);

        // the list opens with its first name selected (OK and the paste read the selected one)
        nameList.setSelectedIndex(0);

        // init gets the state kept from the previous dialog and the 254 x 160 size, and its return
        // goes back into the static lastResult, so the next instance starts from it.
        PasteNameDialog.lastResult = this.init(PasteNameDialog.lastResult, 254, 160);
    }

    /**
     * 处理确定/粘贴清单按钮点击。
     *   - 确定：将选中名称写入单元格或文本编辑会话
     *   - 粘贴清单：从所选单元格起，在两列中写入全部名称及其引用
     */
    public void actionPerformed(final ActionEvent e) {
        // With no workbook the handler returns at once and leaves the dialog open.
        final Workbook workbook = sheet.getWorkbook();
        if (workbook == null) {
            return;
        }

        // The active row and column are read before the branch, but only the OK path uses them.
        final SheetModel model = workbook.getActiveSheet();
        final int row = model.getActiveRow();
        final int col = model.getActiveColumn();

        // Any source other than ok takes the paste-list path.
        if (e.getSource() != this.ok) {
            // 粘贴清单：只允许单个选中区域
            final Vector ranges = model.getSelectedRanges();

            // More than one selected range, or none, shows message w10011 and returns with the
            // dialog still open.
            if (ranges != null && ranges.size() == 1) {
                // Auto update stays off for the batch of writes, and finally restores it even when
                // the code returns early from inside the try.
                final boolean ro = workbook.isAutoUpdate();
                workbook.setAutoUpdate(false);
                try {
                    final CellRange range = (CellRange)ranges.elementAt(0);
                    // basisRow moves down one row per name, while basisCol stays fixed: names go
                    // into basisCol and the text beside each name into basisCol + 1.
                    int basisRow = range.getStartRow();
                    final int basisCol = range.getStartColumn();
                    final PrintRangeManager prm = PrintRangeManager.forContext(workbook);

                    final Vector[] infos;
                    if (prm != null) {
                        // infos[0] and infos[1] are read at the same index below, so entry it of
                        // one is paired with entry it of the other.
                        infos = DefineNameDialog.sortEntries("", prm.collectNameInfo(false));
                    }
                    else {
                        infos = null;
                    }
                    // n is the number of rows to fill; with no manager or no names nothing is
                    // written, but the sheet is still refreshed below.
                    final int n = (infos == null) ? 0 : infos[0].size();

                    if (n != 0) {
                        final ChangeList ch = new ChangeList();
                        final Vector rangeList = new Vector();
                        // The target block is n rows by 2 columns; e.g. three names starting at
                        // row 4, column 2 cover rows 4 to 6 and columns 2 to 3.
                        rangeList.add(new CellRange(basisRow, basisCol, basisRow + n - 1, basisCol + 1));
                        // If the block cannot be merged, the handler returns here; finally still
                        // restores auto update and the dialog stays open.
                        if (!DoorLayoutUtil.canMergeSheetDoors(workbook, rangeList)) {
                            return;
                        }

                        // The preparation record goes into the same change list as the writes, so
                        // a single undo covers both.
                        ch.add(this.prepareRange(workbook, model, basisRow, basisCol, n, 2));

                        final ConversionCommand cc = new ConversionCommand(model, basisRow, basisCol, basisRow + n - 1, basisCol + 1, 1);
                        ch.add(cc);
                        // it runs from n - 1 down to 0 while basisRow moves down, so with n = 3
                        // entry 2 lands in the first row, entry 1 in the second and entry 0 in the
                        // third.
                        for (int it = n - 1, i = 0; i < n; ++i, --it) {
                            final Object a = infos[0].elementAt(it);
                            // 名称项可能是字符串数组，取其第一个元素
                            String val = null;
                            if (a instanceof String[]) {
                                val = ((String[])a)[0];
                            }
                            else {
                                val = a.toString();
                            }
                            final String valb = infos[1].elementAt(it).toString();
                            // On a protected sheet each pair of writes is also recorded. editCount
                            // is zeroed before so that VerticalSliceAction gets only this pair's
                            // count, and it is zeroed after so the count is not carried into later
                            // edits.
                            if (DoorLayoutUtil.isProtectedSheet(workbook)) {
                                RevisionTracker.editCount = 0;

                                RevisionTracker.applyEditToRange(model, basisRow, basisCol, 1, 1, val);
                                RevisionTracker.applyEditToRange(model, basisRow, basisCol + 1, 1, 1, valb);
                                if (ch != null) {
                                    ch.add(new VerticalSliceAction(workbook, RevisionTracker.editCount));
                                }

                                RevisionTracker.editCount = 0;

                            }

                            // These writes happen on every sheet, protected or not, after any
                            // recording above.
                            model.setCellText(basisRow, basisCol, val, 1);
                            model.setCellText(basisRow, basisCol + 1, valb, 1);
                            ++basisRow;
                        }

                        // The list is ended before recordUndo registers it as one undo step.
                        ch.end();
                        EmbedSSUtil.recordUndo(ch, workbook, "\u540d\u79f0\u5217\u8868");

                        // Selecting the filled block leaves the written n x 2 area highlighted.
                        sheet.setSelectedRanges(rangeList);
                    }
                    RefreshHelper.refresh(sheet.getMainFrame());
                }
                finally {
                    workbook.setAutoUpdate(ro);
                }
            }
            else {
                MessageBox.showMessage("w10011");
                return;
            }
        }
        else if (sheet != null) {
            // 确定按钮：尝试将名称插入当前单元格或文本编辑会话
            TextView tv = null;
            if (sheet.isEditing()) {
                // A caller's callback takes precedence and receives only the bare name, without
                // any = or + prefix.
                if (pasteCallback != null) {
                    pasteCallback.paste(nameList.getSelectedValue().toString());
                }
                else {
                    final Component c = workbook.getTextEditor().getComponent();
                    if (c instanceof TextView) {
                        tv = (TextView)c;
                        // 从编辑会话获取当前光标位置
                        int start = (int)tv.getSelectionStartOffset();
                        int end = (int)tv.getSelectionEndOffset();
                        final TextCursor tc = workbook.getTextEditor().getCursor();
                        final long ds = tc.getStartOffset();

                        // 开头处插入等号；光标前为字母或数字时插入加号；否则不加前缀
                        String tp = "";
                        // e.g. with "=A1" and the caret after "1", start is 3 and the character
                        // before it is a digit, so "+" is used and the text becomes "=A1+"
                        // followed by the name.
                        if (start == 0) {
                            tp = "=";
                        }
                        else if (Character.isLetterOrDigit(tv.getTextRange(ds + start - 1L, 1L).charAt(0))) {
                            tp = "+";
                        }
                        else {
                            tp = "";
                        }

                        String val = String.valueOf(tp) + nameList.getSelectedValue().toString();
                        tv.beginEditGroup();
                        // The selection from start to end is replaced (at the caret when they are
                        // equal) between beginEditGroup and endEditGroup, so the change is grouped
                        // as a single edit.
                        tv.replaceRange(val, ds + start, ds + end, tv.getInputAttributes());
                        // The caret goes just past the inserted text; e.g. start 3 and "+Total" (6
                        // characters) put it at ds + 9.
                        tv.getTextCaret().setPosition(ds + start + val.length());
                        tv.endEditGroup("\u952e\u5165 \"");

                        sheet.refreshEditor();

                        // 同步编辑栏文本
                        val = tv.getText();
                        // 移除末尾的回车符
                        if (val.endsWith("\r")) {
                            val = val.substring(0, val.length() - 1);
                        }
                        // The formula bar is kept in step with the cell editor: it gets the same
                        // text, and when it has focus it also gets the same caret and selection.
                        final FormulaBar fb = sheet.getMainFrame().formulaBar;
                        if (fb != null) {
                            if (sheet.getEditState().isActive()) {
                                fb.activate();
                            }
                            final CellTextField tf = fb.textField;
                            tf.setText(val);
                            if (tf.isFocusOwner()) {
                                tf.getTextCaret().setPosition((int)tv.getTextCaret().getPosition());
                                tf.setSelectionRange((int)tv.getSelectionStartOffset(), (int)tv.getSelectionEndOffset());
                            }

                            sheet.refreshEditor();
                        }
                    }
                    else if (c instanceof javax.swing.text.JTextComponent) {
                        // the view's in-place editor: the name goes in at the caret as above ("="
                        // at the start, "+" after a letter or digit)
                        final javax.swing.text.JTextComponent field = (javax.swing.text.JTextComponent)c;
                        final int start = field.getSelectionStart();
                        // start == 0 is tested first, so charAt(start - 1) never reads index -1.
                        final String tp = start == 0 ? "=" : Character.isLetterOrDigit(field.getText().charAt(start - 1)) ? "+" : "";
                        field.replaceSelection(tp + nameList.getSelectedValue().toString());
                        field.requestFocusInWindow();
                    }
                    else {
                        // 当前单元格非空时提示并关闭
                        final Object obj = model.getCellValue(row, col);
                        if (obj != null && !ValueUtil.isEmptyValue(obj)) {
                            MessageBox.showMessageOn((Component)this, "e11010");
                            this.close();
                            return;
                        }
                    }
                }
            }
            else {
                // 非编辑会话，直接向当前活动单元格写入名称
                final Object obj = model.getCellValue(row, col);
                if (obj != null && !ValueUtil.isEmptyValue(obj)) {
                    MessageBox.showMessageOn((Component)this, "e11010");
                    this.close();
                    return;
                }
                final Vector rangeList = new Vector();
                rangeList.add(new CellRange(row, col, row, col));
                // If the single cell cannot be merged, the handler returns with the dialog still
                // open.
                if (!DoorLayoutUtil.canMergeSheetDoors(workbook, rangeList)) {
                    return;
                }

                // Any earlier edit is ended and the editor reset before the cell is prepared and a
                // new edit is started on it, so the name begins a fresh formula.
                sheet.endEditing();

                sheet.resetEditor();
                this.prepareRange(workbook, model, row, col, 1, 1);

                sheet.startEditing(row, col, null);
                // The formula bar gets "=" plus the name, e.g. a name Sales gives "=Sales".
                final String val2 = "=" + nameList.getSelectedValue().toString();
                sheet.getMainFrame().formulaBar.setEditText(val2);
                Component c = (Component)((sheet.getCellEditor() == null) ? null : sheet.getCellEditor().getEditorComponent());
                if (c instanceof TextView) {
                    tv = (TextView)c;
                }
                if (tv == null) {
                    // the view's own cell editor took the text from the formula bar (setEditText)
                    this.close();
                    return;
                }
                long ds = sheet.getCellEditor().getStartOffset();
                final MediaObjectData curr = sheet.getCellEditor().getMediaObject();

                // pos_y and pos_x start as the editing cell's row and column. They are then
                // replaced by offsets, taken over the whole door when the cell lies in one and
                // over the single row and column otherwise.
                int pos_y = sheet.getEditingRow();
                int pos_x = sheet.getEditingColumn();

                CellRange range = CellUtil.findDoorAt(sheet.getWorkbook().getActiveSheet(), pos_y, pos_x);

                if (range != null) {
                    pos_y = sheet.getRowRangeOffset(range.getStartRow(), range.getEndRow());
                    pos_x = sheet.getColumnRangeOffset(range.getStartColumn(), range.getEndColumn());
                }
                else {
                    pos_y = sheet.getEditingRowOffset();
                    pos_x = sheet.getColumnOffset(pos_x);
                }

                final DocumentModel doc = tv.getDocumentModel();
                final ReferenceParser parser = (ReferenceParser)sheet.getCellEditor().getHost().getInputAttributes();
                // tm ends in "\r". The caret is later set to ds + tm.length() - 1, just before
                // that "\r"; e.g. "=Sales\r" has length 7, so the caret goes to ds + 6.
                String tm = "=" + nameList.getSelectedValue().toString() + "\r";

                // The run is placed in the editor's media object at the computed offsets, using
                // attributes derived from the host parser's attributes for this document.
                curr.insertRun(new TextRun(FormulaFactory.forDocument(doc).derive(parser.getAttributes(doc), 268435470), tm, doc), pos_x, pos_y, 0.0);

                sheet.refreshEditor();

                tv.repaint();
                tv.getTextCaret().setPosition(ds + tm.length() - 1L);
                sheet.getMainFrame().formulaBar.textField.getTextCaret().setPosition((int)tv.getTextCaret().getPosition());
                sheet.getMainFrame().formulaBar.textField.setSelectionRange((int)tv.getSelectionStartOffset(), (int)tv.getSelectionEndOffset());

            }

            // This is reached only from the OK path, once no early return has been taken.
            sheet.requestFocusInWindow();

        }
        // Reached after both paths finish; the early returns above either keep the dialog open or
        // close it themselves.
        this.close();
        sheet.repaint();
    }

    /**
     * 清理目标区域，返回对应的撤销记录。
     */
    private Change prepareRange(final Workbook workbook, final SheetModel model, final int i, final int j, final int k, final int l) {
        // i and j are the top-left row and column, and k and l are the row and column counts; e.g.
        // (4, 2, 3, 2) covers rows 4 to 6 and columns 2 to 3.
        final ChangeList ch = new ChangeList();

        DoorLayoutUtil.refreshCellRange(workbook, model, i, j, i + k - 1, j + l - 1);

        // filterOutRange takes column, row, column count and row count in that order, the reverse
        // of this method's parameters.
        ch.add(CellFilters.filterOutRange(workbook, model, j, i, l, k));

        // 更新超链接对应项
        LinkUtil.refreshLinksInRange(i, j, k, l, model);
        LinkUtil.refreshAndRestoreLinks(workbook, model, i, j, k, l, false);

        // The hint is updated on the workbook's current active view, which is looked up again here
        // rather than read from the dialog's sheet field.
        final SheetView sv = workbook.getMainControl().getAppContext().getActiveView();
        CellValidator.updateHint(sv);

        // Only the filter change is recorded; the layout and link refreshes add nothing to the
        // returned list.
        ch.end();
        return ch;
    }

    /**
     * 列表选择变化时启用确定按钮。
     */
    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Any change of selection enables OK again; nothing in this class disables it.
        this.ok.setEnabled(true);
    }

    /**
     * 处理键盘事件。
     * 名称列表恰好只有一项时，方向键用于把焦点移到列表或选中该项，
     * 而不交给默认处理。
     */
    @Override
    public void processKeyEvent(final KeyEvent evn) {
        final ListModel m = this.nameList.getModel();
        if (m.getSize() != 1) {
            super.processKeyEvent(evn);
        }
        else {
            final int key = evn.getKeyCode();
            if (key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN && key != KeyEvent.VK_LEFT && key != KeyEvent.VK_RIGHT) {
                super.processKeyEvent(evn);
            }
            else {
                // With focus on the paste-list button, an arrow key moves focus to the list; on
                // the list it reselects the only entry; from any other focus owner the arrow does
                // nothing.
                final Component c = this.getFocusOwner();
                if (c == this.clearButton) {
                    this.nameList.requestFocus();
                }
                else if (c == this.nameList) {
                    this.nameList.setSelectedIndex(0);
                }

                // The key is consumed in every case of this branch, so no default arrow handling
                // runs.
                evn.consume();
                return;
            }
        }
    }
}
