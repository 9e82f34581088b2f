/*
 * Lets the user choose how revision tracking and highlighting behave for the active document, and
 * stores those choices as document attributes under group 600010, slot 1. The constructor sets
 * mode 0 and calls initDialog. initDialog uses buildControls to lay out the controls, load the
 * authors and restore saved choices, then sets the enabled states, adds OK and Cancel, and shows
 * the dialog. On OK, actionPerformed checks the position range, and applyChanges writes the
 * attributes, switches tracking off or on, lists revisions or applies highlighting, then hands the
 * settings to HighlightUtil. In mode 1, OK instead writes a tracking byte into revisionInfo and
 * passes it to dataSource; extraAction detaches the listeners and drops references.
 */
package app.revision;

import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.RangeFormatter;
import app.ss.util.ValueUtil;
import app.revision.track.highlight.HighlightUtil;
import app.model.sheet.Document2;
import app.ss.model.RowModel;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.model.AppCommands;
import app.ss.view.GridView;
import app.model.binding.DataSource;
import app.config.revision.options.Options;

import emo.doors.address.CellAddress;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * 高亮显示修订信息对话框
 */
public class RevisionHighlightDialog extends EDialog implements ActionListener, FocusListener, KeyListener {

    // 主框架引用
    private AppContext application;

    // 对话框固定高度
    private final int dialogHeight = 216;
    
    // 对话框实际宽度
    private int dialogWidth;

    // 上次对话框位置
    private static int savedPosition;

    // 数据源（模式 1 下使用）
    private DataSource dataSource;
    
    // 修订信息（模式 1 下使用）
    private List revisionInfo;

    // 各控件
    private ECheckBox trackCheckBox;
    /**
     * The time, author and position checkboxes each pair with the combo or range field on the same
     * row, and all of them are enabled only while tracking is ticked in mode 0.
     */
    private ECheckBox timeCheckBox;
    private ECheckBox authorCheckBox;
    private ECheckBox positionCheckBox;
    private EComboBox timeCombo;
    private EComboBox authorCombo;
    private ERange positionRange;
    private ECheckBox listCheckBox;
    private ECheckBox highlightCheckBox;

    // 操作模式
    private int mode;

    // 当前文档模型
    private DocumentModel document;

    // 标识位置范围是否需要重置焦点
    private boolean needsFocus;

    // 已选中的位置范围
    private CellRange[] selectedRanges;
    
    // 选中范围所在工作表
    private int sheetIndex = -1;

    // 初始“编辑时跟踪修订信息”设置
    private boolean initialTrack;

    // 上次所选作者
    private int lastAuthorIndex;

    /**
     * 构造函数
     */
    public RevisionHighlightDialog(AppContext application, Frame frame, boolean modal) {
        super(frame, modal);
        setTitle("\u9ad8\u4eae\u663e\u793a\u4fee\u8ba2");
        this.application = application;
        // The mode must be set before initDialog, because buildControls, updateEnabledState and
        // actionPerformed all branch on it.
        this.mode = 0;
        initDialog();
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        buildControls();
        // Read after buildControls has restored the saved track setting, so it holds the tracking
        // state at the moment the dialog opened; applyChanges compares against it to tell
        // switching on from switching off, and it also gates the list checkbox.
        initialTrack = trackCheckBox.isSelected();
        
        // 模式 1 下，根据修订信息设置是否编辑时跟踪修订信息
        if (mode == 1 && revisionInfo != null) {
            // Index 1 of revisionInfo holds a flag byte: bit 0x10 enables the track checkbox and
            // bit 0x01 ticks it. On OK in mode 1 the whole slot is replaced by 1 or 0.
            byte flags = ((Byte) revisionInfo.get(1)).byteValue();
            trackCheckBox.setEnabled((flags & 0x10) == 0x10);
            trackCheckBox.setSelected((flags & 0x01) == 0x01);
        }
        // Runs only after the track checkbox has its final state, because every dependent control
        // is enabled from it.
        updateEnabledState();
        
        // 构建确定和取消按钮
        ok = new EButton("\u786e\u5b9a", panel,
            dialogWidth - 74 - 74 - 8, 194, this);
        // Buttons are right-aligned: with dialogWidth 300, OK starts at 300-74-74-8 = 144 and
        // Cancel at 300-74 = 226, both at y 194.
        cancel = new EButton("\u53d6\u6d88", panel,
            dialogWidth - 74, 194, this);
        
        // 显示在上次位置
        savedPosition = init(savedPosition, dialogWidth, 216);
        // Listeners are attached only after every control exists and its restored state is set, so
        // restoring values does not reach this dialog's handlers.
        addListeners();
        show();
    }

    /**
     * 构建并布局所有控件
     */
    private void buildControls() {
        // 取标签最大宽度
        FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
        // Width of the widest of the three row labels, so that the combo column starts just past
        // the longest label.
        var maxWidth = Math.max(Math.max(
            fontMetrics.stringWidth("\u65f6\u95f4(N):"),
            fontMetrics.stringWidth("\u4f5c\u8005(O):")),
            fontMetrics.stringWidth("\u4f4d\u7f6e(R):"));
        
        // 计算对话框宽度
        var dialogSize = 16 + maxWidth + 24 + 215;
        // For example, with maxWidth 50 the dialog is 16 + 50 + 24 + 215 = 305 wide, and controlX
        // is 305 - 215 = 90.
        this.dialogWidth = dialogSize;
        // The combo column starts 215 px from the right edge, which equals the combo width, so the
        // controls end flush with the dialog width.
        var controlX = this.dialogWidth - 215;

        // 构建“编辑时跟踪修订信息”复选框
        trackCheckBox = new ECheckBox("\u7f16\u8f91\u65f6\u8ddf\u8e2a\u4fee\u8ba2\u4fe1\u606f(T)", false, 'T', this);
        int y = 0;
        trackCheckBox.added(panel, 0, y);

        // 构建标题
        ETitle title = new ETitle("\u9ad8\u4eae\u663e\u793a\u4fee\u8ba2\u4fe1\u606f", this.dialogWidth - 8);
        // The title sits 29 px (20 + 3 + 6) below the track checkbox.
        y += 20 + 3 + 6;
        title.added(panel, 8, y);

        // 构建“时间（N）”复选框
        timeCheckBox = new ECheckBox("\u65f6\u95f4(N):", true, 'N', this);
        y = 52;
        timeCheckBox.added(panel, 8, y);
        
        // 构建“作者（O）”复选框
        authorCheckBox = new ECheckBox("\u4f5c\u8005(O):", false, 'O', this);
        // Rows below the first are 26 px apart: each is placed at the previous checkbox's y plus
        // 20 + 6, so the rows run 52, 78, 104.
        y = timeCheckBox.getY() + 20 + 6;
        authorCheckBox.added(panel, 8, y);

        // 构建“位置（R）”复选框
        positionCheckBox = new ECheckBox("\u4f4d\u7f6e(R):", false, 'R', this);
        y = authorCheckBox.getY() + 20 + 6;
        positionCheckBox.added(panel, 8, y);
        
        // The combos and the range field reuse the checkbox rows' y values, so each sits beside
        // its label.
        timeCombo = new EComboBox(Options.TIME_ITEMS, 215);
        timeCombo.added(panel, controlX, timeCheckBox.getY(), null, 0, this);
        authorCombo = new EComboBox(Options.AUTHOR_ITEMS, 215);
        authorCombo.added(panel, controlX, authorCheckBox.getY(), null, 0, this);
        positionRange = new ERange("", 215, 72);
        positionRange.added(panel, controlX, positionCheckBox.getY(), null, 0, this);
        positionRange.editor.setPrefix("\u4f4d\u7f6e(R):");
        
        // 构建分隔标题
        title = new ETitle("", this.dialogWidth - 8);
        // The separator goes 20 px under the range field; the list checkbox follows 36 px lower
        // and the highlight checkbox 26 px after that.
        y = positionRange.getY() + 20;
        title.added(panel, 8, y);
        
        // 构建“在新工作表上列举修订信息”复选框
        listCheckBox = new ECheckBox("\u5728\u65b0\u5de5\u4f5c\u8868\u4e0a\u5217\u4e3e\u4fee\u8ba2\u4fe1\u606f(L)", false, 'L', this);
        y += 20 + 10 + 6;
        listCheckBox.added(panel, 8, y);
        
        // 构建“在屏幕上高亮显示修订信息”复选框
        highlightCheckBox = new ECheckBox("\u5728\u5c4f\u5e55\u4e0a\u9ad8\u4eae\u663e\u793a\u4fee\u8ba2\u4fe1\u606f(S)", true, 's', this);
        y += 20 + 6;
        highlightCheckBox.added(panel, 8, y);
        
        // 加载所有作者到作者下拉列表
        int i = 1;
        // updateEnabledState and applyChanges use document without the null check made here.
        document = application.getActiveView().getDocumentModel();
        if (document != null) {
            // Authors are read from slot 2 starting at index 1 until the first null. They are
            // appended after Options.AUTHOR_ITEMS, so a stored author index counts across the
            // combined list.
            while (document.getAttribute(600010, 2, i) != null) {
                authorCombo.addItem(document.getAttribute(600010, 2, i));
                i++;
            }
        }

        // 模式 0 下，根据保存的设置设置各控件的值
        if (mode == 0) {
            // Restoration happens only when key 1 exists; otherwise the constructor defaults stay
            // (time and highlight ticked, the rest unticked). Values are compared by identity with
            // Boolean.TRUE and Boolean.FALSE, which are the instances saveHighlightOptions writes.
            if (document != null && document.getAttribute(600010, 1, 1) != null) {
                if (document.getAttribute(600010, 1, 1) == Boolean.TRUE) {
                    trackCheckBox.setSelected(true);
                }
                if (document.getAttribute(600010, 1, 2) == Boolean.FALSE) {
                    timeCheckBox.setSelected(false);
                }
                if (document.getAttribute(600010, 1, 6) == Boolean.FALSE) {
                    highlightCheckBox.setSelected(false);
                }
                if (document.getAttribute(600010, 1, 3) == Boolean.TRUE) {
                    authorCheckBox.setSelected(true);
                }
                if (document.getAttribute(600010, 1, 8) != null) {
                    var selectedIndex = ((Integer) document.getAttribute(600010, 1, 8)).intValue();
                    timeCombo.setSelectedIndex(selectedIndex);
                }
                if (document.getAttribute(600010, 1, 9) != null) {
                    var selectedIndex = ((Integer) document.getAttribute(600010, 1, 9)).intValue();
                    authorCombo.setSelectedIndex(selectedIndex);
                    // Keeping lastAuthorIndex equal to the restored index means actionPerformed
                    // auto-ticks the author checkbox only when the user picks a different author.
                    lastAuthorIndex = selectedIndex;
                }
                if (document.getAttribute(600010, 1, 4) == Boolean.TRUE) {
                    positionCheckBox.setSelected(true);
                }
                if (document.getAttribute(600010, 1, 5) == Boolean.TRUE) {
                    listCheckBox.setSelected(true);
                }
                // The presence of key 10 decides the position checkbox in both branches, so the
                // value restored from key 4 just above is always replaced.
                if (document.getAttribute(600010, 1, 10) != null) {
                    positionCheckBox.setSelected(true);
                    CellRange[] ranges = new CellRange[((Integer) document.getAttribute(600010, 1, 11)).intValue()];
                    ranges = (CellRange[]) document.getAttribute(600010, 1, 10);
                    // Only the last stored range is shown, formatted from its start and end column
                    // and row.
                    int rowStart = ranges[ranges.length - 1].getStartRow();
                    int colStart = ranges[ranges.length - 1].getStartColumn();
                    int rowEnd = ranges[ranges.length - 1].getEndRow();
                    int colEnd = ranges[ranges.length - 1].getEndColumn();
                    positionRange.setText(ValueUtil.formatPosition(
                        colStart, rowStart, colEnd, rowEnd));
                } else {
                    positionCheckBox.setSelected(false);
                }
            }
        } else if (revisionInfo != null) {
            // 模式 1
            boolean flag = ((Boolean) revisionInfo.get(2)).booleanValue();
            trackCheckBox.setSelected(flag);
        }
        if (16 + fontMetrics.stringWidth("\u9009\u9879(P)...") < 74) {
            int buttonWidth = 74;
        }
    }

    /**
     * 添加监听器
     */
    private void addListeners() {
        ok.addActionListener(this);
        trackCheckBox.addActionListener(this);
        timeCheckBox.addActionListener(this);
        authorCheckBox.addActionListener(this);
        positionCheckBox.addActionListener(this);
        authorCombo.addActionListener(this);
        // The key and focus listeners on the range editor feed syncPositionCheck.
        positionRange.editor.addKeyListener(this);
        positionRange.editor.addFocusListener(this);
    }

    /**
     * 位置范围非空时选中“位置（R）”复选框
     */
    private void syncPositionCheck() {
        // The text is trimmed, so whitespace alone does not tick the checkbox; this method only
        // ever ticks, it never unticks.
        if (positionRange.getText().trim().length() >= 1) {
            positionCheckBox.setSelected(true);
        }
    }

    /**
     * 动作事件处理
     */
    public void actionPerformed(ActionEvent e) {
        var sourceObj = e.getSource();
        if (sourceObj == ok) {
            if (mode == 1) {
                // 模式 1，写回是否跟踪修订信息
                if (trackCheckBox.isSelected()) {
                    // Writes 1 or 0 into slot 1 of revisionInfo and passes the list to
                    // dataSource.write with arguments 40 and 0.
                    revisionInfo.set(1, new Byte((byte) 1));
                } else {
                    revisionInfo.set(1, new Byte((byte) 0));
                }
                dataSource.write(revisionInfo, 40, 0);
            } else {
                // 模式 0
                var ok1 = true;
                // When the result is not a CellAddress, ok1 stays true and selectedRanges keeps
                // its previous value (null at first). validateSelection then sends focus back to
                // the field if the text is non-empty.
                Object range = positionRange.getCellAddress();
                if (range instanceof CellAddress) {
                    var cellAddress = (CellAddress) range;
                    // A range that spans two sheets sets ok1 to false and is rejected below. Only
                    // rows and columns are copied into the CellRange; the sheet is dropped.
                    ok1 = cellAddress.getStartSheet() == cellAddress.getEndSheet();
                    selectedRanges = new CellRange[1];
                    selectedRanges[0] = new CellRange();
                    selectedRanges[0].setStartRow(cellAddress.getStartRow());
                    selectedRanges[0].setStartColumn(cellAddress.getStartColumn());
                    selectedRanges[0].setEndRow(cellAddress.getEndRow());
                    selectedRanges[0].setEndColumn(cellAddress.getEndColumn());
                }
                // Warns and keeps the dialog open when tracking and position are ticked but the
                // text is blank, or when the range spans sheets.
                if ((trackCheckBox.isSelected() && positionCheckBox.isSelected() && 
                    positionRange.getText().trim().length() < 1) || !ok1) {
                    MessageBox.showMessage(this, "w10071");
                    positionRange.grabFocus();
                    return;
                }
                AppCommands appCommands = application.getCommands();
                // Each path through applyChanges that finishes the work closes the dialog itself.
                applyChanges();
                if (mode == 0) {
                    appCommands.updateState();
                }
            }
        } else if (sourceObj == trackCheckBox) {
            // Toggling tracking recomputes which controls are enabled.
            updateEnabledState();
            trackCheckBox.requestFocus();
        } else if (sourceObj == timeCheckBox) {
            if (timeCheckBox.isSelected()) {
                timeCombo.requestFocus();
            }
        } else if (sourceObj == authorCheckBox) {
            if (authorCheckBox.isSelected()) {
                authorCombo.requestFocus();
            }
        } else if (sourceObj == authorCombo) {
            var currentIndex = authorCombo.getSelectedIndex();
            // Picking a different author ticks the author checkbox; lastAuthorIndex is updated on
            // every event so that re-selecting the same item does nothing.
            if (lastAuthorIndex != currentIndex && !authorCheckBox.isSelected()) {
                authorCheckBox.setSelected(true);
            }
            lastAuthorIndex = currentIndex;
        } else if (sourceObj == positionCheckBox) {
            if (positionCheckBox.isSelected()) {
                // 若选中位置复选框，则聚焦单元格引用输入框，并将其内容设置为选中区域
                positionRange.editor.requestFocus();
                // Ticking position fills the field with the active sheet's current selection,
                // formatted in the reference style from the options. The formatter receives a
                // clone of the selection vector together with initialTrack.
                SheetModel sheet = document.getWorkbook().getActiveSheet();
                var reference = document.getAppContext().getOptions().isReferenceStyle();
                positionRange.setText(RangeFormatter.toRangeStringWith(
                    (Vector) sheet.getSelection().clone(),
                    reference,
                    initialTrack));
            } else {
                // 若取消选择位置复选框，将位置范围文本框清空
                positionRange.setText("");
            }
        }
    }

    /**
     * 空实现
     */
    public void keyPressed(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}

    /**
     * 位置文本框内容变化后，若非空则选中位置复选框
     */
    public void keyReleased(KeyEvent e) {
        // Acts only while the position checkbox is unticked; once ticked, editing the text leaves
        // it alone.
        if (!positionCheckBox.isSelected()) {
            syncPositionCheck();
        }
    }

    /**
     * 位置文本框得到焦点后，若非空则选中位置复选框
     */
    public void focusGained(FocusEvent e) {
        if (!positionCheckBox.isSelected()) {
            syncPositionCheck();
        }
    }

    /**
     * 空实现
     */
    public void focusLost(FocusEvent e) {}

    /**
     * 启用/禁用控件
     */
    private void updateEnabledState() {
        // The workbook property at (0, 1, 15) is read as an int array; when its first element is
        // 1, the track checkbox is disabled.
        int colIndex = 0;
        int rowIndex = 1;
        int type = 15;
        
        int[] flags = (int[]) document.getWorkbook().getProperty(
            colIndex, rowIndex, type);
        if (flags != null && flags[0] == 1) {
            trackCheckBox.setEnabled(false);
        } else {
            trackCheckBox.setEnabled(true);
        }
        
        // 模式 0 下若选中了“编辑时跟踪修订信息”，则启用所有与修订信息相关选项
        var enabled = trackCheckBox.isSelected() & mode == 0;
        timeCheckBox.setEnabled(enabled);
        authorCheckBox.setEnabled(enabled);
        positionCheckBox.setEnabled(enabled);
        timeCombo.setEnabled(enabled);
        authorCombo.setEnabled(enabled);
        positionRange.setEnabled(enabled);
        // The list option additionally requires that tracking was already on when the dialog
        // opened; if the user ticks tracking in this session, initialTrack is false and the list
        // checkbox stays disabled.
        listCheckBox.setEnabled(initialTrack & enabled);
        highlightCheckBox.setEnabled(enabled);
        
        // 如果当前工作表是“日志”工作表，禁用“位置”相关选项
        if (mode == 0 && document.getWorkbook().getActiveSheet().getName().equals("\u65e5\u5fd7")) {
            positionCheckBox.setEnabled(false);
            positionRange.setEnabled(false);
        }
    }

    /**
     * 验证所选单元格或范围
     */
    private void validateSelection(Workbook workbook) {
        // Reset on every call. Blank text clears selectedRanges; non-empty text that never
        // produced a CellAddress sets needsFocus, and applyChanges then returns with the dialog
        // still open.
        needsFocus = false;
        if (positionRange.getText().trim().length() < 1) {
            selectedRanges = null;
        } else if (selectedRanges == null) {
            needsFocus = true;
            positionRange.grabFocus();
        }
    }

    /**
     * 清除已保存的修订信息相关数据
     */
    private void clearSavedState() {
        // Unticks the filter checkboxes and resets the stored ranges, range count and author
        // index. It runs before the two save methods, so they persist the unticked states.
        timeCheckBox.setSelected(false);
        authorCheckBox.setSelected(false);
        listCheckBox.setSelected(false);
        positionCheckBox.setSelected(false);
        document.setAttribute(600010, 1, 10, null);
        document.setAttribute(600010, 1, 11, IntKeys.boxInt(0));
        document.setAttribute(600010, 1, 9, IntKeys.boxInt(0));
    }

    /**
     * 保存位置相关选项
     */
    private void savePositionOptions() {
        // Keys 4 and 5 come from the position and list checkboxes. Key 12 stores the selected
        // author item itself rather than its index. Key 13 stores sheetIndex, which stays -1 until
        // a range has been applied.
        document.setAttribute(600010, 1, 4,
            positionCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        document.setAttribute(600010, 1, 5,
            listCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        document.setAttribute(600010, 1, 12,
            authorCombo.getSelectedItem());
        document.setAttribute(600010, 1, 13,
            IntKeys.boxInt(sheetIndex));
    }

    /**
     * 保存高亮显示相关选项
     */
    private void saveHighlightOptions() {
        // Keys 1, 2, 3 and 6 mirror the track, time, author and highlight checkboxes, and key 8
        // holds the time combo index. This is the same mapping buildControls reads back.
        document.setAttribute(600010, 1, 1,
            trackCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        document.setAttribute(600010, 1, 2,
            timeCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        document.setAttribute(600010, 1, 3,
            authorCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        document.setAttribute(600010, 1, 6,
            highlightCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        document.setAttribute(600010, 1, 8,
            IntKeys.boxInt(timeCombo.getSelectedIndex()));
        // In mode 1 the author index is written only when the author checkbox is ticked, so any
        // previous value survives; mode 0 writes 0 when it is unticked.
        if (mode == 1) {
            if (authorCheckBox.isSelected()) {
                document.setAttribute(600010, 1, 9,
                    IntKeys.boxInt(authorCombo.getSelectedIndex()));
            }
        } else {
            document.setAttribute(600010, 1, 9,
                IntKeys.boxInt(authorCheckBox.isSelected() ? authorCombo.getSelectedIndex() : 0));
        }
    }

    /**
     * 应用修订信息高亮显示选项变化
     */
    private void applyChanges() {
        Workbook workbook = document.getWorkbook();
        AppContext framework = document.getAppContext();
        Document2 wordProcessor = (Document2) framework.getDocumentComponent();
        // Switching tracking off asks for confirmation first. Only result 0 goes ahead; any other
        // result returns with nothing changed and the dialog left open.
        if (initialTrack && !trackCheckBox.isSelected()) {
            if (MessageBox.showMessage(this, "c50295") == 0) {
                // This sequence stops editing, closes the dialog, resets the undo history, and
                // saves the cleared options. It then removes revision marks and the log, selects
                // row 0 through command 27 if the log sheet is active, and reapplies highlighting
                // before refreshing.
                framework.getEditHandler().stopEditing();
                close();
                EmbedSSUtil.getActiveUndoManager(framework).reset();
                clearSavedState();
                saveHighlightOptions();
                savePositionOptions();
                workbook.clearRevisionMarks();
                workbook.clearRevisionLog();
                if (workbook.getActiveSheet().getName().equals("\u65e5\u5fd7")) {
                    ((RowModel) wordProcessor
                        .execute(27, null)).selectRow(0);
                }
                workbook.applyHighlight();
                document.refreshState();
                EmbedSSUtil.repaintAll(framework);
                HighlightUtil.applyOptions(
                    framework,
                    trackCheckBox.isSelected(),
                    timeCheckBox.isSelected() ? timeCombo.getSelectedIndex() : -1,
                    authorCheckBox.isSelected() ? authorCombo.getSelectedIndex() : -1,
                    positionRange.getText().trim(),
                    listCheckBox.isSelected(),
                    this.highlightCheckBox.isSelected());
                return;
            }
            return;
        }
        // The update-disabled flag is cleared for the rest of this method and restored near its
        // end.
        var disabled = framework.isUpdateDisabled();
        if (disabled) {
            framework.setUpdateDisabled(false);
        }
        // Switching tracking on stops editing, resets undo and clears the clipboard. It leaves
        // mode 4 by subtracting 4 and disables action 360. If the word processor does not own
        // focus, it also runs commands 53 and 43 and resets the grid view.
        if (!initialTrack && trackCheckBox.isSelected()) {
            framework.getEditHandler().stopEditing();
            EmbedSSUtil.getActiveUndoManager(framework).reset();
            framework.getClipboard().clear(framework);
            if (framework.getMode() == 4) {
                framework.getObjectController().setSelectObjectMode();
                framework.setMode(framework.getMode() - 4);
                framework.getActionManager().setEnabled(360, false);
            }
            if (wordProcessor != null && !((JComponent) wordProcessor).isFocusOwner()) {
                wordProcessor.execute(53, null);
                wordProcessor.execute(43, null);
                if (wordProcessor.execute(20, null) != null) {
                    ((GridView) wordProcessor.execute(20, null)).setCurrentIndex(-1);
                    ((GridView) wordProcessor
                        .execute(20, null)).getSelectionModel().deSelectAll(true);
                }
            }
        }
        // Must run before the ranges are stored, because it may null selectedRanges or request a
        // return to the field.
        validateSelection(workbook);
        if (needsFocus) {
            positionRange.grabFocus();
            return;
        }
        // Stores a copy of the ranges and their count when position is ticked, and records the
        // active sheet index that savePositionOptions then writes; otherwise the stored ranges are
        // cleared and the count set to 0.
        if (positionCheckBox.isSelected()) {
            sheetIndex = workbook.getActiveSheet().getIndex();
            CellRange[] ranges = selectedRanges.clone();
            document.setAttribute(600010, 1, 10, ranges);
            document.setAttribute(600010, 1, 11, IntKeys.boxInt(ranges.length));
        } else {
            document.setAttribute(600010, 1, 10, null);
            document.setAttribute(600010, 1, 11, IntKeys.boxInt(0));
        }
        saveHighlightOptions();
        savePositionOptions();
        // Listing runs only when the list option is ticked and tracking was on at open. If book
        // info value (20, 1) is null, the list flag is reset to FALSE, sheet 1 is selected when a
        // log sheet exists, and the dialog closes with message w10283, skipping everything after.
        if (listCheckBox.isSelected() && initialTrack) {
            if (workbook.getBookInfo(0).getValue(20, 1) == null) {
                document.setAttribute(600010, 1, 5, Boolean.FALSE);
                if (workbook.hasLogSheet()) {
                    ((RowModel) wordProcessor
                        .execute(27, null))
                            .selectRows(new int[] {
                            workbook.getSheet(1).getIndex()
                        });
                    wordProcessor.execute(40, IntKeys.boxInt(
                        workbook.getSheet(1).getIndex()));
                    ((JComponent) wordProcessor).repaint();
                }
                close();
                MessageBox.showMessage(
                    framework.getMainFrame(),
                    "w10283");
                return;
            }
            workbook.listRevisions();
        } else {
            // Without listing, leaves the log sheet for sheet 0 before highlighting is applied.
            if (workbook.getActiveSheet().getName().equals("\u65e5\u5fd7")) {
                ((RowModel) wordProcessor
                    .execute(27, null)).selectRows(new int[] {
                    workbook.getSheet(0).getIndex()
                });
                wordProcessor.execute(40, IntKeys.boxInt(
                    workbook.getSheet(0).getIndex()));
            }
            workbook.applyHighlight();
        }
        // On a revision sheet, the grid view's current index is reset to -1 when revisions exist.
        if (wordProcessor != null && workbook.hasRevisions()) {
            if (workbook.getActiveSheet().isRevisionSheet()) {
                var goToDialog = (GridView) wordProcessor
                    .execute(20, null);
                if (goToDialog != null) {
                    goToDialog.setCurrentIndex(-1);
                }
            }
        }
        // Finishes the revision update, refreshes the views, sets flag 16777216 on the active
        // sheet, fires a change and resets the status text.
        workbook.finishRevisionUpdate();
        framework.refreshViews();
        workbook.getActiveSheet().addFlags(16777216L);
        workbook.fireChanged();
        framework.getCommands().setStatusText("\u5c31\u7eea");
        if (disabled) {
            framework.setUpdateDisabled(true);

        }
        // Unticked time or author filters are passed as -1. For example, time unticked and author
        // ticked at index 2 gives (-1, 2).
        HighlightUtil.applyOptions(document.getAppContext(),
                trackCheckBox.isSelected(),
                timeCheckBox.isSelected() ? timeCombo.getSelectedIndex() : -1,
                authorCheckBox.isSelected() ? authorCombo.getSelectedIndex() : -1,
                positionRange.getText().trim(),
                listCheckBox.isSelected(),
                this.highlightCheckBox.isSelected());
        close();
    }

    /**
     * 额外清除操作
     */
    @Override
    protected void extraAction() {

        // Removes exactly the listeners that addListeners attached.
        ok.removeActionListener(this);
        trackCheckBox.removeActionListener(this);
        timeCheckBox.removeActionListener(this);
        authorCheckBox.removeActionListener(this);
        positionCheckBox.removeActionListener(this);
        authorCombo.removeActionListener(this);
        positionRange.editor.removeKeyListener(this);
        positionRange.editor.removeFocusListener(this);

        // 释放引用
        positionCheckBox = null;
        // References are dropped so that the closed dialog does not keep the document or its
        // controls reachable.
        authorCheckBox = null;
        timeCheckBox = null;
        authorCombo = null;
        timeCombo = null;
        positionRange = null;
        document = null;
        // Clears each stored range entry, from the last to the first, before dropping the array.
        if (selectedRanges != null) {
            var index = selectedRanges.length;
            while (index > 0) {
                selectedRanges[index - 1] = null;
                index--;
            }
            selectedRanges = null;
        }
        // The application reference is released last, after every other reference has been
        // dropped.
        application = null;
    }
}
