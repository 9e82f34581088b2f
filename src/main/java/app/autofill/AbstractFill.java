package app.autofill;

import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionCountEdit;
import app.sheet.edit.RevisionTracker;
import app.sheet.recalc.RecalcEngine;
import app.sheet.formula.CellStyleEntry;
import app.input.SheetView;
import app.sheet.validation.CellValidator;
import app.cell.comment.DocFlags;
import app.persist.ShareMessages;
import app.ui.pagenav.OutlineHelper;
import app.print.action.FillResultHandler;
import app.clip.paste.PasteHandler;
import app.sheet.pivot.layout.SheetHitUtil;
import app.hyperlink.SheetRangeOps;
import app.hyperlink.LinkUtil;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.ValueUtil;
import app.command.BorderCommand;
import app.style.CellStyle;
import app.view.SheetCanvas;
import emo.doors.CellData;
import app.model.Duplicable;
import app.model.sheet.SheetModel;
import app.model.sheet.CellAttributes;
import app.model.sheet.Workbook;

import emo.doors.CellAttribute;
import emo.doors.CellRange;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.undo.ChangeList;
import emo.doors.undo.Change;
import emo.sheet.SheetTable;
import emo.sheet.Cell;
import emo.ss1.command.ConversionCommand;
import emo.ss1.undo.SheetRefreshEdit;
import emo.sheet.layout.DoorLayoutUtil;
import emo.sheet.layout.RowHeightKit;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.Vector;

public abstract class AbstractFill {
    /**
     * Cell total above which exceedsCellLimit asks the user before going on; any answer but 0
     * stops the fill.
     */
    protected static final int	MAX_CELL_COUNT = 1048575;
    /**
     * Op codes for applyOperation and checkOperation; their bodies test the literals 0, 2, 4 and
     * 127, which equal OP_CLEAR_ALL, OP_CHECK_RANGE, OP_CHECK_ROWS and OP_APPLY_ALL.
     */
    protected static final int	OP_CLEAR_ALL = 0;
    protected static final int	OP_CHECK_SHEET = 1;
    protected static final int	OP_CHECK_RANGE = 2;
    /**
     * runFill compares the two low type bits of a sequence fill with this value; flag 3 needs no
     * numeric parameters.
     */
    protected static final int	OP_RESERVED = 3;
    protected static final int	OP_CHECK_ROWS = 4;
    protected static final int	OP_APPLY_ALL = 0x7f;
    
    /**
     * First index for the sheet and range loops, and the row or column number at which findDoorAt
     * also consults the column or row format.
     */
    protected static final int	INDEX_START = 0;
    protected static final int	MAX_COLUMN_INDEX = 16383;
    
    /**
     * Value fillFlags is reset to after each fill and when there is no merge area, so no check
     * bits carry into the next command.
     */
    protected final static int	FILL_NONE = 0;
    
    /**
     * Indexed in the same order as mergeArea.ranges. A null entry means that sheet is not
     * filled, and inner entries are {startColumn, startRow, endColumn, endRow}.
     */
    protected int[][][]			resultRanges;				// _ 各工作表的实际填充范围
    
    /**
     * Cleared before each sheet in fillBlocks and ORed with conflictFound there; when true,
     * computeRanges builds one rectangle per lane entry instead of one trimmed block.
     */
    protected boolean			rangeChanged;
    
    /**
     * Source block origin recorded by findObjects; pasteObjects gives each paste position relative
     * to these two values.
     */
    protected int				originX;					// _ 浮动对象复制与粘贴的起始位置
    protected int				originY;
    
    /**
     * Number of entries given to the last applyRanges call.
     */
    protected int				rangeCount;
    
    protected boolean			vertical;					// _ 垂直填充
    /**
     * When set, the source cells sit at the end of the fill axis: computeRange trims from the end,
     * and the span checks look at the last cell of each run.
     */
    protected boolean			reversed;					// _ 逆向填充
    
    /**
     * Set in fill from DoorLayoutUtil.isProtectedSheet when an undo list is built; when true,
     * setCellValue, setCellRaw and storeCell call recordEdit and fill adds a RevisionCountEdit.
     */
    protected boolean			trackRevisions;
    
    /**
     * Written by updateDoorCheck from the document manager's isLocked result.
     */
    protected static boolean	doorCheckPassed;
    
    protected int				sheetIndex;				// _ 当前填充工作表序号
    protected String			sheetKey;					// _ 工作簿键值
    protected Workbook			workbook;					// _ 工作簿
    protected MergeArea			mergeArea;
    protected SheetModel		sheet;						// _ 当前工作表
    protected CellData			cell;						// _ 当前操作单元格
    /**
     * Value read by loadCell or loadCellAt, or of the first non-null cell read by loadCells; null
     * when the cell is empty.
     */
    protected Object			cellValue;
    
    /**
     * -1 means no type. loadCell and loadCellAt set it, and setCellRaw, when it is not -1, builds
     * a pooled cell of this type.
     */
    protected int	 			cellType = -1;
    /**
     * Written by findDoorAt for the range it finds; checkDoorBlock and hasBlockedColumns read it
     * right after their findDoorAt call, so no other findDoorAt call may come between.
     */
    protected static boolean	atOrigin;					// _ 坐标是否为所在区域的左上角
    /**
     * Position bits of the cell inside the range found by findDoorAt: 1 not in its first column, 2
     * not in its first row, 4 not in its last column, 8 not in its last row.
     */
    protected static int		doorFlags;
    /**
     * Width and height of the last span wider or taller than one cell seen by computeSpan;
     * fillExtent merges blocks of this size.
     */
    protected static int		spanWidth;
    protected static int		spanHeight;
    /**
     * Set by computeSpan; true after a span larger than 1x1.
     */
    protected static boolean	hasSpan;
    /**
     * Whether the current sheet's target overlaps a range from getMergedRanges. The first pass
     * stores it per sheet in rangeFlags and the write pass restores it, since each sheet
     * overwrites this static field.
     */
    protected static boolean	conflictFound;
    
    /**
     * Undo list of the running fill, shared with pasteObjects, fillExtent and fillBlocks, which
     * add their own edits; fill sets it to null once the passes finish.
     */
    protected static ChangeList	changeList;
    
    /**
     * Set by runFill around its dispatch; while true, fill builds no ChangeList and sends no share
     * message.
     */
    protected static boolean	suppressUndo;
    /**
     * Set when fill starts its passes and cleared by fillBlocks and at the end of fill.
     */
    protected static boolean	inProgress;
    /**
     * Check and option bits: 0x1 and 0x4 let applyOperation ask about merged-range and Duplicable
     * overlaps instead of checkSheetRanges refusing them, 0x8 copies floating objects, 0x10 runs
     * the op 4 check and skips the object prompt in checkDoorsInRanges, and the sign bit
     * suppresses that prompt after it has been accepted.
     */
    protected static int		fillFlags;
    protected static boolean	pendingFlag;
    
    /**
     * Set from the hidden row or column prompt in fill for single-sheet fills.
     */
    boolean skipHidden;
    
    
    /**
     * Writes one lane entry; applyRanges calls it for each entry whose count [3] is positive, with
     * dynamic telling whether the rectangles were built per lane.
     */
    protected abstract void applyFill(int[] ranges, boolean doorCrossed, int sheetIndex);
    
    /**
     * Fills one lane group, the consecutive entries from startIndex to endIndex that share the
     * same [0], as applyGrouped finds them.
     */
    protected abstract void fillRanges(int[][] cellRanges, int startIndex, int endIndex);
    
    
    /**
     * Decodes a packed fill request: type picks the fill kind and its options, and data carries
     * numbers as four chars per double (see readDouble). The source goes into
     * MergeArea.pendingSource first, suppressUndo stays true until the chosen fillRange returns,
     * and the dropdown state is refreshed at the end in every case. Parameters too short for the
     * chosen kind make the call do nothing but that refresh.
     */
    public static void runFill(int type, Workbook book, int[] indices, int[][] ranges, String data) {
        MergeArea.pendingSource = new MergeArea(indices, ranges, true);
        int length = data != null? data.length(): 0;

        suppressUndo = true;
        int flag;
        // Types 0 to 3 go to DirectionalFill; negative types fill nothing.
        if (type < 4) {
            if (type >= 0) {
                DirectionalFill.fillRange(book, type);
            }
        } else if (type < 32) {
            // Types 4 to 31 are random fills: two doubles from chars 0-3 and 4-7 and the low four
            // bits as option, e.g. type 21 gives option 5.
            if (length >= 8) {
                RandomFill.fillRange(book, readDouble(data, 0), readDouble(data, 4), type & 15);
            }
        } else if (type >= 256) {
            // From 256 up, the low four bits (only 0 to 10 accepted) choose the tool fill, and the
            // first four chars give the range, passed in the order 1, 0, 3, 2.
            if ((flag = type & 15) <= 10 && length >= 4) {
                AutoFillTool.fillRange(book, new CellRange(data.charAt(1), data.charAt(0), data.charAt(3), data.charAt(2)), flag);
            }
        } else {
            // Types 32 to 255 are sequence fills: bit 0x40 marks descending, bits 0-1 are the
            // flag, and bit 0x20 and bits 2-3 are passed on. E.g. 0x25 gives flag 1, bit 0x20 set,
            // (type >> 2) & 3 = 1, not descending.
            boolean descending = (type & 0x40) > 0;
            flag = type & 3;

            double a = 0, b = 0;
            // Two doubles are read unless the flag is 3 or the fill is descending; if they are
            // needed but fewer than 8 chars came, flag -1 cancels the fill. Otherwise a and b stay
            // 0.
            if (flag != OP_RESERVED && !descending) {
                if (length >= 8) {
                    a = readDouble(data, 0);
                    b = readDouble(data, 4);
                } else {
                    flag = -1;
                }
            }

            if (flag >= 0) {
                SequenceFill.fillRange(book, (type & 0x20) > 0, flag, type >> 2 & 3, a, b, descending);
            }
        }
        suppressUndo = false;
        CellValidator.updateDropdown(null, null, null, false, false);
    }
    
    /**
     * Rebuilds a double from four 16-bit chars, lowest bits first: the char at index holds bits
     * 0-15 and the one at index + 3 bits 48-63. Chars are unsigned, so no sign spreads into higher
     * bits. data must hold at least index + 4 chars.
     */
    private static double readDouble(String data, int index) {
        return Double.longBitsToDouble(data.charAt(index) | (long) data.charAt(index + 1) << 16 | (long) data.charAt(index + 2) << 32 | (long) data.charAt(index + 3) << 48);
    }

    /**
     * Inverse of readDouble: appends the 64 bits as four chars, lowest 16 bits first, so
     * readDouble at the first of them gives the value back.
     */
    protected void writeDouble(StringBuffer out, double value) {
        long bits = Double.doubleToLongBits(value);
        out.append((char) bits).append((char) (bits >> 16)).append((char) (bits >> 32)).append((char) (bits >> 48));
    }
    
    
    protected AbstractFill(Workbook book) {
        workbook = book;
    }
    
    /**
     * Value whose char starts the share signature and which is also given to paint and
     * OutlineHelper; 0 unless a subclass overrides it.
     */
    protected int getTextLength() {
        return 0;
    }
    
    /**
     * Optional text appended to the share signature; null adds nothing.
     */
    protected String getSignature() {
        return null;
    }
    
    
    /**
     * Builds the merge area from the cursor selection; if there is none, mergeArea stays null and
     * fill returns 0. The vertical argument is stored and passed to setHorizontal.
     */
    protected AbstractFill(Workbook book, boolean vertical) {
        workbook = book;
        if ((mergeArea = MergeArea.createFromCursor(book, true, true)) != null) {
            mergeArea.setHorizontal(this.vertical = vertical);
        }
    }
    
    /**
     * Builds the merge area the same way as the two-argument constructor.
     */
    protected AbstractFill(Workbook book, boolean vertical, int type) {
        workbook = book;
        if ((mergeArea = MergeArea.createFromCursor(book, true, true)) != null) {
            mergeArea.setHorizontal(this.vertical = vertical);
        }
    }
    
    /**
     * Same as the cursor constructors, but the merge area comes from the given sheet positions and
     * keys.
     */
    protected AbstractFill(Workbook book, int[] selectedIndices, Vector sheetKeys, boolean vertical) {
        workbook = book;
        if ((mergeArea = MergeArea.createFromSheet(book, selectedIndices, sheetKeys, true, true)) != null) {
            mergeArea.setHorizontal(this.vertical = vertical);
        }
    }
    
    
    /**
     * 自动填充入口
     *
     * @return  0 未完成填充; 1 填充完成
     */
    public int fill() {
        // Returns 0 when nothing was filled (sharing forbids the edit, there is no merge area, a
        // check refuses or a hook aborts) and 1 after the fill has run. The event flag is turned
        // off during the work and restored by the finally block.
        int $x, $y, $xl, $yl;
        boolean fTab;

        boolean fList = workbook.getEventFlag();
        workbook.setEventFlag(false);
        
        Vector cell = workbook.getActiveSheet().getSelectedRanges();
        // In a shared workbook the whole selection must be editable by this user, or nothing
        // happens.
        if (workbook.getShareManager().isShared() && !workbook.getShareManager().canEdit((CellRange[]) cell.toArray(new CellRange[cell.size()]))) {
            return 0;
        }
        
        // Selection as {startColumn, startRow, endColumn, endRow}, kept only when exactly one
        // range is selected; it goes with the filled block to the undo edit's updateSelection.
        int[] sels = null;
        if (cell != null && cell.size() == 1) {
            CellRange range = (CellRange) cell.get(0);
            sels = new int[] {range.getStartColumn(), range.getStartRow(), range.getEndColumn(), range.getEndRow()};
        }
        
        try {
            // A pending paste is cancelled and the edit buffer flushed before any range is read.
            PasteHandler.cancelPaste(workbook.getDocument().getContext());
            
            workbook.getEditBuffer().flush();
            
            // Without a merge area nothing can be filled; fillFlags is cleared so no check bits
            // leak into the next command.
            if (mergeArea == null) {
                fillFlags = FILL_NONE;
                return 0;
            }
            
            int[] sheetIndices = mergeArea.ranges;     // _ 填充区域工作表序号列表
            int sheetCount = sheetIndices.length;
            
            // One slot per sheet, indexed like sheetIndices; slots stay null for sheets that get
            // no rectangles.
            resultRanges = new int[sheetCount][][];
            
            sheetKey = workbook.getKey();
            
            // Puts the cross axis in $x..$xl and the fill axis in $y..$yl. For a horizontal fill
            // with left 2, top 5, right 4, bottom 9 this gives $x 5, $xl 9 (rows) and $y 2, $yl 4
            // (columns).
            $x = mergeArea.left;
            $y = mergeArea.top;
            $xl = mergeArea.right;
            $yl = mergeArea.bottom;
            if (!vertical) {
                $x = $y;
                $y = mergeArea.left;
                $xl = $yl;
                $yl = mergeArea.right;
            }
            
            ChangeList list = null;
            SheetNameAction action = null;
            
            // fTab stays true unless a fill path completes, so every abort in the paths below
            // makes fill return 0.
            inProgress = fTab = true;

            // Only outside runFill's dispatch: the undo list starts with a SheetNameAction for the
            // sheets, and a share message with the regions and signature is sent before any cell
            // changes.
            if (!suppressUndo) {
                list = changeList = new ChangeList();
                list.add(action = new SheetNameAction(workbook.getDocument().getContext(), sheetKey, sheetIndices, null, true));
                
                trackRevisions = DoorLayoutUtil.isProtectedSheet(workbook);
                
                // The signature is one char whose code is getTextLength(), followed by
                // getSignature() when that isn't null; e.g. length 2 and signature "ab" give a
                // three-char string.
                String sign = String.valueOf((char) this.getTextLength());
                if (this.getSignature() != null) {
                    sign += this.getSignature();
                }

                ShareMessages.sendMatrixWith(workbook, String.valueOf('\3'), sheetIndices, mergeArea.regions, sign, null);
            }
            
            // Labelled block so the hidden row or column prompt can leave as soon as one hit is
            // found.
            search: {
                // _ 单工作表时检查填充区域的行列状态并提示
                if (sheetCount == 1) {
                    SheetModel book = workbook.getSheet(sheetIndices[INDEX_START]);

                    int[][] ranges = mergeArea.regions;
                    boolean found = false;
                    // Only single-sheet fills ask about hidden rows or columns. The answer is only
                    // stored in skipHidden, and the fill continues either way.
                    for (int i = ranges.length; i-- > 0; ) {
                        // Regions are {startColumn, startRow, endColumn, endRow}, so entries 1 and
                        // 3 give the rows and 0 and 2 the columns; they are checked from last to
                        // first.
                        int[] rs = ranges[i];
                        // RandomFill looks at both hidden rows and hidden columns; the other fills
                        // look only along the fill axis, rows when vertical and columns otherwise.
                        if (this instanceof RandomFill) {
                            found = conflictInRange(book, rs[1], rs[3], true);
                            if (!found) {
                                found = conflictInRange(book, rs[0], rs[2], false);
                            }
                        } else {
                            found = vertical? conflictInRange(book, rs[1], rs[3], true): conflictInRange(book, rs[0], rs[2], false);
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (found) {
                        // An answer of 0 turns skipHidden on.
                        skipHidden = MessageBox.show("q51320") == 0;
                        break search;
                    }
                }
            }
            
            // The selected ranges go to the listeners once before the fill with true and, after a
            // fill that went through, again with false, both times with the undo list.
            CellRange[] listeners = new CellRange[cell.size()];
            cell.toArray(listeners);
            ((SheetTable) workbook).dispatchEventFull(workbook.getSelectedSheets(), listeners, vertical, 19, true, list);
            
            // RandomFill path: every sheet gets the same regions, and isBlocked on any sheet
            // abandons the whole fill, with sheetIndices nulled as the marker; fTab then stays
            // true and fill returns 0.
            boolean randomFill = false;
            if (this instanceof RandomFill) {
                int[][] ranges;
                int index, key;
                
                randomFill = true;
                ranges = mergeArea.regions;
                
                index = INDEX_START;
                for (; index < sheetCount; index++) {
                    this.setCurrentIndex(workbook, sheetIndices[index]);
                    if (isBlocked()) {
                        sheetIndices = null;
                        break;
                    }
                    resultRanges[index] = ranges;
                }
                // Writing starts only after every sheet passed and the cell total was accepted, so
                // a refusal changes no sheet.
                if (sheetIndices != null && !exceedsCellLimit(resultRanges)) {
                    index = INDEX_START;
                    for (; index < sheetCount; index++) {
                        this.setCurrentIndex(workbook, sheetIndices[index]);
                        for (key = INDEX_START; key < mergeArea.regionCount; key++) {
                            // Regions flagged in the merge area are not filled.
                            if (mergeArea.isFlagged(key)) {
                                continue;
                            }
                            int[] rs = ranges[key];

                            if (list != null) {
                                // A snapshot of each region enters the undo list before it is
                                // filled, passed as start row, start column, end row, end column.
                                list.add(sheet.snapshotRange(rs[1], rs[0], rs[3], rs[2]));
                            }
                            fillBlocks(null, null, rs[0], rs[2], rs[1], rs[3]);
                        }
                    }
                    // Clearing fTab marks the random fill as done so fill goes on to the commit
                    // steps.
                    fTab = false;
                }
            } else if (mergeArea.isSingle()) {
                // Single block: the adjustStart and adjustEnd hooks may move the fill-axis bounds,
                // and a negative value from either stops the fill with 0.
                $y = adjustStart($y, $yl);
                if ($y >= 0) {
                    $yl = adjustEnd($y, $yl);
                    if ($yl >= 0) {
                        fTab = fillBlocks(workbook, sheetIndices, $x, $xl, $y, $yl);
                    }
                }
            } else {
                // Several regions: aligned ones go to fillGroupedRanges with the lane count ($x 3
                // and $xl 6 give 4), others to fillAllSheets.
                fTab = mergeArea.isAligned()? fillGroupedRanges(workbook, sheetIndices, $xl - $x + 1): fillAllSheets(workbook, sheetIndices);
            }
            
            // Shared state is cleared before the result is checked, so fillFlags, changeList,
            // inProgress and the FillState sheet are reset whether the fill ran or was stopped.
            fillFlags = FILL_NONE;

            changeList = null;
            inProgress = false;
            
            clearFlags();
            // fTab true means a path stopped: no second listener call, recalculation or undo entry
            // follows.
            if (fTab) {
                return 0;
            }
            ((SheetTable) workbook).dispatchEventFull(workbook.getSelectedSheets(), listeners, vertical, 19, false, list);
            
            // Recalculates every target rectangle; sheet here is the last sheet set by the fill
            // loops and only serves to reach the document context.
            AbstractFill.commitFill(sheet.getDocument().getContext(), sheetKey, sheetIndices, resultRanges);
            
            if (list != null) {
                // With revision tracking, the number of edits recorded during the fill goes into
                // the undo list, then the tracker's counter and warning flag are reset for the
                // next command.
                if (this.trackRevisions) {
                    list.add(new RevisionCountEdit(workbook, RevisionTracker.editCount));
                    
                    RevisionTracker.editCount = 0;
                    RevisionTracker.limitWarned = false;
                }
                // Row-height operations are built on the last sheet set, from the swapped bounds
                // $y, $x, $yl, $xl.
                list.add(RowHeightKit.buildRowOps(sheet, $y, $x, $yl, $xl, ValueUtil.packRange($y, $x, $yl, $xl), $y, $x));
                
                // The sheet-name action is added again with the filled rectangles, so it stands at
                // both ends of the change list.
                list.add(action.withRegions(workbook.getDocument().getContext(), resultRanges));
                
                list.add(OutlineHelper.buildOutlineRanges(workbook, getTextLength()));
                
                // The list is closed before embedCell registers it under the label from getName.
                list.end();
                EmbedSSUtil.embedCell(list, workbook, this.getName());
                
                // The newest undo edit, cast to FillResultHandler, gets the old single-range
                // selection and the filled block back in sheet order, but only when the merge area
                // isn't marked merged and a single range was selected.
                ChangeList undoable = (ChangeList) EmbedSSUtil.getActiveUndoManager(workbook.getDocument().getContext()).getLastEdit();
                int[] cell2 = vertical? new int[] {$x, $y, $xl, $yl}: new int[] {$y, $x, $yl, $xl};
                if (!mergeArea.merged && undoable != null && sels != null && sels != cell2) {
                    ((FillResultHandler) undoable).updateSelection(sels, cell2);
                }
                
                // Random fills send no closing share message; the others repeat the signature
                // message after the change.
                if (!randomFill) {
                    String sign = String.valueOf((char) this.getTextLength());
                    if (this.getSignature() != null) {
                        sign += this.getSignature();
                    }
                    ShareMessages.sendMatrix(workbook, String.valueOf('\3'), sheetIndices, mergeArea.regions, sign);
                }
                
                paint(workbook.getDocument().getContext(), this.getTextLength());
            }
            CellValidator.updateDropdown(null, null, null, false, false);
        } finally {
            // Restores the event flag on every exit from the try block, including its early
            // returns.
            workbook.setEventFlag(fList);
        }
        return 1;
    }

    
    /**
     * Scans start to end inclusive and returns true at the first hidden row (rows true) or hidden
     * column; start greater than end gives false.
     */
    private boolean conflictInRange(SheetModel book, int start, int end, boolean rows) {
        if (rows) {
            while (start <= end) {
                if (book.isRowHidden(start++)) {
                    return true;
                }
            }
            return false;
        }
        while (start <= end) {
            if (book.isColumnHidden(start++)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Undo label given to EmbedSSUtil.embedCell: ReverseFill gets one of two labels depending on
     * vertical, every other subclass the general one.
     */
    protected String getName() {
        if (this instanceof ReverseFill) {
            if (vertical) {
                return "\u5411\u4e0a\u586b\u5145";
            }
            return "\u5411\u5de6\u586b\u5145";
        }
        return "\u586b\u5145";
    }
    
    /**
     * Called at the end of a fill that built an undo list, with the getTextLength() value.
     */
    protected void paint(AppContext context, int type) {
        BorderCommand.apply(context, type);
    }
    
    /**
     * Looks the document up by key and returns quietly if it is gone; otherwise recalculates each
     * non-null rectangle of each filled sheet, from the last sheet to the first, and marks each
     * such sheet dirty.
     */
    protected static void commitFill(AppContext context, String key, int[] sheetIndices, int[][][] ranges) {
        DocumentModel model = context.getDocuments().find(key);
        if (model == null) {
            return;
        }
        Workbook book = model.getWorkbook();
        int length = sheetIndices.length;
        while (length-- > 0) {
            int index = sheetIndices[length];
            // ranges runs parallel to sheetIndices; a null entry is a sheet that wasn't filled and
            // isn't marked dirty.
            int[][] chunk = ranges[length];
            if (chunk == null) {
                continue;
            }
            int count = chunk.length;
            while (count-- > 0) {
                int[] rs = chunk[count];
                if (rs != null) {
                    // Rectangles are {startColumn, startRow, endColumn, endRow}, so they are
                    // passed as row, column, end row, end column.
                    RecalcEngine.recalcRange(context.getDocuments().find(key).getWorkbook(), context.getDocuments().find(key).getWorkbook().getSheet(index), rs[1], rs[0], rs[3], rs[2]);
                }
            }
            book.getSheet(index).markDirty(16777220L);
        }
    }
    
    /**
     * Hook that may move the fill-axis start of a single-block fill; a negative return stops fill.
     */
    protected int adjustStart(int start, int end) {
        return start;
    }
    
    /**
     * Hook that may move the fill-axis end of a single-block fill; a negative return stops fill.
     */
    protected int adjustEnd(int start, int end) {
        return end;
    }
    
    /**
     * Hook called in fillBlocks' write pass, only for sheets without a merged-range conflict and
     * before applyRanges; the bounds come from regions[0] as start row, start column, end row, end
     * column.
     */
    protected void onRangeFilled(int tab, int $x, int $y, int $xl, int $yl, int[][] ranges) {
    
    }
    
    /**
     * Hook called for every sheet in fillBlocks' write pass with the sheet's position in the list
     * and the block bounds, before applyRanges.
     */
    protected void onCellFilled(int a, int b, int c, int $x, int $y) {
    
    }
    
    /**
     * Hook called in fillBlocks' first pass with the sheet count and the current position, before
     * that sheet's entries are built.
     */
    protected void onStep(int count, int index) {
    
    }

    /**
     * Checked in fillBlocks after a sheet's entries are built; true stops the fill. By default it
     * runs the isBlocked checks on the merge area regions again.
     */
    protected boolean isCancelled() {
        return isBlocked();
    }


    /**
     * Removes extra source cells from the fill-axis start (or end when reversed) and converts to
     * sheet order; null if nothing remains. E.g. vertical $x 2, $y 5, $xl 3, $yl 10 with extra 1
     * gives {2, 6, 3, 10}, reversed {2, 5, 3, 9}; horizontal gives {6, 2, 10, 3}.
     */
    protected int[] computeRange(int $x, int $y, int $xl, int $yl, int extra) {
        if (reversed) {
            $yl -= extra;
        } else {
            $y += extra;
        }
        if ($yl < $y || $xl < $x) {
            return null;
        }
        if (vertical) {
            return new int[] {$x, $y, $xl, $yl};
        }
        return new int[] {$y, $x, $yl, $xl};
    }

    /**
     * Source cells trimmed from a single block by computeRanges; for lane entries, 0 trims nothing
     * and any other value trims the entry's span.
     */
    protected int getStep() {
        return 1;
    }

    /**
     * dynamic (a changed range or a merged-range conflict) gives one rectangle per lane entry;
     * otherwise the whole block becomes one rectangle trimmed by getStep().
     */
    protected int[][] computeRanges(int[][] ranges, int a, int b, int c, int $y, boolean dynamic) {
        return dynamic? rangesFromCells(ranges): singleRange(a, b, c, $y, getStep());
    }

    protected int[][] singleRange(int a, int b, int c, int $y, int extra) {
        return new int[][] {computeRange(a, b, c, $y, extra)};
    }

    /**
     * Turns lane entries into target rectangles at the same positions; invalidated entries ([3]
     * negative) leave a null slot.
     */
    protected int[][] rangesFromCells(int[][] ranges) {
        int i = ranges.length;
        int[][] result = new int[i][];
        int step = getStep();

        for (; i-- > 0; ) {
            int[] rs = ranges[i];
            int cellCount = rs[3];

            if (cellCount < 0) {
                continue;
            }
            // The rectangle covers as many lanes as the entry's width across the fill ([3]
            // vertical, [4] otherwise) and drops its source span. E.g. vertical {4, 2, 20, 2, 3}:
            // span 3, lanes 4 to 5, so {4, 5, 5, 20}.
            result[i] = computeRange(rs[0], rs[1], rs[0] + (vertical? cellCount: rs[4]) - 1, rs[2], step == 0? 0: computeSpan(rs));
        }
        return result;
    }

    /**
     * Builds rectangles for grouped (aligned) regions. With dynamic, each group of consecutive
     * entries sharing a lane [0] is handled as one, from the last group back; otherwise only one
     * lane's segments are read and widened to all lanes.
     */
    protected int[][] groupRanges(int[][] ranges, int rows, boolean dynamic) {
        int count = ranges.length;
        int a, b;

        if (dynamic) {
            int[][] result = new int[count][];
            while (count-- > 0) {
                int[] rs = ranges[count];
                if (rs[3] < 0) {
                    continue;
                }
                // _ 向前找到同一行/列的第一个范围
                a = count;
                b = rs[0];
                while (--a >= 0) {
                    if (b != ranges[a][0]) {
                        break;
                    }
                }
                a++;

                // A group whose first entry was invalidated or is empty gets no rectangles.
                if (ranges[a][3] > 0) {
                    // The source block is the group's first segment, or its last when reversed;
                    // its span is trimmed from that segment only, and its width in lanes ([3]
                    // vertical, [4] otherwise) widens every rectangle of the group.
                    int[] first = ranges[reversed? count: a];
                    int span = computeSpan(first);
                    int $xl, x = first[0];
                    $xl = first[vertical? 3: 4];

                    for (int i = count; i >= a; i--) {
                        rs = ranges[i];
                        int extra = span;
                        if (reversed) {
                            if (i != count) {
                                extra = 0;
                            }
                        } else if (i != a) {
                            extra = 0;
                        }
                        result[i] = computeRange(x, rs[1], $xl + x - 1, rs[2], extra);
                    }
                }
                // Continues with the entry before the group, which the loop's count-- reaches
                // next.
                count = a;
            }
            return result;
        }
        // Only the first count / rows entries are read, each widened to all rows lanes: e.g. 6
        // entries over 3 lanes give 2 rectangles 3 lanes wide, with one source cell trimmed from
        // the first (or, reversed, the last).
        int i, span = count / rows;
        int[][] result = new int[span][];
        i = INDEX_START;

        for (; i < span; i++) {
            int[] rs = ranges[i];
            b = 0;
            if (reversed) {
                if (i == span - 1) {
                    b = 1;
                }
            } else if (i == 0) {
                b = 1;
            }
            result[i] = computeRange(rs[0], rs[1], rows + rs[0] - 1, rs[2], b);
        }
        return result;
    }
    
    /**
     * Fills lanes $x..$xl along $y..$yl on each listed sheet. The first pass builds entries and
     * rectangles for every sheet and records undo conversions, applyOperation then checks all
     * sheets at once, and only then does the second pass write. Returns true when the fill was
     * stopped.
     */
    protected boolean fillBlocks(Workbook book, int[] sheetIndices, int $x, int $xl, int $y, int $yl) {
        int[][][] spans;
        int key;

        boolean[] rangeFlags = new boolean[(key = sheetIndices.length)];
        spans = new int[key][][];

        int[] r = {$x, $y, $xl, $yl};
        if (!vertical) {
            r = new int[] {$y, $x, $yl, $xl};
        }
        // The block, in sheet order, replaces regions[0], which isBlocked, applyDoorRanges and
        // onRangeFilled read later.
        mergeArea.regions[0] = r;
        
        int i;
        i = INDEX_START;
        for (; i < key; i++) {
            rangeChanged = false;

            this.setCurrentIndex(book, sheetIndices[i]);

            // Kept per sheet in rangeFlags because conflictFound is static and the next sheet
            // overwrites it.
            rangeFlags[i] = conflictFound = hasConflict($x, $xl, $y, $yl);
            
            onStep(key, i);

            // Null means hasBlockedCells refused the merged-range layout; the error is shown and
            // the fill stops.
            int[][] ranges = spans[i] = rangesForSelection(sheet, $x, $xl, $y, $yl);
            if (ranges == null) {
                reportError();
                return true;
            }
            
            // An empty list ends the method with false at once, before applyOperation and the
            // write pass.
            if (ranges.length == 0) {
                return false;
            }
            
            if (isCancelled()) {
                return true;
            }
            
            // With an undo list, a ConversionCommand covers the block up to the further of $yl and
            // the first entry's end; both branches pass start row, start column, end row, end
            // column.
            if (changeList != null) {
                if (vertical) {
                    changeList.add(new ConversionCommand(book.getSheet(sheetIndices[i]), $y, $x, Math.max($yl, ranges[0][2]), $xl, 0));
                } else {
                    changeList.add(new ConversionCommand(book.getSheet(sheetIndices[i]), $x, $y, $xl, Math.max($yl, ranges[0][2]), 0));
                }
            }

            inProgress = false;
            // rangeChanged or a conflict gives one rectangle per lane entry, otherwise a single
            // trimmed block.
            resultRanges[i] = computeRanges(ranges, $x, $y, $xl, $yl, rangeChanged | conflictFound);
        }

        // Checks run over every sheet's rectangles before anything is written, so a refusal leaves
        // all sheets unchanged.
        if (applyOperation(-1, book, sheetIndices, resultRanges)) {
            return true;
        }

        // Write pass: each sheet and its conflict flag are restored before FillState is set up and
        // applyRanges runs.
        i = INDEX_START;
        for (; i < sheetIndices.length; i++) {
            int[][] ranges = spans[i];
            if (ranges.length < 1) {
                continue;
            }
            this.setCurrentIndex(book, sheetIndices[i]);
            
            conflictFound = rangeFlags[i];
            updateFlags(sheet, vertical, reversed);
            // When the first lane's run is short (end minus start below 2, e.g. start 5, end 6),
            // the lane entries go to FillState; otherwise the merge area regions, with lock on.
            if (ranges[0][2] - ranges[0][1] < 2) {
                setRanges(ranges, false);
            } else {
                applyDoorRanges(null);
            }
            if (!conflictFound) {
                this.onRangeFilled(sheetIndices[i], mergeArea.regions[INDEX_START][1], mergeArea.regions[INDEX_START][0], mergeArea.regions[INDEX_START][3], mergeArea.regions[INDEX_START][2], ranges);
            }
            this.onCellFilled(i, $x, $xl, $y, $yl);

            // applyRanges receives the lane entries, not the rectangles; dynamic is the sheet's
            // conflict flag.
            applyRanges(ranges, conflictFound, sheetIndices[i]);
            
            // 复制源区域内的图形对象到填充区域
            if ((fillFlags & 0x8) > 0) {
                // Bit 0x8 copies floating objects from the source block; with a conflict the
                // source is as long as the longest merged span, else one cell.
                fillObjects($x, $xl, $y, $yl, conflictFound? maxSpan(ranges): 1, sheetIndices[i]);
            }
        }
        return false;
    }
    
    
    /**
     * Pastes every object in blocks of span cells from start to end along the fill axis of lane
     * fixedIndex on the sheet at index, recording each paste in changeList and marking the canvas
     * changed.
     */
    private void pasteObjects(ISolidObject[] objects, int fixedIndex, int start, int end, int span, int index) {
        // Reversed fills align the blocks to the end: start 3, end 10, span 3 leaves 8 cells, 8 %
        // 3 = 2, so blocks 5-7 and 8-10.
        if (span > 1 && reversed) {
            start += (end - start + 1) % span;
        }
        SheetView handler = sheet.getDocument().getContext().getActiveView();
        // Without an active view nothing is pasted.
        if (handler == null) {
            return;
        }
        // Each full block gets one copy of every object; a remainder shorter than span gets none.
        for (; (end - start + 1) >= span; start += span) {
            int x = vertical? start: fixedIndex;
            int y = vertical? fixedIndex: start;
            SheetModel s = workbook.getSheet(index);
            for (int i = 0; i < objects.length; i++) {
                // Each copy gets a fresh id, is saved into document storage, placed by
                // object-layer command 0x11 at the block position relative to originX/originY,
                // added to the undo list and selected.
                int id = CodecUtil.allocateId(s.getId(), 0x31, objects[i].getColumnNumber(), s.getId(), 0x31, -1, 0);
                objects[i].justSave(s.getDocument().getStorage(), s.getId(), 0x31, id, false, 0);
                Change change = (Change) s.getObjectLayer().call(0x11, new int[] {id, x - originX, y - originY, 1});
                changeList.add(change);
                s.getObjectLayer().selectObject(id, x - originX, y - originY, false);
            }
        }
        handler.getCanvas().setChanged(true);
    }

    
    /**
     * The source is the first span cells of the run, or the last when reversed, and the targets
     * follow it. E.g. start 2, end 11, span 3: source 2-4, targets from 5 give blocks 5-7 and
     * 8-10; reversed: source 9-11, blocks 3-5 and 6-8.
     */
    protected void fillObjects(int fixedIndex, int fixedIndex2, int start, int end, int span, int index) {
        int sourceStart = start;
        if (this.reversed) {
            end -= span;
            sourceStart = end + 1;
        } else {
            start += span;
        }
        ISolidObject[] objects = findObjects(workbook.getSheet(index).getObjectLayer(), fixedIndex, fixedIndex2, sourceStart, sourceStart + (span - 1));
        if (objects != null) {
            pasteObjects(objects, fixedIndex, start, end, span, index);
        }
    }
    
    /**
     * Copies objects for grouped regions: the source spans all rows lanes from the first entry's
     * lane and the first span cells along the fill axis (the last span when reversed), pasted into
     * every segment of the first lane.
     */
    protected void fillObjectRows(int[][] ranges, int rows, int index) {
        int span = conflictFound? maxSpan(ranges): 1;
        
        int count = ranges.length;
        int start = ranges[0][0];
        // Reversed fills take the source from the end of the last entry, e.g. end 20 with span 2
        // gives 19.
        int fixedIndex = reversed? (ranges[count - 1][2] - span + 1): (ranges[0][1]);
        int fixedIndex2 = start + (rows - 1);
        
        ISolidObject[] objects = findObjects(this.workbook.getSheet(index).getObjectLayer(), start, fixedIndex2, fixedIndex, fixedIndex + (span - 1));
        if (objects != null) {
            
            // Only the first count / rows entries are walked, as in groupRanges without conflicts.
            int rowCount = count / rows;
            
            for (int i = 0; i < rowCount; i++) {
                int[] rs = ranges[i];
                int s = rs[1];
                int e = rs[2];
                // The source segment (first, or last when reversed) is shortened by span before
                // pasting and skipped if nothing remains; the other segments are pasted whole.
                if (reversed? i != rowCount - 1 || (e -= span) >= s: i != 0 || (s += span) <= e) {
                    pasteObjects(objects, start, s, e, span, index);
                }
            }
        }
    }

    /**
     * Returns the objects in the given lanes and fill-axis cells of the layer, or null if there
     * are none, no layer or no active view; on success it records the paste origin.
     */
    protected ISolidObject[] findObjects(DocFlags docFlags, int fixedIndex, int fixedIndex2, int start, int end) {
        if (docFlags == null) {
            return null;
        }
        int tmp;
        // For horizontal fills the lane and fill-axis bounds are swapped before the query.
        if (!this.vertical) {
            tmp = fixedIndex;
            fixedIndex = start;
            start = tmp;
            tmp = fixedIndex2;
            fixedIndex2 = end;
            end = tmp;
        }
        Vector v = docFlags.getObjectsInRange(start, end, fixedIndex, fixedIndex2, false);
        int count;
        if ((count = v.size()) <= 0) {
            return null;
        }
        SheetView view = sheet.getDocument().getContext().getActiveView();
        if (view == null) {
            return null;
        }
        // The query's start and fixedIndex become the origin pasteObjects measures from.
        originX = start;
        originY = fixedIndex;
        ISolidObject[] objects = new ISolidObject[count];
        v.copyInto(objects);
        return objects;
    }
    
    // 根据所有复制对象得到最大高度或宽度
    private int maxSpan(int[][] ranges) {
        int span = 1, count = ranges.length;
        while (count-- > 0) {
            int[] rs = ranges[count];
            int size = rs[3];
            if (size <= 0) {
                continue;
            }
            if (vertical) {
                size = rs[4];
            }
            if (span < size) {
                span = size;
            }
        }
        return span;
    }
    
    /**
     * Two-pass fill for regions that aren't aligned: each sheet is blocked-checked, gets its lane
     * entries and rectangles, applyOperation checks all sheets, and then every sheet is written.
     * Returns true when stopped.
     */
    protected boolean fillAllSheets(Workbook book, int[] sheetIndices) {
        int length = sheetIndices.length;
        int[][][] spans = new int[length][][];
        boolean[] rangeFlags = new boolean[length];
        
        for (int i = INDEX_START; i < length; i++) {
            this.setCurrentIndex(book, sheetIndices[i]);
            if (isBlocked()) {
                return true;
            }
            // Any overlap of the regions with a range from getMergedRanges makes the per-lane
            // checks run.
            rangeFlags[i] = conflictFound = overlapsDoors(sheet, mergeArea.regions);
            // Ungrouped entries: one-cell segments are dropped, and with a conflict hasBlockedRows
            // can refuse the layout, shown as an error.
            int[][] ranges = spans[i] = collectFillRanges(sheet, false);
            if (ranges == null) {
                reportError();
                return true;
            }
            resultRanges[i] = rangesFromCells(ranges);
        }
        
        if (applyOperation(-1, book, sheetIndices, resultRanges)) {
            return true;
        }
        
        for (int i = INDEX_START; i < length; i++) {
            this.setCurrentIndex(book, sheetIndices[i]);
            conflictFound = rangeFlags[i];
            int[][] ranges = spans[i];
            updateFlags(sheet, vertical, reversed);
            // Always gives the merge area regions to FillState, and applyRanges always gets
            // dynamic true.
            applyDoorRanges(null);
            applyRanges(ranges, true, sheetIndices[i]);
            
            // Objects are copied per region with a one-cell source, unless the merge area is
            // empty.
            if ((fillFlags & 0x8) > 0 && !mergeArea.isEmpty()) {
                int[][] areas = mergeArea.regions;
                int count = areas.length;
                while (count-- > 0) {
                    int[] rs = areas[count];
                    if (vertical) {
                        fillObjects(rs[0], rs[2], rs[1], rs[3], 1, sheetIndices[i]);
                    } else {
                        fillObjects(rs[1], rs[3], rs[0], rs[2], 1, sheetIndices[i]);
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Two-pass fill for aligned regions spanning rows lanes: entries are grouped per lane, checked
     * with hasBlockedColumns, and written through applyGrouped. Returns true when stopped.
     */
    protected boolean fillGroupedRanges(Workbook book, int[] sheetIndices, int rows) {
        int length = sheetIndices.length;
        int[][][] spans = new int[length][][];
        boolean[] rangeFlags = new boolean[length];
        
        for (int i = INDEX_START; i < length; i++) {
            this.setCurrentIndex(book, sheetIndices[i]);
            if (isBlocked()) {
                return true;
            }
            rangeFlags[i] = conflictFound = overlapsDoors(sheet, mergeArea.regions);
            int[][] ranges = spans[i] = collectFillRanges(sheet, true);
            if (ranges == null) {
                reportError();
                return true;
            }
            // _ 每行只有一个范围时按整块填充
            if (ranges.length == rows) {
                // Hands over to fillBlocks for the whole block on all sheets and returns its
                // result, leaving the loop during the first sheet.
                int[] first = ranges[0];
                int start = first[0];
                return fillBlocks(book, sheetIndices, start, start + rows - 1, first[1], first[2]);
            }
            // Without a conflict groupRanges widens one lane's segments to all lanes; with one it
            // works per lane group.
            resultRanges[i] = groupRanges(ranges, rows, conflictFound);
        }
        
        if (applyOperation(-1, book, sheetIndices, resultRanges)) {
            return true;
        }
        
        for (int i = INDEX_START; i < length; i++) {
            this.setCurrentIndex(book, sheetIndices[i]);
            conflictFound = rangeFlags[i];
            int[][] ranges = spans[i];
            updateFlags(sheet, vertical, reversed);
            applyDoorRanges(null);
            // Lane groups are written through applyGrouped and fillRanges instead of applyRanges.
            applyGrouped(ranges, ranges.length);
            
            if ((fillFlags & 0x8) > 0) {
                fillObjectRows(ranges, rows, sheetIndices[i]);
            }
        }
        return false;
    }
    
    /**
     * op 小于 0 时按 fillFlags 依次执行各项检查, 否则对所有填充范围执行 op 指定的检查。
     *
     * @return  true 中止填充
     */
    protected boolean applyOperation(int op, Workbook book, int[] sheetIndices, int[][][] ranges) {
        // Negative op: runs the checks selected by fillFlags in order and returns true to stop the
        // fill. Cell limit first; bit 0x10 runs op 4; bit 4 runs op 2 and asks; bit 1 runs op 0; a
        // confirmed op 2 ends with op 127.
        if (op < 0) {
            if (!exceedsCellLimit(ranges) && ((fillFlags & 0x10) <= 0 || !applyOperation(4, book, sheetIndices, ranges))) {
                boolean confirmed = false;
                // Op 2 returning true means a Duplicable overlap was found; the user is asked, any
                // answer but 0 stops the fill, and otherwise op 127 clears the overlap after the
                // op 0 step.
                if ((fillFlags & 4) > 0 && applyOperation(2, book, sheetIndices, ranges)) {
                    if (MessageBox.show("w20558") != 0) {
                        return true;
                    }
                    confirmed = true;
                }
                // Op 0 asks once about merged ranges in the targets and unmerges them on consent;
                // a refusal stops the fill.
                if ((fillFlags & 1) > 0 && applyOperation(0, book, sheetIndices, ranges)) {
                    return true;
                }
                if (confirmed) {
                    applyOperation(127, book, sheetIndices, ranges);
                }
                return false;
            }
            return true;
        }
        // Op given: state runs across all ranges and sheets, so an answer given once covers the
        // rest; a negative state stops at once.
        int state = 0;
        for (int i = 0; i < sheetIndices.length; i++) {
            int[][] chunk = ranges[i];
            if (chunk == null) {
                continue;
            }
            this.setCurrentIndex(book, sheetIndices[i]);
            int count = chunk.length;
            while (count-- > 0) {
                int[] rs = chunk[count];
                if (rs != null && rs.length >= 4) {
                    // Rectangles are passed as row, column, end row, end column; entries shorter
                    // than 4 are skipped.
                    state = checkOperation(op, rs[1], rs[0], rs[3], rs[2], state);
                    if (state < 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Runs one check on one rectangle of the current sheet and returns the new state: negative
     * stops, positive means consent was given or action taken.
     */
    protected int checkOperation(int op, int row, int column, int endRow, int endColumn, int state) {
        Workbook book = sheet.getWorkbook();
        int width = endColumn - column + 1;
        int height = endRow - row + 1;
        // Op 4: once a range has given 1, later ranges pass it on unchecked; a conflict level of
        // -1 gives 0, level 0 gives 1, any other level -1, which stops the fill.
        if (op == 4) {
            if (state > 0) {
                return state;
            }
            int result = DoorLayoutUtil.getDoorConflictLevel(sheet, row, column, height, width);
            if (result != -1) {
                if (result == 0) {
                    return 1;
                }
                return -1;
            }
            return 0;
        }
        // Op 0: the first overlap with merged ranges asks the user; answer 0 sets state 1,
        // anything else -1.
        if (op == 0) {
            if (state <= 0 && DoorLayoutUtil.hasDoorOverlapInRange(sheet, row, column, endRow, endColumn)) {
                state = MessageBox.show("w20506") == 0? 1: -1;
            }
            // With consent, every later range is unmerged too, even without an overlap.
            if (state > 0) {
                sheet.unmergeCells(row, column, row + height - 1, column + width - 1, true);
            }
        } else if (op == 2 || op == 127) {
            Duplicable dup = sheet.getDuplicable();
            if (dup != null) {
                if (op == 127) {
                    dup.clear(sheet, row, column, endRow, endColumn);
                    return 1;
                }
                if (dup.overlaps(row, column, endRow, endColumn)) {
                    return -1;
                }
            }
        }
        return state;
    }
    
    /**
     * Must run before any code that reads sheet; it keeps sheetIndex and sheet in step.
     */
    protected void setCurrentIndex(Workbook book, int index) {
        this.sheetIndex = index;
        sheet = book.getSheet(this.sheetIndex);
    }
    
    /**
     * Sums the areas of all rectangles and returns true to stop the fill. E.g. {1, 1, 3, 4} counts
     * (3 - 1 + 1) * (4 - 1 + 1) = 12 cells.
     */
    protected static boolean exceedsCellLimit(int[][][] ranges) {
        int count = 0, key = ranges.length;

        for (; key-- > 0; ) {
            int[][] chunk = ranges[key];
            if (chunk == null) {
                continue;
            }
            int[] rs;
            int i = chunk.length;
            while (i-- > 0) {
                // Only 4-element rectangles count; 5-element lane entries and empty or inverted
                // areas add nothing.
                if ((rs = chunk[i]) != null && rs.length == 4) {
                    int area = ((rs[2] - rs[0] + 1) * (rs[3] - rs[1] + 1));
                    if (area > 0) {
                        count += area;
                    }
                }
            }
        }
        // Refused by ValueUtil.checkCellCount stops at once; above MAX_CELL_COUNT the user is
        // asked.
        if (!ValueUtil.checkCellCount(count, true)) {
            return true;
        }
        if (count > MAX_CELL_COUNT && MessageBox.show("w20493") != 0) {
            return true;
        }
        return false;
    }

    /**
     * Span of a lane entry from its width [3] and height [4]: the height in vertical fills, the
     * width otherwise. A 1x1 entry returns 1 and leaves spanWidth and spanHeight as they were;
     * larger ones record both for fillExtent.
     */
    protected int computeSpan(int[] range) {
        int width = range[3], height = range[4];

        if (width == 1 && height == 1) {
            return (hasSpan = width > 1 || height > 1) ? 1 : 1;
        }
        hasSpan = true;
        spanHeight = height;
        spanWidth = width;

        return vertical? height: width;
    }

    /**
     * Hands each lane entry to applyFill, last to first, with the sheet index.
     */
    protected void applyRanges(int[][] ranges, boolean dynamic, int sheetIndex) {
        this.rangeCount = ranges.length;
        // Only for SequenceFill with at most 256 entries: matchExisting is set when the value
        // object at the entry's position isn't identical (!=) to the one at the same position in a
        // lane below, down to lane 1.
        boolean sequence = this instanceof SequenceFill && this.rangeCount <= 256;
        int index = this.rangeCount;
        while (index-- > 0) {
            int[] rs = ranges[index];
            if (sequence) {
                // 向前比较同一行/列中的值, 有不同时标记
                Object value = vertical ? sheet.getValue(rs[1], rs[0]) : sheet.getValue(rs[0], rs[1]);
                int x = rs[0];
                while (x-- > 1) {
                    if (sheet.getValue(vertical ? rs[1] : x, vertical ? x : rs[1]) != value) {
                        ((SequenceFill) this).matchExisting = true;
                        break;
                    }
                }
            }

            // Entries invalidated or empty ([3] not positive) aren't filled.
            if (rs[3] > 0) {
                this.applyFill(rs, dynamic, sheetIndex);
            }
        }
    }
    
    
    protected static final int					OP_CHECK_DOORS_ONLY = 6;
    
    /**
     * Walks entries from i - 1 down, finds each run of consecutive entries sharing a lane [0], and
     * calls fillRanges once per run whose first entry has a positive count; invalidated entries
     * are skipped one at a time.
     */
    protected void applyGrouped(int[][] ranges, int i) {
        while (i-- > 0) {
            int[] rs = ranges[i];
            if (rs[3] < 0) {
                continue;
            }
            int a = i, b = rs[0];
            while (--a >= 0) {
                if (b != ranges[a][0]) {
                    break;
                }
            }
            a++;
            // A group whose first entry was invalidated by invalidateRows isn't filled.
            if (ranges[a][3] > 0) {
                fillRanges(ranges, a, i);
            }
            // Moves to the group's first entry so the loop's i-- reaches the entry before it.
            i = a;
        }
    }

    
    /**
     * 生成写入新值后的单元格
     *
     * @param oldCell   原有的 CellData <br>
     * @param value     写入的值 <br>
     * @param newCell   参考的 CellData <br>
     *
     * @return          新生成 CellData <br>
     */
    protected CellData mergeCell(CellData oldCell, Object value, CellData newCell) {
        // Builds the cell to store with value, taking attributes 32716 and 32709 from newCell only
        // when newCell's kind is 2822400. Without oldCell, a pooled cell of type -2 gets whichever
        // newCell has, 32716 first. Old cells of kind 2818048 or kinds other than 2822400 get the
        // same one-attribute copy; kind 2822400 is copied and both attributes made to match
        // newCell. Type -1 is written as -2.
        if (oldCell == null) {
            if (newCell != null && ((CellAttribute) newCell).getKind() == 2822400) {
                CellData data = ObjectCellPool.getCachedTypedCell(value, -2);
                if (ValueUtil.isPresent(newCell.getAttribute(32716))) {
                    data = data.withAttribute(32716, newCell.getAttribute(32716));
                } else if (ValueUtil.isPresent(newCell.getAttribute(32709))) {
                    data = data.withAttribute(32709, newCell.getAttribute(32709));
                }
                return data;
            }
            return ObjectCellPool.getCachedTypedCell(value, -2);
        }
        
        CellData cell = oldCell;
        int type = cell.getType();
        
        if (((CellAttribute) cell).getKind() == 2818048) {
            if (newCell != null && ((CellAttribute) newCell).getKind() == 2822400) {
                if (ValueUtil.isPresent(newCell.getAttribute(32716))) {
                    cell = cell.withAttribute(32716, newCell.getAttribute(32716));
                } else if (ValueUtil.isPresent(newCell.getAttribute(32709))) {
                    cell = cell.withAttribute(32709, newCell.getAttribute(32709));
                }
            }
            return cell.withTypedValue(value, type == -1 ? -2 : type);
        }
        
        // Kind 2822400: each attribute is set when newCell has it and removed when it hasn't; if
        // newCell isn't of that kind, both are removed.
        if (((CellAttribute) cell).getKind() == 2822400) {
            cell = oldCell.copy(sheet, sheet, false);
            if (newCell != null && ((CellAttribute) newCell).getKind() == 2822400) {
                if (ValueUtil.isPresent(cell.getAttribute(32716))) {
                    if (!ValueUtil.isPresent(newCell.getAttribute(32716))) {
                        cell = cell.withoutAttribute(32716);
                    } else {
                        cell = cell.withAttribute(32716, newCell.getAttribute(32716));
                    }
                } else if (ValueUtil.isPresent(newCell.getAttribute(32716))) {
                    cell = cell.withAttribute(32716, newCell.getAttribute(32716));
                }
                if (ValueUtil.isPresent(cell.getAttribute(32709))) {
                    if (!ValueUtil.isPresent(newCell.getAttribute(32709))) {
                        cell = cell.withoutAttribute(32709);
                    } else {
                        cell = cell.withAttribute(32709, newCell.getAttribute(32709));
                    }
                } else if (ValueUtil.isPresent(newCell.getAttribute(32709))) {
                    cell = cell.withAttribute(32709, newCell.getAttribute(32709));
                }
            } else {
                if (ValueUtil.isPresent(cell.getAttribute(32716))) {
                    cell = cell.withoutAttribute(32716);
                }
                if (ValueUtil.isPresent(cell.getAttribute(32709))) {
                    cell = cell.withoutAttribute(32709);
                }
            }
            // With revision tracking, attribute 32715 is dropped as well.
            if (this.trackRevisions && ValueUtil.isPresent(cell.getAttribute(32715))) {
                cell = cell.withoutAttribute(32715);
            }
            return cell.withTypedValue(value, type == -1 ? -2 : type);
        }
        
        if (newCell != null && ((CellAttribute) newCell).getKind() == 2822400) {
            if (ValueUtil.isPresent(newCell.getAttribute(32716))) {
                cell = cell.withAttribute(32716, newCell.getAttribute(32716));
            } else if (ValueUtil.isPresent(newCell.getAttribute(32709))) {
                cell = cell.withAttribute(32709, newCell.getAttribute(32709));
            }
        }
        return cell.withTypedValue(value, type == -1 ? -2 : type);
    }
    
    
    /**
     * Makes sure the last cell of a run of count * unit cells along the fill axis exists:
     * vertical, $y 4, count 3, unit 2 gives row 4 + 5 = 9.
     */
    protected void ensureCellOffset(int $y, int $x, int count, int unit) {
        count = count * unit - 1;
        ensureCell(vertical? $y + count: $y, vertical? $x: $x + count);
    }
    /**
     * Creates an empty cell only when none exists, so later writes find a cell to update.
     */
    protected void ensureCell(int $y, int $x) {
        if (sheet.getCell($y, $x) == null) {
            sheet.createCell($y, $x, null);
        }
    }
    
    /**
     * Writes value at column $x, row $y and keeps the stored cell in this.cell; an existing cell
     * is updated with the value, otherwise a new Cell is made. With revision tracking the old
     * value (null for a new cell) is recorded.
     */
    protected void setCellValue(int $x, int $y, Object value) {
        if ((cell = sheet.getCell($y, $x)) != null) {
            if (this.trackRevisions) {
                Object old = cell.getValue();
                sheet.setCell($y, $x, cell = cell.withValue(value), 0x401);
                recordEdit(sheet.getWorkbook(), $y, $x, old, value);
            } else {
                sheet.setCell($y, $x, cell = cell.withValue(value), 0x401);
            }
        } else {
            sheet.setCell($y, $x, new Cell(value), 0x401);
            
            if (this.trackRevisions) {
                recordEdit(sheet.getWorkbook(), $y, $x, null, value);
            }
        }
    }
    
    /**
     * Picks the cell to store: a pooled cell of cellType when one is set; otherwise, if this.cell
     * isn't null, a plain pooled cell when neither row nor column has a style and a type -2 one
     * when either has.
     */
    protected void setCellRaw(int $x, int $y, Object value) {
        if (this.cellType != -1) {
            cell = ObjectCellPool.getCachedTypedCell(value, this.cellType);
        } else if (cell != null) {
            if (this.sheet.getRowStyle($y) == -1 && this.sheet.getColumnStyle($x) == -1) {
                cell = ObjectCellPool.getCachedCell(value);
            } else {
                cell = ObjectCellPool.getCachedTypedCell(value, -2);
            }
        }
        // Tracking needs the old value, so it is read before setCell overwrites it.
        if (this.trackRevisions) {
            Object old = this.sheet.getValue($y, $x);
            this.sheet.setCell($y, $x, cell, 0x1);
            recordEdit(this.sheet.getWorkbook(), $y, $x, old, value);
        } else {
            sheet.setCell($y, $x, cell, 0x1);
        }
    }
    
    /**
     * Records a cell change for revision tracking, except in shared workbooks, and stores the
     * returned sequence number on the cell as property 16249 when it isn't negative.
     */
    protected void recordEdit(Workbook book, int $y, int $x, Object oldValue, Object newValue) {
        if (book.getShareManager().isShared()) return;

        CellAttributes attr = ClassLoaderUtil.createInstance("b.a2.j.m.q",
                "\u4fee\u8ba2\u5355\u5143\u683c", sheetIndex, oldValue, newValue, $y, $x, sheet.getWorkbook());
        int seq = RevisionTracker.recordCellEditNoCheck(book, attr);
        if (seq >= 0) {
            sheet.setCellProperty($y, $x, 16249, seq);
        }
    }

    /**
     * Writes newCell at column $x, row $y; a null cell in a row or column that has a style becomes
     * an empty pooled cell of type -2. The recorded new value is the original cell's value or
     * null.
     */
    protected void storeCell(int $x, int $y, CellData newCell) {
        Object value = newCell == null? null: newCell.getValue();
        if (newCell == null && (sheet.getRowStyle($y) != -1 || sheet.getColumnStyle($x) != -1)) {
            newCell = ObjectCellPool.getCachedTypedCell(null, -2);
        }
        if (this.trackRevisions) {
            Object old = sheet.getValue($y, $x);
            sheet.setCell($y, $x, newCell, 0x400);
            recordEdit(sheet.getWorkbook(), $y, $x, old, value);
        } else {
            sheet.setCell($y, $x, newCell, 0x400);
        }
    }
    protected void storeCurrent(int $x, int $y) {
        storeCell($x, $y, this.cell);
    }
    
    /**
     * Reads the cell at column $x, row $y into cell and cellValue, using the active sheet when
     * none is set. cellType becomes the cell's own type for kind 2822144, the sheet's style type
     * for other cells, and -1 for an empty cell.
     */
    protected CellData loadCell(int $x, int $y) {
        if (sheet == null) {
            sheet = workbook.getActiveSheet();
        }
        CellData data = sheet.getCellData($y, $x);
        cellValue = data == null? null: data.getValue();
        
        this.cellType = -1;
        if (data != null) {
            if (((CellAttribute) data).getKind() == 2822144) {
                this.cellType = data.getType();
            } else {
                this.cellType = sheet.getStyleType($y, $x);
            }
        }
        this.cell = data;
        return data;
    }

    /**
     * Reads count cells along the fill axis from ($x, $y), or returns null for 0.
     */
    protected CellData[] loadCells(int $x, int $y, int count) {
        CellData[] cells;
        if (count == 0) {
            return null;
        }
        cells = new CellData[count];
        if (vertical) {
            while (count > 0) {
                cells[--count] = sheet.getCellData($y + count, $x);
            }
        } else {
            while (count > 0) {
                cells[--count] = sheet.getCellData($y, $x + count);
            }
        }
        // Walks back from the end, so cellValue ends as the value of the first non-null cell and
        // keeps its old value when all are null.
        count = cells.length;
        while (count-- > 0) {
            if (cells[count] != null) {
                cellValue = cells[count].getValue();
            }
        }
        return cells;
    }

    protected CellData loadCellAt(int $x, int $y) {
        CellData data;
        // the series' count before the fill (a stop value) reads the active sheet, as loadCell does
        if (sheet == null) {
            sheet = workbook.getActiveSheet();
        }
        // Uses getCell, unlike loadCell's getCellData, and takes cellType only from a positive
        // style index.
        this.cell = data = this.sheet.getCell($y, $x);

        cellType = -1;
        if (data != null) {
            this.cellValue = data.getValue();
            // a cell with a style (a date's or percent's number format) gives it to the cells filled from it
            if (data.getStyleIndex() > 0) {
                cellType = data.getStyleIndex();
            }
        } else {
            this.cellValue = null;
        }
        return data;
    }
    
    /**
     * Stores the document manager's isLocked result for the model in doorCheckPassed.
     */
    protected static void updateDoorCheck(DocumentModel model) {
        doorCheckPassed = model.getContext().getDocumentManager().isLocked(model);
    }
    
    /**
     * Whole numbers become long keys, others doubles: 3.0 goes to fromLong(3) and 2.5 to
     * fromDouble; NaN and values beyond the long range fail the test and go to fromDouble.
     */
    protected static Object toCellValue(double d) {
        return d == (long) d? (Object) IntKeys.fromLong((long) d): IntKeys.fromDouble(d);
    }

    /**
     * Merges the filled cells into blocks of spanHeight by spanWidth from the last full block back
     * to start, after a ConversionCommand over the whole run; does nothing for a 1x1 span. E.g.
     * vertical, h 2, w 3, start 4, end 11: end becomes 10, and blocks start at rows 10, 8, 6 and
     * 4.
     */
    protected void fillExtent(int fixedIndex, int start, int end) {
        int h = spanHeight;
        int w = spanWidth;
        
        if (h == 1 && w == 1) {
            return;
        }
        
        int count = vertical? h: w;
        // end is moved back to where the last full block starts.
        if (count != 1) {
            end -= count - 1;
        }
        ChangeList list = new ChangeList();
        if (vertical) {
            list.add(new ConversionCommand(sheet, start, fixedIndex, end + h - 1, fixedIndex + w - 1, 0));
        } else {
            list.add(new ConversionCommand(sheet, fixedIndex, start, fixedIndex + h - 1, end + w - 1, 0));
        }
        list.add(new SheetRefreshEdit(sheet));
        // Each merge edit goes into the local list, which is closed and, when a fill undo list
        // exists, added to it as one entry.
        for (; end >= start; end -= count) {
            list.add(sheet.mergeCells(vertical? end: fixedIndex, vertical? fixedIndex: end, h, w, 0x4, false));
        }
        list.end();
        
        if (changeList != null) {
            changeList.add(list);
        }
    }
    
    /**
     * Moves ($x row, $y column) to the top-left of the merged range containing it, stores mask in
     * fillFlags for the checks that follow, and returns {row, column}, or null when isBlockedArea
     * refuses that single cell.
     */
    public static int[] findFillTarget(SheetModel sheet, int $x, int $y, int mask) {
        CellRange range = findDoorAt(sheet, $x, $y);
        if (range != null) {
            $x = range.getStartRow();
            $y = range.getStartColumn();
        }
        
        fillFlags = mask;
        // The cell is passed as a one-cell rectangle {column, row, column, row}.
        if (isBlockedArea(sheet.getWorkbook().getKey(), sheet, new int[][] {{$y, $x, $y, $x}}, true, false)) {
            return null;
        }

        return new int[] {$x, $y};
    }
    
    /**
     * Returns true to refuse a fill into the ranges, after showing a message in each check that
     * refuses. ranges are rectangles {startColumn, startRow, endColumn, endRow} with spanMode on,
     * or lane entries with spanMode off. Order: locked ranges and objects, Duplicable and merged
     * overlaps, object hits, then the rects from DoorManager. No ranges passes.
     */
    public static boolean isBlockedArea(String key, SheetModel book, int[][] ranges, boolean spanMode, boolean vertical) {
        CellStyleEntry[] entries;
        int count = ranges.length;
        if (count <= 0) {
            return false;
        }
        if (checkDoorsInRanges(book, ranges, spanMode, vertical)) {
            return true;
        }
        if (checkSheetRanges(book, ranges, spanMode, vertical)) {
            return true;
        }
        if (inDoorObjects(book, ranges)) {
            MessageBox.show("w10941");
            return true;
        }
        entries = DoorManager.getDoorRects(book.getDocument().getContext(), key, book.getIndex());
        
        int length;
        if (entries != null && (length = entries.length) > 0) {
            for (int i = 0; i < length; i++) {
                CellStyleEntry bounds = entries[i];
                if (bounds != null) {
                    int startRow = bounds.getStartRow(), endRow = bounds.getEndRow();
                    int startCol = bounds.getStartColumn(), endCol = bounds.getEndColumn();

                    // Rects of type 1 lose their first row and column before the overlap test.
                    if (entries[i].getType() == 1) {
                        startRow++;
                        startCol++;
                    }
                    for (int k = 0; k < count; k++) {
                        int[] r = ranges[k];
                        
                        int start = r[0];
                        int end = r[1];
                        int right = r[3];
                        int bottom = r[2];
                        
                        // Lane entries skip empty ones ([3] not positive) and are turned into row
                        // and column bounds; in vertical fills the rows run from [1] to [2] and
                        // the columns from [0] over [3] lanes.
                        if (!spanMode) {
                            if (right <= 0) {
                                continue;
                            }

                            int width = right;
                            if (vertical) {
                                right = bottom;
                                bottom = start + width - 1;
                            } else {
                                bottom = right;
                                right = start + r[4] - 1;
                                int tmp = start;
                                start = end;
                                end = tmp;
                            }
                        }

                        // Overlap test with rows end..right and columns start..bottom.
                        if (right >= startRow && end <= endRow
                                && bottom >= startCol && start <= endCol) {
                            MessageBox.show("w10329");
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Refuses locked ranges and handles link objects in each range, from last to first: an object
     * found asks the user, a refusal stops, and consent runs the link helpers on that range.
     */
    private static boolean checkDoorsInRanges(SheetModel book, int[][] ranges, boolean spanMode, boolean vertical) {
        int start, end, right, bottom, rows, columns, i = ranges.length;

        for (; i-- > 0; ) {
            int[] r = ranges[i];

            start = r[0];
            end = r[1];
            right = r[3];
            bottom = r[2];
            
            // Rectangles give rows and columns from their bounds, e.g. {2, 5, 4, 9} is 5 rows by 3
            // columns at row 5, column 2.
            if (spanMode) {
                rows = right - (end - 1);
                columns = bottom - (start - 1);
            } else {
                if (right <= 0) {
                    continue;
                }
                
                int width = right;
                rows = bottom - end + 1;
                if (vertical) {
                    columns = width;
                } else {
                    int tmp = start;
                    start = end;
                    end = tmp;
                    columns = rows;
                    rows = r[4];
                }
            }

            if (book.isRangeLocked(end, start, end + rows - 1, start + columns - 1, false)) {
                MessageBox.show("w11392");
                return true;
            }
            
            // Bit 16 skips this prompt. Accepting sets the sign bit, which makes fillFlags
            // negative and fails the fillFlags >= 0 test for later ranges until fill resets the
            // flags.
            if ((fillFlags & 16) == 0 && fillFlags >= 0 && SheetRangeOps.hasObjectAt(book, end, start, rows, columns)) {
                if (MessageBox.show("w20430") == 0) {
                    fillFlags |= 0x80000000;  // 后续范围不再提示链接
                    LinkUtil.checkLinkAt(book, end, start);
                    LinkUtil.refreshAndRestoreLinks(book.getWorkbook(), book, end, start, rows, columns, false);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any range, read as {startColumn, startRow, endColumn, endRow}, overlaps an object
     * according to SheetHitUtil.overlapsObjects.
     */
    private static boolean inDoorObjects(SheetModel sheet, int[][] ranges) {
        int i = ranges.length;

        for (; i-- > 0; ) {
            if (SheetHitUtil.overlapsObjects(sheet, ranges[i][1], ranges[i][0], ranges[i][3], ranges[i][2])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses Duplicable and merged-range overlaps that fillFlags doesn't let applyOperation
     * handle later.
     */
    private static boolean checkSheetRanges(SheetModel book, int[][] ranges, boolean spanMode, boolean vertical) {
        int start, end, right, bottom, i = ranges.length;
        for (; i-- > 0; ) {
            int[] r = ranges[i];
            
            start = r[0];
            end = r[1];
            right = r[3];
            bottom = r[2];
            
            if (!spanMode) {
                if (right <= 0) {
                    continue;
                }
                
                int width = right;
                right = bottom;
                if (vertical) {
                    bottom = width + start - 1;
                } else {
                    width = start;
                    start = end;
                    end = width;
                    bottom = right + start - 1;
                    right = end + r[4] - 1;
                }
            }
            
            // Without bit 4 a Duplicable overlap is refused here; with it, applyOperation asks
            // later and clears it.
            if ((fillFlags & 4) == 0) {
                Duplicable dup = book.getDuplicable();
                if (dup != null && dup.overlaps(end, start, right, bottom)) {
                    MessageBox.show("w10557");
                    return true;
                }
            }
            
            // Without bit 1 overlapping merged ranges are refused here; with it, applyOperation
            // asks later and unmerges them.
            if ((fillFlags & 1) == 0 && DoorLayoutUtil.hasDoorOverlapInRange(book, end, start, right, bottom)) {
                MessageBox.show("w10505");
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Drops the merge area and per-cell state so a later fill on this instance must build them
     * again.
     */
    protected void reset() {
        if (mergeArea != null) {
            mergeArea.dispose();
            mergeArea = null;
        }
        sheet = null;
        cell = null;
        cellValue = null;
    }
    
    /**
     * @return  区域内没有合并区域时返回 "", 区域正好是一个合并区域时返回该区域, 否则返回 null
     */
    protected static Object checkDoorBlock(SheetModel sheet, int $y, int $x, int $yl, int $xl) {
        // Here $x and $y are the row and column of the block's top-left and $xl and $yl its height
        // and width. The "" and null results are compared by identity in hasValueAt; a string
        // literal is always the same interned object.
        CellRange door = findDoorAt(sheet, $x, $y);
        if (door == null) {
            for (int i = $x; i < $x + $xl; ++i) {
                for (int j = $y; j < $y + $yl; ++j) {
                    if (findDoorAt(sheet, i, j) != null) {
                        return null;
                    }
                }
            }
            return "";
        }
        // atOrigin comes from the findDoorAt call above; the block must start at the range's
        // corner and end exactly at its last row and column.
        if (atOrigin && $y + $yl == door.getEndColumn() + 1 && $x + $xl == door.getEndRow() + 1) {
            return door;
        }
        return null;
    }

    /**
     * Finds the range from getMergedRanges that contains row $x, column $y, or null, and sets
     * atOrigin and doorFlags for it.
     */
    protected static CellRange findDoorAt(SheetModel sheet, int $x, int $y) {
        Vector doors = sheet.getMergedRanges();
        if (doors == null) {
            return null;
        }

        // The format lookups filter first: unless the cell's format, or in row 0 the column's, or
        // in column 0 the row's, has the merge flag, no range is searched.
        CellStyle style = sheet.getCellFormat($x, $y);
        if (style == null || !style.hasMerge) {
            if ($x != INDEX_START || (style = sheet.getColumnFormat($y)) == null || !style.hasMerge) {
                if ($y != INDEX_START || (style = sheet.getRowFormat($x)) == null || !style.hasMerge) {
                    return null;
                }
            }
        }

        int i, left, top, right, bottom;
        CellRange door;
        // atOrigin is cleared first so a miss leaves it false; ranges are searched from last to
        // first and the first one holding the cell wins.
        for (atOrigin = false, i = doors.size(); i-- > 0; ) {
            door = (CellRange) doors.get(i);
            
            left = $y - door.getStartColumn();
            if (left < 0) {
                continue;
            }

            top = $x - door.getStartRow();
            if (top < 0) {
                continue;
            }

            right = $y - door.getEndColumn();
            if (right > 0) {
                continue;
            }
            bottom = $x - door.getEndRow();
            if (bottom > 0) {
                continue;
            }
            
            atOrigin = top == 0 && left == 0;
            
            // E.g. range rows 5-7, columns 2-4 and cell row 6, column 2: top 1, left 0, right -2,
            // bottom -1 give 2 + 4 + 8 = 14.
            doorFlags = (atOrigin? 0: (top > 0? 2: 0) + (left > 0? 1: 0)) +
                         (right < 0? 4: 0) + (bottom < 0? 8: 0);
            return door;
        }
        return null;
    }

    /**
     * Shows the layout error and returns true so callers can return it to stop.
     */
    protected static boolean reportError() {
        MessageBox.show("w10324");
        return true;
    }

    /**
     * Steps through start..end along the fill axis in blocks of stepB cells (vertical) or stepA,
     * each of which must touch no merged range or be exactly one merged range. True when a block
     * fails or the cells don't divide evenly: start 5, end 10, step 3 gives blocks 5-7 and 8-10
     * and false; end 11 leaves 1 cell and gives true.
     */
    protected boolean hasBlockedRange(SheetModel sheet, int fixedIndex, int start, int end, int stepA, int stepB) {
        int width = end - (start - 1);
        if (vertical) {
            while (width >= stepB && checkDoorBlock(sheet, fixedIndex, start, stepA, stepB) != null) {
                start += stepB;
                width -= stepB;
            }
        } else {
            while (width >= stepA && checkDoorBlock(sheet, start, fixedIndex, stepA, stepB) != null) {
                start += stepA;
                width -= stepA;
            }
        }
        return width != 0;
    }

    /**
     * True when any cell of start..end in lane fixedIndex lies in a range from getMergedRanges; an
     * empty run gives false.
     */
    protected boolean hasValueAt(SheetModel sheet, int fixedIndex, int start, int end) {
        int width = end - (start - 1);
        if (width > 0) {
            boolean c = vertical
                    ? checkDoorBlock(sheet, fixedIndex, start, 1, width) != ""
                    : checkDoorBlock(sheet, start, fixedIndex, width, 1) != "";
            if (c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the entries of the next limit - 1 lanes after lane count that cover the same
     * start..end as invalidated ([3] = -1). Returns false once all are found, true if some are
     * missing. E.g. a range over lanes 4-6: entries for lanes 5 and 6 take limit from 3 to 1,
     * giving false.
     */
    protected boolean invalidateRows(int start, int end, int count, int[][] ranges, int index, int limit) {
        int[] rs;

        int i = count + 1;
        while (index < ranges.length) {
            rs = ranges[index++];
            if (i == rs[0] && start == rs[1] && end == rs[2]) {
                i++;
                rs[3] = -1;
                if (--limit < 2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes the source range's width and height into chunks[3] and [4], measured from the source
     * cell to its end (from its start when reversed). E.g. vertical, range columns 2-3 rows 5-6,
     * lane 2, start 5: width 2, height 2, and the lane 3 entry is invalidated. True when the
     * neighbouring lanes don't match.
     */
    protected boolean computeSpanFromDoor(int[][] ranges, int[] chunks, CellRange door, int index, int start, int end, int offset) {
        int halt = door.getEndColumn(), last = door.getEndRow();
        int width, height, count;
        
        if (vertical) {
            count = width = halt - (index - 1);
            height = last - ((reversed ? door.getStartRow() : start) - 1);
        } else {
            count = height = last - (index - 1);
            width = halt - ((reversed ? door.getStartColumn() : start) - 1);
        }
        
        if (count > 1 && invalidateRows(start, end, index, ranges, offset, count)) {
            return true;
        }

        chunks[3] = width;
        chunks[4] = height;

        return false;
    }

    /**
     * Checks that lane entries fit the merged ranges: each run's source cell must be free or at an
     * allowed corner, and the rest must be free or tile into blocks of the source's size. True
     * refuses the layout.
     */
    protected boolean hasBlockedCells(SheetModel sheet, int[][] ranges) {
        int[] rs;
        CellRange door;
        int $x, $y, $xl, $yl, start, end, index, size = ranges.length;
        
        for (index = INDEX_START; index < size; index++) {
            rs = ranges[index];
            if (rs[3] < 0) {
                continue;
            }
            
            $y = rs[0];
            $x = rs[1];
            $xl = rs[2];
            
            start = $x;
            // The source cell is the start of the run, or its end when reversed; in vertical fills
            // the run goes along rows in column rs[0].
            end = reversed? $xl: start;
            if ((door = findDoorAt(sheet, vertical? end: $y, vertical? $y: end)) == null) {
                // No merged range at the source: the rest of the run, without the source cell,
                // must touch no merged range.
                if (reversed) {
                    $xl--;
                } else {
                    $x++;
                }
                if (hasValueAt(sheet, $y, $x, $xl)) {
                    return true;
                }
                continue;
            }
            
            // Allowed corners: not reversed needs the first row and column (mask 1 | 2); reversed
            // vertical the first column and last row (1 | 8); reversed horizontal the first row
            // and last column (2 | 4).
            if ((doorFlags & (reversed
                    ? (vertical? 9: 6)
                    : 3)) != 0) {
                return true;
            }
            
            if (computeSpanFromDoor(ranges, rs, door, $y, $x, $xl, index + 1)) {
                return true;
            }
            
            // The source block's length along the fill axis ([4] vertical, [3] otherwise) is
            // skipped, and the rest must tile into same-size merged ranges.
            $yl = rs[vertical? 4: 3];
            if (reversed) {
                $xl -= $yl;
            } else {
                $x += $yl;
            }

            if (hasBlockedRange(sheet, $y, $x, $xl, rs[3], rs[4])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any entry's whole run, source cell included, touches a range from getMergedRanges.
     */
    protected boolean hasValues(SheetModel sheet, int[][] ranges) {
        int size = ranges.length;

        for (int index = INDEX_START; index < size; index++) {
            int[] rs = ranges[index];
            
            int $y = rs[0];
            int $x = rs[1];
            int $xl = rs[2];
            
            if (hasValueAt(sheet, $y, $x, $xl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same checks as hasBlockedCells; collectFillRanges uses it for ungrouped entries.
     */
    protected boolean hasBlockedRows(SheetModel sheet, int[][] ranges) {
        int[] rs;
        CellRange door;
        int $x, $y, $xl, $yl, start, end, index, size = ranges.length;

        index = INDEX_START;
        for (; index < size; index++) {
            rs = ranges[index];
            if (rs[3] < 0) {
                continue;
            }
            
            $y = rs[0];
            $x = rs[1];
            $xl = rs[2];
            
            start = $x;
            end = reversed? $xl: start;
            if ((door = findDoorAt(sheet, vertical? end: $y, vertical? $y: end)) == null) {
                if (reversed) {
                    $xl--;
                } else {
                    $x++;
                }
                if (hasValueAt(sheet, $y, $x, $xl)) {
                    return true;
                }
                continue;
            }
            
            if ((doorFlags & (reversed
                    ? (vertical? 9: 6)
                    : 3)) != 0) {
                return true;
            }
            
            if (computeSpanFromDoor(ranges, rs, door, $y, $x, $xl, index + 1)) {
                return true;
            }
            
            $yl = rs[vertical? 4: 3];
            if (reversed) {
                $xl -= $yl;
            } else {
                $x += $yl;
            }

            if (hasBlockedRange(sheet, $y, $x, $xl, rs[3], rs[4])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks grouped entries lane by lane, with each lane's consecutive segments handled together.
     * If the first segment's start is free, the rest of it and every later segment must be free;
     * if it is in a merged range, that range must start there and the segments must tile into its
     * size. Any invalidated segment after the first refuses the layout.
     */
    protected boolean hasBlockedColumns(SheetModel sheet, int[][] ranges) {
        int index, $x, $y, $xl, prevStart, nextStart, size = ranges.length;
        int[] rs;
        CellRange door;
        index = INDEX_START;
        for (; index < size; index++) {
            rs = ranges[index];
            $x = rs[0];
            if (rs[3] < 0) {
                // An invalidated first segment skips the whole lane.
                while (index + 1 < size && ranges[index + 1][0] == $x) {
                    index++;
                }
                continue;
            }
            
            $y = rs[1];
            $xl = rs[2];
            
            if ((door = findDoorAt(sheet, vertical? $y: $x, vertical? $x: $y)) == null) {
                // Only the first segment loses its source cell; later segments are checked whole.
                $y++;
                do {
                    if (hasValueAt(sheet, $x, $y, $xl)) {
                        return true;
                    }
                    if (++index < size && (rs = ranges[index])[0] == $x) {
                        if (rs[3] < 0) {
                            return true;
                        }
                        $y = rs[1];
                        $xl = rs[2];
                    } else {
                        break;
                    }
                } while (true);
                
                // Steps back one entry because the for loop's index++ moves on to the next lane.
                index--;
                continue;
            }
            
            // The first segment must start at a merged range's top-left corner, whatever the
            // direction, and its neighbouring lanes must match.
            if (!atOrigin || computeSpanFromDoor(ranges, rs, door, $x, $y, $xl, index + 1)) {
                return true;
            }
            
            nextStart = rs[3];
            prevStart = rs[4];
            $y += vertical? prevStart: nextStart;

            do {
                if (hasBlockedRange(sheet, $x, $y, $xl, nextStart, prevStart)) {
                    return true;
                }
                if (++index < size && (rs = ranges[index])[0] == $x) {
                    if (rs[3] < 0) {
                        return true;
                    }
                    $y = rs[1];
                    $xl = rs[2];
                } else {
                    break;
                }
            } while (true);
            
            index--;
        }
        return false;
    }

    /**
     * True when columns $x..$xl and rows $y..$yl overlap any range from getMergedRanges.
     */
    static boolean isInsideDoor(SheetModel sheet, int $x, int $y, int $xl, int $yl) {
        Vector doors = sheet.getMergedRanges();
        if (doors != null) {
            CellRange range;
            for (int i = doors.size(); i-- > 0; ) {
                range = (CellRange) doors.get(i);
                if ($x > range.getEndColumn() ||
                        $xl < range.getStartColumn() ||
                        $y > range.getEndRow() ||
                        $yl < range.getStartRow()) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    
    /**
     * True when any rectangle {startColumn, startRow, endColumn, endRow} overlaps any range from
     * getMergedRanges.
     */
    protected boolean overlapsDoors(SheetModel sheet, int[][] ranges) {
        int index;
        int[] rs;

        Vector doors = sheet.getMergedRanges();
        if (doors != null) {
            CellRange range;
            for (int i = doors.size(); i-- > 0; ) {
                range = (CellRange) doors.get(i);
                index = ranges.length;
                while (index-- > 0) {
                    rs = ranges[index];
                    if (rs[0] > range.getEndColumn() ||
                            rs[2] < range.getStartColumn() ||
                            rs[1] > range.getEndRow() ||
                            rs[3] < range.getStartRow()) {
                        continue;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts the swapped block back to columns and rows before the overlap test, so horizontal
     * fills pass $y..$yl as columns.
     */
    protected boolean hasConflict(int $x, int $xl, int $y, int $yl) {
        return vertical
                ? isInsideDoor(sheet, $x, $y, $xl, $yl)
                : isInsideDoor(sheet, $y, $x, $yl, $xl);
    }

    /**
     * One entry per lane, each {lane, $y, $yl, 1, 1}: $x 2, $xl 4, $y 5, $yl 9 gives {2, 5, 9, 1,
     * 1}, {3, 5, 9, 1, 1}, {4, 5, 9, 1, 1}. Each is a separate array because the checks change [3]
     * and [4] per entry.
     */
    protected int[][] buildRanges(int $x, int $xl, int $y, int $yl) {
        int[] r = {$x, $y, $yl, 1, 1};
        int count = $xl - $x + 1;
        int[][] buffer = new int[count][];
        buffer[INDEX_START] = r;
        while (--count > 0) {
            (buffer[count] = r.clone())[0] = $x + count;
        }
        return buffer;
    }

    /**
     * Collects an entry {cursor, start, end, 1, 1} for each segment the merge area reports per
     * step, until its computeSpan returns a negative count. One-cell segments (start equals end)
     * are left out unless includeEmpty is set.
     */
    protected int[][] collectRanges(boolean includeEmpty) {
        int[][] buffer = new int[10][];
        int n = 0;
        MergeArea area = mergeArea;
        int count;
        int index = 0;

        for (; (count = area.computeSpan(index)) >= 0; index++) {
            for (int k = 0; k < count; k++) {
                int $y = area.rowIndexes[k];
                int $ym = area.colIndexes[k];
                if ($y == $ym && !includeEmpty) {
                    continue;
                }
                int[] r = {area.cursor, $y, $ym, 1, 1};
                if (n == buffer.length) {
                    int[][] tmp = buffer;
                    // Capacity doubles up to 32768 entries, then jumps to 1048576, then grows by
                    // 64: 10 becomes 20, 40 and so on.
                    buffer = new int[n <= 32768 ? n * 2 : n < 1048576 ? 1048576 : (n + 64)][];
                    System.arraycopy(tmp, 0, buffer, 0, n);
                }
                buffer[n++] = r;
            }
        }
        // The array is trimmed to the entries found.
        if (n != buffer.length) {
            int[][] tmp = buffer;
            buffer = new int[n][];
            System.arraycopy(tmp, 0, buffer, 0, n);
        }
        return buffer;
    }

    /**
     * Null tells the caller that hasBlockedCells refused the layout; without a conflict the
     * entries are returned unchecked.
     */
    protected int[][] rangesForSelection(SheetModel sheet, int $x, int $xl, int $y, int $yl) {
        int[][] ranges = buildRanges($x, $xl, $y, $yl);
        return conflictFound && hasBlockedCells(sheet, ranges) ? null : ranges;
    }

    
    /**
     * Grouped fills keep one-cell segments and are checked by hasBlockedColumns, others by
     * hasBlockedRows; null means refused, and without a conflict nothing is checked.
     */
    protected int[][] collectFillRanges(SheetModel sheet, boolean grouped) {
        int[][] ranges = collectRanges(grouped);
        if (grouped) {
            return conflictFound && hasBlockedColumns(sheet, ranges) ? null : ranges;
        }
        return conflictFound && hasBlockedRows(sheet, ranges) ? null : ranges;
    }

    /**
     * null gives the merge area regions to FillState with lock on; other ranges go with lock off.
     */
    protected void applyDoorRanges(int[][] ranges) {
        if (ranges == null) {
            setRanges(mergeArea.regions, true);
            return;
        }
        setRanges(ranges, false);
    }

    /**
     * Runs the rectangle checks of isBlockedArea on the merge area regions of the current sheet.
     */
    protected boolean isBlocked() {
        return isBlockedArea(sheetKey, sheet, mergeArea.regions, true, true);
    }

    /**
     * Sums the fill-axis lengths of entries start..end inclusive: entries 5..9 and 12..12 give 5 +
     * 1 = 6.
     */
    static int sumWidths(int[][] ranges, int start, int end) {
        int[] rs;
        int total = 0;
        while (start <= end) {
            rs = ranges[start++];
            total += rs[2] - rs[1] + 1;
        }
        return total;
    }

    /**
     * Sets the sheet and direction in FillState before a sheet is written; clearFlags resets them
     * when fill ends.
     */
    static void updateFlags(SheetModel sheet, boolean vertical, boolean reversed) {
        FillState.setSheet(sheet, vertical, reversed);
    }
    
    static void clearFlags() {
        FillState.setSheet(null, false, false);
    }

    static void setRanges(int[][] ranges, boolean lock) {
        FillState.setRanges(ranges, lock);
    }
    
    /**
     * Converts the end index into a length for FillState: start 3, end 7 gives 5.
     */
    static void refreshRange(int $y, int $x, int start, int end, int mask) {
        FillState.markRange($y, $x, start, end - start + 1, mask);
    }

    static void updateRange(int[][] ranges, int start, int end, int mask) {
        FillState.updateRanges(ranges, start, end, mask);
    }
    
    static void removeRange(int[][] ranges, int l, int r) {
        FillState.removeRanges(ranges, l, r);
    }
}
