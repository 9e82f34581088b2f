/*
 * Dialog that creates names from the labels on the edges of each selected range and then defines
 * those names over the range body. buildNameData reads the strings DefineNameDialog.cellName gives
 * for each range's top row, left column, right column, bottom row and four corners, and packs an
 * edge bitmask that selectSideMask and pruneEmptySides narrow to preselect the checkboxes. On OK,
 * actionPerformed closes the dialog and hands the saved bounds, names and checked sides to
 * applyNames. applyNames turns recalculation off, names each range through applyRanges and
 * applyRangeNames, and records the batch in the ChangeList the constructor installed. The static
 * flag namesApplied carries through these calls whether anything was defined.
 */
package app.cellnames;

import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.overlay.PrintRangeManager;
import app.persist.CellStore;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.EmbedSSUtil;
import app.commands.RefreshHelper;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.doors.undo.ChangeList;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ETitle;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class RegionData extends EDialog implements ActionListener {
    /**
     * Passed to init and replaced by its result each time a dialog builds its controls, so it
     * carries over between dialog instances.
     */
    private static int windowState = 0;
    private ECheckBox topRowCheck;
    private ECheckBox leftColumnCheck;
    private ECheckBox bottomRowCheck;
    private ECheckBox rightColumnCheck;
    private SheetModel sheet;
    /**
     * One row per selected range: start row, start column, end row, end column, then the edge
     * bitmask from fillNameData.
     */
    private int[][] rangeBounds;
    /**
     * Per range, five string arrays: top row by column, left column by row, right column by row,
     * bottom row by column, and the four corners.
     */
    private String[][][] rangeNames;
    /**
     * Static, and cleared at the start of each call to applyNames.
     */
    private static boolean namesApplied = false;

    public RegionData(Frame frame, Workbook workbook, SheetView sheetView) {
        super(frame, true);
        sheet = workbook.getActiveSheet();
        setTitle("指定名称");
        Vector selection = sheet.getSelectedRanges();
        // keepAll is false, so each mask is narrowed to the edges worth preselecting.
        Object[] names = buildNameData(sheet, selection, false);
        if (names != null) {
            // The type checks unpack the Object[] result; with an empty selection buildNameData
            // returns null and both fields stay null.
            if (names[0] instanceof int[][]) {
                rangeBounds = (int[][]) names[0];
            }
            if (names[1] instanceof String[][][]) {
                rangeNames = (String[][][]) names[1];
            }
        }
        // initControls reads rangeBounds[0], so the dialog needs at least one selected range by
        // this point.
        initControls();
        if (sheetView != null) {
            sheetView.stopEditing();
        }
        // applyNames later finishes, embeds and clears this ChangeList, so it has to be installed
        // before the dialog is shown.
        PrintRangeManager.setPendingActions(new ChangeList());
        show();
    }

    /**
     * Returns null for a null or empty list, otherwise {bounds, names} shaped like rangeBounds and
     * rangeNames. A null entry in ranges leaves its bounds row all zero and its name arrays null.
     * keepAll true keeps every edge that holds a name; false narrows the mask by the range's shape
     * and contents.
     */
    public static Object[] buildNameData(SheetModel sheetModel, Vector ranges, boolean keepAll) {
        int size;
        if (ranges == null || (size = ranges.size()) <= 0) {
            return null;
        }
        int[][] bounds = new int[size][5];
        String[][][] names = new String[size][5][];
        int i = size;
        // Each slot is filled on its own, so walking from the last range down gives the same
        // result as any other order.
        while (i-- > 0) {
            CellRange range = (CellRange) ranges.get(i);
            if (range != null) {
                bounds[i][0] = range.getStartRow();
                bounds[i][1] = range.getStartColumn();
                bounds[i][2] = range.getEndRow();
                bounds[i][3] = range.getEndColumn();
                bounds[i][4] = fillNameData(names, keepAll, sheetModel, i, bounds[i][0], bounds[i][1], bounds[i][2], bounds[i][3]);
            }
        }
        return new Object[]{bounds, names};
    }

    // Edge bits: 1 top row, 2 left column, 4 right column, 8 bottom row; index 4 holds the corner cells.
    private static int fillNameData(String[][][] names, boolean keepAll, SheetModel sheetModel, int index, int minX, int minY, int maxX, int maxY) {
        // X is the row and Y the column here, since buildNameData passes start row, start column,
        // end row, end column. Each edge loop stores one string per cell, null where cellName
        // finds none, and sets that edge's bit on any non-null entry.
        Workbook workbook = sheetModel.getWorkbook();
        int edges = 0;
        names[index][0] = new String[maxY - minY + 1];
        int j = minY;
        int k = 0;
        while (j <= maxY) {
            names[index][0][k] = DefineNameDialog.cellName(workbook, sheetModel, minX, j);
            if (names[index][0][k] != null) {
                edges |= 1;
            }
            j++;
            k++;
        }
        names[index][1] = new String[maxX - minX + 1];
        int j2 = minX;
        int k2 = 0;
        while (j2 <= maxX) {
            names[index][1][k2] = DefineNameDialog.cellName(workbook, sheetModel, j2, minY);
            if (names[index][1][k2] != null) {
                edges |= 2;
            }
            j2++;
            k2++;
        }
        names[index][2] = new String[maxX - minX + 1];
        int j3 = minX;
        int k3 = 0;
        while (j3 <= maxX) {
            names[index][2][k3] = DefineNameDialog.cellName(workbook, sheetModel, j3, maxY);
            if (names[index][2][k3] != null) {
                edges |= 4;
            }
            j3++;
            k3++;
        }
        names[index][3] = new String[maxY - minY + 1];
        int j4 = minY;
        int k4 = 0;
        while (j4 <= maxY) {
            names[index][3][k4] = DefineNameDialog.cellName(workbook, sheetModel, maxX, j4);
            if (names[index][3][k4] != null) {
                edges |= 8;
            }
            j4++;
            k4++;
        }
        // With keepAll false the mask is first cut by shape, then perpendicular edges with nothing
        // past the shared corner are dropped; the corners below are filled either way.
        if (!keepAll) {
            edges = selectSideMask(edges, minX, minY, maxX, maxY);
            edges = pruneEmptySides(edges, names[index]);
        }
        // Corners in the order top-left, top-right, bottom-left, bottom-right; applyRangeNames
        // picks one for each pair of chosen adjacent edges.
        names[index][4] = new String[4];
        names[index][4][0] = DefineNameDialog.cellName(workbook, sheetModel, minX, minY);
        names[index][4][1] = DefineNameDialog.cellName(workbook, sheetModel, minX, maxY);
        names[index][4][2] = DefineNameDialog.cellName(workbook, sheetModel, maxX, minY);
        names[index][4][3] = DefineNameDialog.cellName(workbook, sheetModel, maxX, maxY);
        return edges;
    }

    /**
     * For each edge still set, looks at its two perpendicular edges and clears a perpendicular bit
     * when that edge has no non-empty string outside the cell it shares with this one. Blocks run
     * top, left, right, bottom on the running mask, so a bit cleared early is not checked later.
     * Null names gives 0. Example: mask 3 with a left column named only in its top cell: the top
     * block clears bit 2 and 1 is returned.
     */
    private static int pruneEmptySides(int mask, String[][] names) {
        if (names == null) {

            return 0;
        }
        String[] inner = null;
        boolean empty;
        int i;

        // The masks 13, 11, 14 and 7 clear bit 2, 4, 1 and 8 respectively.
        if ((mask & 1) != 0) {

            inner = names[1];
            empty = false;
            if (inner != null) {
                // The flag is set once a non-empty string turns up; the bit is cleared only if
                // none does, so a one-entry edge array is always cleared.
                for (i = 1; i < inner.length; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 13;
                }
            }

            inner = names[2];
            empty = false;
            if (inner != null) {
                for (i = 1; i < inner.length; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 11;
                }
            }
        }

        if ((mask & 2) != 0) {

            inner = names[0];
            empty = false;
            if (inner != null) {
                for (i = 1; i < inner.length; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 14;
                }
            }

            inner = names[3];
            empty = false;
            if (inner != null) {
                for (i = 1; i < inner.length; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 7;
                }
            }
        }

        if ((mask & 4) != 0) {

            inner = names[0];
            empty = false;
            if (inner != null) {
                // The right column shares the last cell of the top and bottom rows, so these scans
                // stop before the last index.
                for (i = 0; i < inner.length - 1; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 14;
                }
            }

            inner = names[3];
            empty = false;
            if (inner != null) {
                for (i = 0; i < inner.length - 1; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 7;
                }
            }
        }

        if ((mask & 8) != 0) {

            inner = names[1];
            empty = false;
            if (inner != null) {
                for (i = 0; i < inner.length - 1; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 13;
                }
            }

            inner = names[2];
            empty = false;
            if (inner != null) {
                for (i = 0; i < inner.length - 1; ++i) {

                    if (inner[i] != null && inner[i].length() > 0) {

                        empty = true;
                        break;
                    }
                }

                if (!empty) {

                    mask &= 11;
                }
            }
        }
        return mask;
    }

    /**
     * width and height are end minus start, so 0 means a single row or column. A single cell keeps
     * no edge; a single row keeps left before right and a single column top before bottom; two
     * rows let top exclude bottom and two columns let left exclude right, the same pairs
     * isValidRange rejects. Example: two rows by three columns with mask 15 reaches width 1,
     * default height, and returns 7.
     */
    private static int selectSideMask(int mask, int minX, int minY, int maxX, int maxY) {
        int width = maxX - minX;
        int height = maxY - minY;
        switch (width) {
            case 0:
                switch (height) {
                    case 0:
                        return 0;
                    default:
                        return (mask & 2) != 0 ? 2 : (mask & 4) != 0 ? 4 : 0;
                }
            case 1:
                switch (height) {
                    case 0:
                        return (mask & 1) != 0 ? 1 : (mask & 8) != 0 ? 8 : 0;
                    case 1:
                        if ((mask & 1) != 0) {
                            mask &= 7;
                        }
                        if ((mask & 2) != 0) {
                            mask &= 11;
                        }
                        return mask;
                    default:
                        if ((mask & 1) != 0) {
                            mask &= 7;
                        }
                        return mask;
                }
            default:
                switch (height) {
                    case 0:
                        return (mask & 1) != 0 ? 1 : (mask & 8) != 0 ? 8 : 0;
                    case 1:
                        if ((mask & 2) != 0) {
                            mask &= 11;
                        }
                        return mask;
                    default:
                        return mask;
                }
        }
    }

    /**
     * Preselects from the first range's mask only. Bottom is considered only when top is unset and
     * right only when left is unset, so opposite edges never start checked together.
     */
    private void initControls() {
        new ETitle("名称创建于", 161).added(panel, 0, 0);
        topRowCheck = new ECheckBox("首行(T)", false, 'T', this);
        leftColumnCheck = new ECheckBox("最左列(L)", false, 'L', this);
        bottomRowCheck = new ECheckBox("末行(B)", false, 'B', this);
        rightColumnCheck = new ECheckBox("最右列(R)", false, 'R', this);
        topRowCheck.added(panel, 5, 20);
        leftColumnCheck.added(panel, 5, 40);
        bottomRowCheck.added(panel, 5, 60);
        rightColumnCheck.added(panel, 5, 80);
        int edges = rangeBounds[0][4];
        topRowCheck.setSelected((edges & 1) != 0);
        leftColumnCheck.setSelected((edges & 2) != 0);
        if ((edges & 1) == 0) {
            bottomRowCheck.setSelected((edges & 8) != 0);
        }
        if ((edges & 2) == 0) {
            rightColumnCheck.setSelected((edges & 4) != 0);
        }

        ok = new EButton("确定");
        ok.added(panel, 0, 108);
        ok.addActionListener(this);
        cancel = new EButton("取消");
        cancel.added(panel, 84, 108);
        windowState = init(windowState, 161, 130);
    }

    public void actionPerformed(ActionEvent event) {
        // Same order as the mask bits 1, 2, 4, 8; applyNames and everything below it index sides
        // as 0 top, 1 left, 2 right, 3 bottom.
        boolean[] sides = new boolean[]{
                topRowCheck.isSelected(),
                leftColumnCheck.isSelected(),
                rightColumnCheck.isSelected(),
                bottomRowCheck.isSelected()
        };
        // close() runs extraAction, which drops these fields, so they are read first
        int[][] bounds = rangeBounds;
        String[][][] names = rangeNames;
        SheetModel target = sheet;
        close();
        applyNames(bounds, names, target, sides, true);
    }

    /**
     * Recalculation is off while names are defined and is then put back to its earlier state. With
     * record true and at least one name defined, the formula bar's function list is reloaded and
     * the pending ChangeList is finished and embedded under the step label. With record false the
     * list is neither finished nor embedded. The pending slot is set to null either way.
     */
    public static void applyNames(int[][] bounds, String[][][] names, SheetModel sheetModel, boolean[] sides, boolean record) {
        Workbook workbook = sheetModel.getWorkbook();
        CellStore store = workbook.getCellStore();
        boolean recalc = store.isRecalcEnabled();
        store.setRecalcEnabled(false);
        namesApplied = false;
        applyRanges(bounds, names, sheetModel, sides);
        store.setRecalcEnabled(recalc);
        if (record && namesApplied) {
            sheetModel.getApplication().getMainFrame().formulaBar.loadFunctionItems(true);
            ChangeList changes = PrintRangeManager.getPendingActions();
            changes.finish();
            EmbedSSUtil.embedCell(changes, workbook, "设置单元格名称");
            // every formula again, as Define Name's close does: the ones that read a name just
            // made (#NAME? until now) are queued for no local recalculation
            RecalcEngine.recalcNaturalIfReady(workbook);
        }
        PrintRangeManager.setPendingActions(null);
    }

    /**
     * Stops at the first range whose sides do not fit or whose naming fails, and names defined for
     * earlier ranges stay. Null bounds only clears the cache, which is nulled on each exit path.
     */
    private static void applyRanges(int[][] bounds, String[][][] names, SheetModel sheetModel, boolean[] sides) {
        if (bounds != null) {
            int count = bounds.length;
            for (int i = 0; i < count; ++i) {
                if (!isValidRange(bounds[i], sides)) {
                    // The warning appears whenever the chosen edges do not fit the range.
                    MessageBox.showMessage("w10700");
                    PrintRangeManager.cachedSheet = null;
                    return;
                }
                if (!applyRangeNames(sheetModel, bounds[i], sides, names[i])) {
                    PrintRangeManager.cachedSheet = null;
                    return;
                }
            }
        }
        PrintRangeManager.cachedSheet = null;
    }

    /**
     * width counts rows and height columns here. One row rules out top and bottom, one column
     * rules out left and right, and two rows or two columns rule out both opposite edges at once.
     * Example: rows 2..3, columns 0..4 with top and bottom checked gives width 2 and fails the
     * third clause.
     */
    private static boolean isValidRange(int[] bounds, boolean[] sides) {
        int width = bounds[2] - bounds[0] + 1;
        int height = bounds[3] - bounds[1] + 1;
        return (width != 1 || (!sides[0] && !sides[3]))
                && (height != 1 || (!sides[1] && !sides[2]))
                && (width != 2 || (!sides[0] || !sides[3]))
                && (height != 2 || (!sides[1] || !sides[2]));
    }

    /**
     * x is the row and y the column. Each chosen edge moves the body in by one: top raises x1,
     * left raises y1, right lowers y2, bottom lowers x2. Top and bottom labels then name body
     * columns, left and right labels name body rows, and each chosen adjacent pair names the whole
     * body with its corner. Example: rows 0..3, columns 0..2 with top and left gives body rows
     * 1..3, columns 1..2, and top entries 1 and 2 name columns 1 and 2.
     */
    private static boolean applyRangeNames(SheetModel sheetModel, int[] bounds, boolean[] sides, String[][] names) {
        int minX = bounds[0];
        int minY = bounds[1];
        int maxX = bounds[2];
        int maxY = bounds[3];
        int x1 = minX;
        int y1 = minY;
        int x2 = maxX;
        int y2 = maxY;
        if (sides[0]) {
            ++x1;
        }
        if (sides[1]) {
            ++y1;
        }
        if (sides[2]) {
            --y2;
        }
        if (sides[3]) {
            --x2;
        }
        boolean includeFirst;
        boolean includeLast;
        // A chosen perpendicular edge puts the label array's first or last entry at a corner
        // outside the body, so applyEdgeNames is told to skip it.
        if (sides[0]) {
            includeFirst = false;
            includeLast = false;
            if (sides[1]) {
                includeFirst = true;
            }
            if (sides[2]) {
                includeLast = true;
            }
            if (!applyEdgeNames(sheetModel, x1, y1, x2, y2, includeFirst, includeLast, 0, names[0])) {
                return false;
            }
        }
        if (sides[1]) {
            includeFirst = false;
            includeLast = false;
            if (sides[0]) {
                includeFirst = true;
            }
            if (sides[3]) {
                includeLast = true;
            }
            if (!applyEdgeNames(sheetModel, x1, y1, x2, y2, includeFirst, includeLast, 1, names[1])) {
                return false;
            }
        }
        if (sides[3]) {
            includeFirst = false;
            includeLast = false;
            if (sides[1]) {
                includeFirst = true;
            }
            if (sides[2]) {
                includeLast = true;
            }
            if (!applyEdgeNames(sheetModel, x1, y1, x2, y2, includeFirst, includeLast, 3, names[3])) {
                return false;
            }
        }
        if (sides[2]) {
            includeFirst = false;
            includeLast = false;
            if (sides[0]) {
                includeFirst = true;
            }
            if (sides[3]) {
                includeLast = true;
            }
            if (!applyEdgeNames(sheetModel, x1, y1, x2, y2, includeFirst, includeLast, 2, names[2])) {
                return false;
            }
        }
        // Null only for a slot left by a null range in buildNameData, and then the refresh below
        // is skipped too.
        if (names[4] == null) {
            return true;
        }
        // Each corner string names the full body rectangle, not a single row or column.
        if (sides[0] && sides[1] && !applyCornerName(sheetModel, x1, y1, x2, y2, names[4][0])) {
            return false;
        }
        // namesApplied is set whenever both edges are chosen, even if the corner string is empty;
        // the top-left case above does not set it.
        if (sides[0] && sides[2]) {
            if (!applyCornerName(sheetModel, x1, y1, x2, y2, names[4][1])) {
                return false;
            }
            namesApplied = true;
        }
        if (sides[1] && sides[3]) {
            if (!applyCornerName(sheetModel, x1, y1, x2, y2, names[4][2])) {
                return false;
            }
            namesApplied = true;
        }
        if (sides[2] && sides[3]) {
            if (!applyCornerName(sheetModel, x1, y1, x2, y2, names[4][3])) {
                return false;
            }
            namesApplied = true;
        }
        // Sides are passed in the order top, left, bottom, right.
        RefreshHelper.refresh(sheetModel.getApplication().getMainFrame(), sides[0], sides[1], sides[3], sides[2]);
        return true;
    }

    /**
     * Entry i lines up with body row or column start + (i - skip). Null or empty strings are
     * skipped and the loop stops at the array end or the far body bound. Sides 0 and 3 name one
     * column across rows minX..maxX, sides 1 and 2 one row across columns minY..maxY, and any
     * other side defines nothing. The first failing definition returns false and earlier names
     * stay.
     */
    private static boolean applyEdgeNames(SheetModel sheetModel, int minX, int minY, int maxX, int maxY, boolean includeFirst, boolean includeLast, int side, String[] names) {
        if (names == null) {
            return true;
        }
        int skip = 0;
        if (includeFirst) {
            skip = 1;
        }
        int end = names.length;
        if (includeLast) {
            --end;
        }
        int pos;
        switch (side) {
            case 0:
            case 3:
                int y = minY;
                for (int i = skip; i < end && y <= maxY; ++i, ++y) {
                    if (names[i] != null && names[i].length() > 0) {
                        if (!applyNameToCell(sheetModel, names[i], minX, y, maxX, y)) {
                            return false;
                        }
                        namesApplied = true;
                    }
                }
                break;
            case 1:
            case 2:
                pos = minX;
                for (int i = skip; i < end && pos <= maxX; ++i, ++pos) {
                    if (names[i] != null && names[i].length() > 0) {
                        if (!applyNameToCell(sheetModel, names[i], pos, minY, pos, maxY)) {
                            return false;
                        }
                        namesApplied = true;
                    }
                }
        }
        return true;
    }

    /**
     * An empty or null corner counts as success with nothing defined.
     */
    private static boolean applyCornerName(SheetModel sheetModel, int minX, int minY, int maxX, int maxY, String name) {
        return name == null || name.length() == 0 || applyNameToCell(sheetModel, name, minX, minY, maxX, maxY);
    }

    /**
     * Uses the workbook's NAME component, or builds a new PrintRangeManager when there is none.
     * The four bounds arrive in bounds[] order (start row, start column, end row, end column) and
     * are passed on unchanged.
     */
    private static boolean applyNameToCell(SheetModel sheetModel, String name, int startCol, int startRow, int endCol, int endRow) {
        PrintRangeManager manager = sheetModel.getWorkbook().getComponent("NAME");
        if (manager == null) {
            manager = new PrintRangeManager(sheetModel.getWorkbook());
        }
        return manager.defineRangeName(sheetModel, name, startCol, startRow, endCol, endRow, true);
    }

    @Override
    public void extraAction() {
        // After this the dialog holds no sheet, range or checkbox data, so nothing may read these
        // fields once close() has run.
        topRowCheck = null;
        leftColumnCheck = null;
        bottomRowCheck = null;
        rightColumnCheck = null;
        sheet = null;
        rangeBounds = null;
        rangeNames = null;
    }
}
