/*
 * Static helpers for the spreadsheet view, kept in one final class whose single INSTANCE exists to
 * load the cursor images and to act as the selection listener while a reference is being typed.
 * Layout code sums zoomed column widths and row heights to turn cells into pixel rectangles and
 * pixels back into cells. computeHitPosition and getHitArea use the view's split panes to pack a
 * mouse hit into one long. Navigation code finds the edges of data blocks, the next used column
 * and how far text spills into empty neighbours, and several helpers read or grow the sheet's
 * merged regions. Editors and renderers are cached per AppContext in Hashtables stored as context
 * attributes; clearCaches disposes and drops them. handleEvent dispatches reference-input events:
 * event 41 stores the R1C1 mode and base cell in static fields, and buildReferenceText later reads
 * them when it turns a selection into reference text.
 */
package app.sheet.layout;

import app.layout.ChartHolder;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.common.RefParser;
import app.common.SheetUtil;
import app.util.locale.ListSeparator;
import app.model.object.ObjectValue;
import app.model.sheet.ActiveEditor;
import emo.doors.CellData;
import app.core.model.CellRenderer;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.Linkable;
import app.core.model.PivotItem;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.model.tree.node.NodeRef;
import app.core.object.view.ViewComponent;
import app.editor.context.EditorContext;
import app.text.view.DocumentView;
import app.ref.CellRef;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.model.RangeReference;
import app.model.text.CharClassifier;
import app.sheet.edit.chart.ValueEditor;
import app.sheet.text.edit.TextCursor;
import app.pivot.field.CellSet;
import app.pivot.field.PivotField;
import app.sheet.pivot.layout.CellStyleFactory;
import app.sheet.feature.pivot.layout.PivotLayout;
import app.sheet.pivot.layout.SheetHitUtil;
import app.overlay.PrintRangeManager;
import app.view.events.SelectionEvent;
import app.view.events.SelectionListener;
import app.sheet.feature.style.StyleLookup;
import app.sheet.formula.FormulaEvaluator;
import app.formula.FormulaWriter;
import app.border.render.CellIndexHolder;
import app.sheet.render.cell.EmbeddedChartRenderer;
import app.input.SheetView;

import emo.chart.control.ChartEditor;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import app.editor.core.EditableDocument;
import emo.doors.FontConstants;
import emo.doors.address.CellAddress;
import emo.ebeans.UIConstants;
import emo.ss1.iter.CellIterator;
import emo.system.AppContext;
import emo.system.EditTarget;
import emo.system.ImageResources;
import emo.system.MainSystem;
import emo.system.MenuState;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Every member except onSelectionChanged is static; the interface is implemented so that INSTANCE
 * can be added to a view as a selection listener by event 39 of handleEvent and removed again by
 * event 40.
 */
public final class CellUtil implements SelectionListener {

    /**
     * Cuts the ranges to the rows and columns a sheet of the type holds: a type 0 sheet has
     * 1048576 rows and 16384 columns, any other type 65536 rows and 256 columns.
     */
    public static void adjustRanges(int sheetType, Vector ranges) {
        // The limits are the last zero-based index, one less than the counts above.
        int maxRow = sheetType == 0 ? 1048575 : 65535;
        int maxCol = sheetType == 0 ? 16383 : 255;
        for (int i = 0; i < ranges.size(); i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) ranges.get(i);
            // Each edge is clamped on its own and start and end are never swapped, so a range
            // lying wholly past the limit collapses onto the last index: on a type 1 sheet rows
            // 70000..80000 both become 65535.
            r.setStartRow(Math.min(Math.max(r.getStartRow(), 0), maxRow));
            r.setEndRow(Math.min(Math.max(r.getEndRow(), 0), maxRow));
            r.setStartColumn(Math.min(Math.max(r.getStartColumn(), 0), maxCol));
            r.setEndColumn(Math.min(Math.max(r.getEndColumn(), 0), maxCol));
        }
    }

    /**
     * The hot spot of every custom cursor made in the constructor. Static fields are initialised
     * in text order, so this must stay above INSTANCE or the constructor would read null.
     */
    public static Point hotSpot = new Point(16, 16);
    /**
     * Creating this instance during class initialisation runs the private constructor, which fills
     * the image, cursor and colour fields below. Fields declared after this line without an
     * initialiser keep what the constructor set; giving any of them an initialiser would overwrite
     * that value, because it would run after this line.
     */
    public static final CellUtil INSTANCE = new CellUtil();
    /**
     * Shortcut to the CellIndexHolder that createRenderer fetches from the first context that
     * needs it. It is static, so it is shared by all contexts until clearCaches sets it back to
     * null.
     */
    private static CellIndexHolder cachedRenderer;
    /**
     * Set by event 41 of handleEvent and read by appendRowRef, appendColRef and appendRangeRef;
     * the base row and column change only while R1C1 mode is on, so they can hold an older cell
     * when the mode is off.
     */
    private static boolean r1c1Mode;
    private static int r1c1BaseRow;
    private static int r1c1BaseCol;
    /**
     * getHitPoint returns this one shared Point, so each call overwrites the point the previous
     * caller received.
     */
    static Point scratchPoint = new Point(0, 0);
    public static Cursor formatBrushCursor;
    public static Cursor defaultCursor;
    public static Cursor defaultZoomCursor;
    public static Cursor handCursor;
    public static Cursor waitCursor;
    public static Cursor findCursor;
    public static Color tipBackground;
    public static Cursor plainCursor;
    public static Cursor ctrlMoveCursor;
    public static Cursor pictureClipCursor;
    public static Cursor textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    public static Cursor copyCursor = java.awt.dnd.DragSource.DefaultCopyDrop;

    public static Image pictureClipImage;
    public static Image formatBrushImage;
    public static Image cursorImageS;
    public static Image cursorImageT;
    public static Image cursorImageU;
    public static Image cursorImageV;
    public static Image upImage;
    public static Image downImage;
    public static Image leftImage;
    public static Image rightImage;
    public static Image cursorImageB;
    public static Image dragCornerImage;
    public static Image ctrlDragImage;
    public static Image baseImage;
    public static Image shiftDragImage;
    public static Image cursorImageG;
    public static Image cursorImageH;
    public static Image cursorImageI;
    public static Image cursorImageJ;
    public static Image cursorImageK;
    public static boolean pressing;

    /**
     * Runs once, through INSTANCE. It loads every image from ImageResources, then builds the
     * cursors through the AWT Toolkit unless the application is headless.
     */
    private CellUtil() {
        pictureClipImage = ImageResources.getImage(2383, false);
        formatBrushImage = ImageResources.getImage(2380, false);
        cursorImageS = ImageResources.getImage(2381, false);
        cursorImageT = ImageResources.getImage(3105, false);
        cursorImageU = ImageResources.getImage(3104, false);
        cursorImageV = ImageResources.getImage(2382, false);
        leftImage = ImageResources.getImage(1048, false);
        rightImage = ImageResources.getImage(1049, false);
        upImage = ImageResources.getImage(1061, false);
        downImage = ImageResources.getImage(1062, false);
        // These two images are kept only in locals, because they serve only to build defaultCursor
        // and defaultZoomCursor below.
        Image defaultImage = ImageResources.getImage(1054, false);
        Image zoomImage = ImageResources.getImage(2133, false);
        baseImage = ImageResources.getImage(1058, false);
        shiftDragImage = ImageResources.getImage(1053, false);
        cursorImageG = ImageResources.getImage(2129, false);
        cursorImageH = ImageResources.getImage(2130, false);
        cursorImageI = ImageResources.getImage(3107, false);
        cursorImageJ = ImageResources.getImage(3110, false);
        cursorImageK = ImageResources.getImage(3045, false);
        cursorImageB = ImageResources.getImage(1051, false);
        dragCornerImage = ImageResources.getImage(1059, false);
        ctrlDragImage = ImageResources.getImage(1052, false);
        Image brushImage;
        // UIConstants.OS picks which of two brush images backs formatBrushCursor.
        if (UIConstants.OS == 0) {
            brushImage = ImageResources.getImage(1692, false);
        } else {
            brushImage = ImageResources.getImage(1693, false);
        }
        Image clipImage = ImageResources.getImage(598, false);
        // Custom cursors need a Toolkit. In headless mode each custom cursor is set to the
        // platform default cursor instead, while the hand and wait cursors are predefined in both
        // branches.
        if (!AppContext.headless) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            pictureClipCursor = toolkit.createCustomCursor(clipImage, hotSpot, "picture clip");
            formatBrushCursor = toolkit.createCustomCursor(brushImage, hotSpot, "format brush");
            defaultCursor = toolkit.createCustomCursor(defaultImage, hotSpot, "default");
            defaultZoomCursor = toolkit.createCustomCursor(zoomImage, hotSpot, "defaultZoom");
            handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            findCursor = toolkit.createCustomCursor(ImageResources.getImage(1691, false), hotSpot, "find");
            plainCursor = Cursor.getDefaultCursor();
            ctrlMoveCursor = toolkit.createCustomCursor(cursorImageB, hotSpot, "control key press and move cell border");
        } else {
            pictureClipCursor = Cursor.getDefaultCursor();
            formatBrushCursor = Cursor.getDefaultCursor();
            defaultCursor = Cursor.getDefaultCursor();
            defaultZoomCursor = Cursor.getDefaultCursor();
            handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            findCursor = Cursor.getDefaultCursor();
            plainCursor = Cursor.getDefaultCursor();
            ctrlMoveCursor = Cursor.getDefaultCursor();
        }
        // The tooltip background is set in both modes, from the RGB triple 255, 255, 225.
        tipBackground = IntKeys.toColor(255, 255, 225);
    }

    @Override
    public void onSelectionChanged(AppContext context, SelectionEvent event) {
        if (context.getSystem().referenceListener != null) {
            context.getSystem().referenceListener.actionPerformed(new ActionEvent(this, 0, buildReferenceText(context, event)));
        }
    }

    /**
     * Builds a DocumentView on a new EditorContext for the document, passing the code 7 to both,
     * and gives the view the component that ClassLoaderUtil creates for it.
     */
    public static DocumentView createEditor(EditableDocument document) {
        AppContext context = document.getOwner().getContext();
        EditorContext ec = new EditorContext(document, 7);
        DocumentView view = new DocumentView(ec, 7, context);
        view.setViewComponent((ViewComponent) ClassLoaderUtil.createComponent("", view, 7));
        return view;
    }

    /**
     * Asks the main system for the edit targets of the workbook's owner, with 0 and null as the
     * other arguments.
     */
    public static EditTarget[] getEditTargets(Workbook wb) {
        return wb.getOwner().getContext().getSystem().findTargets(wb.getOwner(), 0, null);
    }

    /**
     * Only reads the per-context handler table kept under the key ActiveEditor.class; it returns
     * null both when no table exists yet and when no handler is cached for the class, and it never
     * creates one.
     */
    public static ActiveEditor getCachedHandler(AppContext context, Class cls) {
        Hashtable ht = (Hashtable) context.getAttribute(ActiveEditor.class);
        return ht == null ? null : (ActiveEditor) ht.get(cls);
    }

    /**
     * Creates the per-context table on first use and at most one handler per class. Later calls
     * with the same class return the cached handler whatever view and document they pass, so a
     * TextCursor stays bound to the view and sheet of the first call until clearCaches.
     */
    public static ActiveEditor getOrCreateHandler(SheetView view, Class cls, SheetModel document) {
        AppContext context = view.getContext();
        Hashtable ht = (Hashtable) context.getAttribute(ActiveEditor.class);
        if (ht == null) {
            ht = new Hashtable();
            context.putAttribute(ActiveEditor.class, ht);
        }
        ActiveEditor handler = (ActiveEditor) ht.get(cls);
        if (handler == null) {
            handler = createHandler(view, cls, document);
            ht.put(cls, handler);
        }
        return handler;
    }

    /**
     * isAssignableFrom is true when cls is the named class or one of its supertypes, so asking for
     * ChartEditor, or for any superclass or interface of it, yields a ChartEditor. Classes that
     * match neither check get a TextCursor on the document's sheet context.
     */
    private static ActiveEditor createHandler(SheetView view, Class cls, SheetModel document) {
        if (cls.isAssignableFrom(ChartEditor.class)) {
            return new ChartEditor();
        }
        if (cls.isAssignableFrom(ChartValue.class)) {
            return new ValueEditor();
        }
        return new TextCursor(view, document.getBook().getSheetContext(document.getIndex()));
    }

    /**
     * Returns the exclusive end column of the row's content, where 0 means nothing is used. A
     * value in column 4 and nothing to its right gives 5.
     */
    public static int findLastUsedColumn(SheetModel model, StyleTable styles, int row) {
        // A filled row format that covers the whole row makes the whole row count as used, so the
        // last column index is returned at once.
        CellStyle style = model.getRowFormat(row);
        if (style != null && style.filled && style.wholeRow) {
            return 16383;
        }
        // Filled cells count as content only when the sheet has merged regions; doorSize is the
        // number of those regions.
        Vector doors = model.getMergedRegions();
        int doorSize = doors == null ? 0 : doors.size();
        int colCount = model.getUsedColumnCount(row);
        int top = -1;
        // Scans right to left from the row's used column count and stops at the first cell with a
        // non-empty value, or with a filled style when merged regions exist.
        for (int col = colCount - 1; col >= 0; col--) {
            CellData cell = model.getCell(row, col);
            Object value = cell != null ? cell.getValue() : null;
            if (value != null && !value.equals("")) {
                top = col;
                break;
            }
            if (doorSize > 0 && cell != null) {
                CellStyle style1 = styles.getStyle(cell.getStyleIndex());
                if (style1 != null && style1.filled) {
                    top = col;
                    break;
                }
            }
        }
        // top now holds the last content column of the row itself, so it is turned into a count.
        colCount = top < 0 ? 0 : top + 1;
        // Without merged regions nothing further can widen the row.
        if (doorSize == 0) {
            return colCount;
        }
        // A merged region can only add width if the sheet-wide used column count reaches past the
        // row's own content.
        int l = model.getUsedColumnCount(-1);
        if (colCount >= l) {
            return colCount;
        }
        top = 0;
        // With few merged regions, measured against twice the sheet-wide count, they are scanned
        // directly for regions covering this row. With many, the cells of the row are scanned
        // instead.
        if (doorSize <= l * 2) {
            for (CellRange r : (Vector<CellRange>) doors) {
                if (row >= r.getFirstRow() && row <= r.getLastRow() && r.getLastColumn() > top) {
                    top = r.getLastColumn();
                }
            }
            // The region's last column becomes an exclusive end. It is incremented only when
            // positive, so a region ending at column 0 leaves top at 0.
            if (top > 0) {
                top++;
            }
        } else {
            // findCell is used here rather than getCell, and the first filled cell from the right
            // sets the end.
            for (int col = l - 1; col >= 0; col--) {
                CellData cell = model.findCell(row, col);
                if (cell != null) {
                    CellStyle style1 = styles.getStyle(cell.getStyleIndex());
                    if (style1 != null && style1.filled) {
                        top = col + 1;
                        break;
                    }
                }
            }
        }
        // The result is the larger of the merged or filled extent and the row's own content count.
        return Math.max(top, colCount);
    }

    /**
     * Returns the nearest column after col (direction > 0) or before it (direction < 0) that is
     * visible and holds a non-empty value, an empty value with formula data, or a filled style
     * when merged regions exist. It returns -1 when there is none. A negative bound is replaced by
     * findLastUsedColumn. With direction 1, col 2 and bound 10, the search covers columns 3 to 9.
     */
    public static int findNextColumn(SheetModel model, StyleTable styles, SheetView view, int row, int col, int bound, int direction) {
        if (bound < 0) {
            bound = findLastUsedColumn(model, styles, row);
        }
        int end;
        // A forward bound of 0 becomes 1, so an empty row still lets column 0 be tested, but col
        // is incremented first and so reaches at least 1, which means the -1 below is returned.
        if (direction > 0) {
            if (bound == 0) {
                bound = 1;
            }
            if (++col >= bound) {
                return -1;
            }
            end = bound;
        } else {
            // Backward, a start beyond the bound is pulled back to the bound itself; otherwise the
            // search begins one column to the left.
            col = col > bound ? bound : col - 1;
            if (col < 0) {
                return -1;
            }
            end = -1;
        }
        Vector doors = model.getMergedRegions();
        // Stored as 1 or -1 rather than a boolean and tested as > 0 below.
        int hasDoors = doors != null && doors.size() != 0 ? 1 : -1;
        CellStyle style = model.getRowFormat(row);
        for (int from = col; from != end; from += direction) {
            // The forward loop stops at the sheet's last column even when the bound is larger.
            if (from > 16383) {
                return -1;
            }
            // With a view, a column counts as hidden when its width in the view is 0; without one,
            // the model's hidden flag decides.
            if (view != null ? view.getColumnWidth(from) != 0.0F : !model.isColumnHidden(from)) {
                // A repeating row format makes every visible column a stop.
                if (style != null && style.isRepeating()) {
                    return from;
                }
                // i is the next or previous stored cell column in this row, and j the same lookup
                // with row -1. The nearer of the two is taken, so the loop jumps over stretches
                // with no cells instead of testing each column.
                int i = direction > 0 ? model.nextCellColumn(row, from) : model.previousCellColumn(row, from);
                int j = direction > 0 ? model.nextCellColumn(-1, from) : model.previousCellColumn(-1, from);
                int next;
                if (i < 0) {
                    if (j < 0) {
                        CellData cell = model.getCell(row, from);
                        if (cell != null && hasDoors > 0) {
                            CellStyle style1 = styles.getStyle(cell.getStyleIndex());
                            if (style1 != null && style1.filled) {
                                return from;
                            }
                        }
                        // Neither lookup found anything, so only the current column is left to
                        // check, and only for a filled style.
                        return -1;
                    }
                    next = j;
                } else if (j >= 0) {
                    next = direction > 0 ? Math.min(i, j) : Math.max(i, j);
                } else {
                    next = i;
                }
                // A jump past the search end means no stop lies inside the range.
                if (direction > 0 && next > end) {
                    return -1;
                }
                if (direction < 0 && next < end) {
                    return -1;
                }
                if (view != null ? view.getColumnWidth(next) != 0.0F : !model.isColumnHidden(next)) {
                    CellData cell = model.getCell(row, next);
                    if (cell != null) {
                        Object value = cell.getValue();
                        if (value != null) {
                            if (!value.equals("")) {
                                return next;
                            }
                            // For an empty value, the attribute with key 32715 is read and, when
                            // SheetUtil accepts it as an index, used to fetch formula data. A cell
                            // with formula data counts as content.
                            int token = cell.getAttribute(32715);
                            Object formulaData = SheetUtil.isValidIndex(token) ? model.getFormulaData(token) : null;
                            if (formulaData != null) {
                                return next;
                            }
                        }
                        if (hasDoors > 0) {
                            CellStyle style1 = styles.getStyle(cell.getStyleIndex());
                            if (style1 != null && style1.filled) {
                                return next;
                            }
                        }
                    }
                    // The loop's step is added after this, so the next pass starts one column
                    // beyond next. A hidden or empty next is then skipped.
                    from = next;
                }
            }
        }
        return -1;
    }

    /**
     * Works out how far a cell's text spills sideways. It returns the left column in the high 32
     * bits and the right column in the low 32 bits; col - 1 and col + 1 mean no spill. cellValue
     * may be a CellStyle to use in place of the stored one; when it is null, StyleLookup supplies
     * the style.
     */
    public static long computeOverflowColumns(
            SheetModel model,
            StyleTable styles,
            CellData cell,
            Object cellValue,
            int col,
            int row,
            boolean copyFormat,
            CellIndexHolder renderer) {
        int width = 0;
        int left = col - 1;
        int right = col + 1;
        if (cell != null) {
            int colWidth = model.getColumnWidth(col);
            boolean rtl = model.isRightToLeft();
            CellStyle style = cellValue == null ? StyleLookup.getStyle(model, row, col)
                    : (cellValue instanceof CellStyle ? (CellStyle) cellValue : null);
            // Despite its name, allowWrap is true only when the reading order of the cell's style,
            // or of the workbook default style, equals 1; it only steers getFillKind.
            boolean allowWrap = (style == null ? model.getBook().getDefaultStyle().readingOrder : style.readingOrder) == 1;
            Object obj = cell.getValue();
            // The text width is measured only for values that isOverflowText accepts; otherwise
            // width stays 0, no kind 1 to 3 spill occurs, and kinds 4 and 5 keep just their span.
            if (isOverflowText(model, row, col, style, obj, copyFormat)) {
                width = findTextRow(model, row, col, true, renderer);
                if (obj instanceof NodeRef && style != null && !style.wrapText && style.rotation != 90 && style.rotation != -90) {
                    // NodeRef values that are not wrapped or turned upright lose a net 4 pixels of
                    // measured width.
                    width -= 5;
                    width++;
                }
            }
            // The sheet's right-to-left flag is passed in getFillKind's forceFill slot. Kind 1
            // spills left, 2 spills right, 3 spills both ways, and kinds 4 and 5 use a span of
            // columns found by findCenterAcrossEnd or findFillEnd.
            int fillKind = getFillKind(style, rtl, allowWrap);
            if (fillKind != 4 && fillKind != 5) {
                if (width > colWidth) {
                    if (fillKind == 1 || fillKind == 3) {
                        // The spill stops at the nearer of the previous content column and the
                        // column where the text runs out. findNextColumn returns -1 when there is
                        // no content column, which is always below m, so m wins.
                        left = findNextColumn(model, styles, null, row, col, -1, -1);
                        int m;
                        if (fillKind == 3) {
                            // A both-ways spill needs half of the width plus the cell's own width
                            // on each side. Width 150 and column width 50 give (150 + 50) / 2 +
                            // 0.5 = 100.5, cut to 100; with 50-pixel columns at zoom 1,
                            // advanceToEnd from column 5 uses columns 5 and 4 and returns 3.
                            m = advanceToEnd(model, col, (int) ((width + colWidth) / 2.0F + 0.5F), -1, 1.0F);
                        } else {
                            m = advanceToEnd(model, col, width, -1, 1.0F);
                        }
                        if (left < m) {
                            left = m;
                        }
                    }
                    if (fillKind == 2 || fillKind == 3) {
                        right = findNextColumn(model, styles, null, row, col, -1, 1);
                        int m;
                        if (fillKind == 3) {
                            m = advanceToEnd(model, col, (int) ((width + colWidth) / 2.0F + 0.5F), 1, 1.0F);
                        } else {
                            m = advanceToEnd(model, col, width, 1, 1.0F);
                        }
                        // -1 means no content column to the right, so the column where the text
                        // runs out is used.
                        if (right >= m || right == -1) {
                            right = m;
                        }
                    }
                }
            } else {
                // Kind 4 starts one column to the left, so the sum below includes the cell's own
                // column; kind 5 starts at the cell and leaves it out.
                int start = col;
                int end;
                if (fillKind == 4) {
                    start--;
                    end = findCenterAcrossEnd(model, row, col);
                } else {
                    end = findFillEnd(model, row, col);
                }
                int spanWidth;
                // An end of 16384 or a start of -1 means the span reaches a sheet edge, so the sum
                // is clamped to columns 0 and 16383.
                if (start < 0 && end > 16383) {
                    spanWidth = SheetUtil.columnWidthSum(model, 0, 16383, 1.0F);
                } else if (start < 0) {
                    spanWidth = SheetUtil.columnWidthSum(model, 0, end - 1, 1.0F);
                } else if (end > 16383) {
                    spanWidth = SheetUtil.columnWidthSum(model, start + 1, 16383, 1.0F);
                } else {
                    spanWidth = SheetUtil.columnWidthSum(model, start + 1, end - 1, 1.0F);
                }
                // Text wider than the span spills the excess equally on both sides. Width 300 over
                // a 200-pixel span gives (100) / 2 + 0.5, cut to 50 pixels per side, measured from
                // start leftwards and from end rightwards.
                if (width > spanWidth) {
                    left = findNextColumn(model, styles, null, row, col, -1, -1);
                    int m = advanceToEnd(model, start, (int) ((width - spanWidth) / 2.0F + 0.5F), -1, 1.0F);
                    if (left <= m) {
                        left = m;
                    }
                    right = findNextColumn(model, styles, null, row, col, -1, 1);
                    int m1 = advanceToEnd(model, end, (int) ((width - spanWidth) / 2.0F + 0.5F), 1, 1.0F);
                    if (right >= m1 || right == -1) {
                        right = m1;
                    }
                }
                // The result always covers at least start to end, even when the text is narrower
                // than the span.
                if (start < left) {
                    left = start;
                }
                if (end > right) {
                    right = end;
                }
            }
        }
        // Callers split the value with >> 32 for left and a cast to int for right.
        return (long) left << 32 | right & ~0;
    }

    /**
     * True only when the value is a String, NodeRef, IndexedRange or displayable Linkable (a
     * Formula is judged by its result) and the style does not stop spilling. Shrink-to-fit (when
     * not vertical), vertical text at rotation 0, a fill, wrapping, rotation of plus or minus 90,
     * any rotation on a right-to-left sheet, vertical alignment 3 at rotation 0, horizontal
     * alignment 4, and alignment 5 or 7 at rotation 0 all give false. Numbers give false.
     */
    public static boolean isOverflowText(SheetModel model, int row, int col, CellStyle style, Object styleValue, boolean copyFormat) {
        if (styleValue == null) {
            return false;
        }
        // With copyFormat a Formula is replaced by its formula text, which then passes as a
        // String.
        if (copyFormat && (styleValue instanceof Formula)) {
            styleValue = FormulaWriter.formulaText((Formula) styleValue, model, row, col);
        }
        if (style != null) {
            boolean rtl = model.isRightToLeft();
            int k = 0;
            if (style.vertical && style.rotation == 0) {
                k = 1;
            }
            boolean m = style.vertical ? false : style.shrinkToFit;
            if (m || k != 0 || style.filled || style.wrapText
                    || style.rotation == 90 || style.rotation == -90 || (style.rotation != 0 && rtl)) {
                return false;
            }
            int align = style.horizontalAlign;
            if ((style.verticalAlign == 3 && style.rotation == 0) || align == 4 || ((align == 5 || align == 7) && style.rotation == 0)) {
                return false;
            }
        }
        // Tested again because the value may have been replaced by formula text above.
        if (styleValue == null) {
            return false;
        }
        if (styleValue instanceof Formula) {
            styleValue = ((Formula) styleValue).getResult();
        }
        if ((styleValue instanceof String) || (styleValue instanceof NodeRef)
                || ((styleValue instanceof Linkable) && ((Linkable) styleValue).isDisplayable())
                || (styleValue instanceof IndexedRange)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a style to the spill kind used by computeOverflowColumns. Alignment 0 with negative
     * rotation gives 1. Alignment 0 gives 1 only when allowWrap is false and forceFill is true,
     * and 2 otherwise. Alignment 1 gives 1 when allowWrap or forceFill is true. Alignment 3 is the
     * mirror of that, giving 2 in those cases and 1 otherwise. Alignment 2 gives 3, 4 gives 5, 6
     * gives 4, and 5 or 7 with negative rotation gives 1. Everything else, including a null style,
     * gives 1 only when allowWrap is false and forceFill is true, and 2 otherwise.
     */
    private static int getFillKind(CellStyle style, boolean forceFill, boolean allowWrap) {
        if (style != null) {
            int horizontalAlign = style.horizontalAlign;
            if (horizontalAlign == 0 || horizontalAlign == 1) {
                if (horizontalAlign == 0 && style.rotation < 0) {
                    return 1;
                }
                if (horizontalAlign == 0) {
                    if (!allowWrap && forceFill) {
                        return 1;
                    }
                    return 2;
                }
                if (!allowWrap && forceFill) {
                    return 1;
                }
                if (allowWrap) {
                    return 1;
                }
                return 2;
            }
            if (horizontalAlign == 2) {
                return 3;
            }
            if (horizontalAlign == 4) {
                return 5;
            }
            if (horizontalAlign == 6) {
                return 4;
            }
            if (horizontalAlign == 3) {
                if (!allowWrap && forceFill) {
                    return 2;
                }
                if (allowWrap) {
                    return 2;
                }
                return 1;
            }
            if ((horizontalAlign == 5 || horizontalAlign == 7) && style.rotation < 0) {
                return 1;
            }
        }
        if (!allowWrap && forceFill) {
            return 1;
        }
        return 2;
    }

    /**
     * Any east-Asian character in text, as CharClassifier judges it, selects the east-Asian font;
     * otherwise the Latin font is used. A null style falls back to the FontConstants defaults.
     * text must not be null.
     */
    public static Font getFontFor(CellStyle style, float size, String text) {
        if (style == null) {
            if (containsCjk(text.toCharArray())) {
                return SheetUtil.createFont(FontConstants.defaultEastAsianFont, size);
            }
            return SheetUtil.createFont(FontConstants.defaultLatinFont, size);
        }
        return SheetUtil.createFont(containsCjk(text.toCharArray()) ? style.eastAsianFont : style.latinFont, size);
    }

    public static boolean containsCjk(char[] text) {
        for (int j = 0; j < text.length; j++) {
            if (CharClassifier.isEastAsian(text[j])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks from startCol in steps of step, subtracting each visible column's width times the
     * column zoom and scale, until targetWidth is used up or the walk leaves 0 to 16383. It
     * returns the column one step past the last one subtracted, so the result can be -1 or 16384.
     * A targetWidth of 0 or less returns startCol. Hidden columns are stepped over without using
     * width.
     */
    public static int advanceToEnd(SheetModel model, int startCol, int targetWidth, int step, float scale) {
        int col = startCol;
        float zoom = model.getColumnZoom();

        while (targetWidth > 0 && ((step > 0 && col <= 16383) || (step < 0 && col >= 0))) {
            if (!model.isColumnHidden(col)) {
                int width = (int) ((double) ((float) model.getColumnWidth(col) * zoom * scale) + 0.5D);
                targetWidth -= width;
            }
            col += step;
        }

        return col;
    }

    /**
     * Returns the exclusive end of a centre-across run to the right of col. The run goes on
     * through consecutive columns that are hidden, or whose cell is empty with horizontal
     * alignment 6 and no fill, and stops at the first column that breaks it. With col 2, an empty
     * alignment-6 cell in 3 and "x" in 4, the loop moves to 3, then 4, and returns 4.
     */
    public static int findCenterAcrossEnd(SheetModel model, int row, int col) {
        CellIterator cells = model.cellIterator(row, col + 1, row, 16383, true);
        int nextCol = Integer.MIN_VALUE;
        CellData curCell;
        Object text;
        CellStyle fmt;
        do {
            // Once the iterator runs out, a row format or default style with alignment 6 or a fill
            // carries the run to the sheet end, 16384. Otherwise the run ends just after the last
            // column seen, or at col + 1 if no cell was seen.
            if (!cells.hasNext()) {
                CellStyle rowFmt = model.getRowFormat(row);
                if (rowFmt != null && (rowFmt.horizontalAlign == 6 || rowFmt.filled)) {
                    return 16384;
                }
                CellStyle defaultFmt = model.getStyleTable().getStyle(model.getDefaultStyleIndex());
                if (defaultFmt != null && (defaultFmt.horizontalAlign == 6 || defaultFmt.filled)) {
                    return 16384;
                }
                if (nextCol == Integer.MIN_VALUE) {
                    return col + 1;
                }
                if (nextCol <= 16383) {
                    return nextCol + 1;
                }
                return 16384;
            }
            curCell = (CellData) cells.next();
            // A jump in the iterator's column means a column without a stored cell, and that ends
            // the run right after the previous column.
            if (nextCol != Integer.MIN_VALUE && cells.getColumn() != nextCol + 1) {
                return nextCol + 1;
            }
            nextCol = cells.getColumn();
        } while (model.isColumnHidden(nextCol)
                || curCell != null && ((text = curCell.getValue()) == null || text == "")
                && (fmt = model.getCellStyle(row, nextCol)) != null && fmt.horizontalAlign == 6 && !fmt.filled);
        return nextCol;
    }

    /**
     * Like findCenterAcrossEnd, but it tests each column through findCell and alignment 4. It
     * returns the first column that is not hidden and not an empty, unfilled alignment-4 cell, or
     * 16384 when the sheet end is reached. A column with no cell ends the run there, and col 16383
     * returns 16384 at once.
     */
    public static int findFillEnd(SheetModel model, int row, int col) {
        CellData cell;
        Object value;
        CellStyle fmt;
        do {
            if (col >= 16383) {
                return 16384;
            }
            col++;
            cell = model.findCell(row, col);
        } while (model.isColumnHidden(col)
                || cell != null && ((value = cell.getValue()) == null || value == "")
                && (fmt = model.getCellStyle(row, col)) != null && fmt.horizontalAlign == 4 && !fmt.filled);
        return col;
    }

    public static Rectangle getCellBounds(SheetModel model, int row, int col, float scale) {
        return computeCellBounds(model, row, col, scale);
    }

    public static Rectangle getCellBounds(SheetModel model, int row, int col) {
        return computeCellBounds(model, row, col, 1.0F);
    }

    /**
     * x and y add up the visible widths and heights before the cell, and width and height are the
     * cell's own, each rounded separately. Both axes use scale times the smaller of the row and
     * column zoom. A hidden row or column gives a height or width of 0.
     */
    private static Rectangle computeCellBounds(SheetModel model, int row, int col, float scale) {
        Rectangle r = new Rectangle(0, 0, 0, 0);
        float curScale = scale * Math.min(model.getRowZoom(), model.getColumnZoom());
        int i;
        // Far columns and rows are measured back from the sheet end to shorten the loop.
        if (col <= 8191) {
            for (i = 0; i < col; ++i) {
                if (!model.isColumnHidden(i)) {
                    r.x += (int) ((double) ((float) model.getColumnWidth(i) * curScale) + 0.5D);
                }
            }
        } else {
            r.x = (int) (model.getTotalWidth() * curScale + 0.5D);

            for (i = col; i <= 16383; ++i) {
                if (!model.isColumnHidden(i)) {
                    r.x -= (int) ((double) ((float) model.getColumnWidth(i) * curScale) + 0.5D);
                }
            }
        }

        // Rows past the middle row are measured back from the total height, in the same way as the
        // columns above.
        if (row <= 524287) {
            for (i = 0; i < row; ++i) {
                if (!model.isRowHidden(i)) {
                    r.y += (int) ((double) ((float) model.getRowHeight(i) * curScale) + 0.5D);
                }
            }
        } else {
            r.y = (int) (model.getTotalHeight() * curScale);

            for (i = row; i <= 1048575; ++i) {
                if (!model.isRowHidden(i)) {
                    r.y -= (int) ((double) ((float) model.getRowHeight(i) * curScale) + 0.5D);
                }
            }
        }

        if (!model.isRowHidden(row)) {
            r.height = (int) ((double) ((float) model.getRowHeight(row) * curScale) + 0.5D);
        }

        if (!model.isColumnHidden(col)) {
            r.width = (int) ((double) ((float) model.getColumnWidth(col) * curScale) + 0.5D);
        }

        return r;
    }

    /**
     * Maps a y pixel to a row using scale only, without the sheet zoom. Negative y gives row 0 and
     * y beyond the total height gives the last row. With 20-pixel rows, y = 45 leaves 25, then 5,
     * then -15 after rows 0 to 2, so row 2 is returned. The lower half is counted back from the
     * bottom, so far rows take fewer steps.
     */
    public static int rowAtY(SheetModel model, int h, float scale) {
        if (h < 0) {
            return 0;
        } else {
            int maxHeight = (int) (model.getTotalHeight() * scale);
            if (h > maxHeight) {
                return 1048575;
            } else {
                int rangeHeight;
                int i;
                int j;
                if (h < maxHeight / 2) {
                    i = h;
                    int row = 0;

                    while (i >= 0) {
                        if (!model.isRowHidden(row)) {
                            rangeHeight = (int) ((double) ((float) model.getRowHeight(row) * scale) + 0.5D);
                            i -= rangeHeight;
                        }

                        ++row;
                    }

                    return row - 1;
                } else {
                    // Walking up from the last row, j ends one row above the row that used up the
                    // remaining distance, hence j + 1.
                    i = maxHeight - h;

                    for (j = 1048575; i > 0; --j) {
                        if (!model.isRowHidden(j)) {
                            rangeHeight = (int) ((double) ((float) model.getRowHeight(j) * scale) + 0.5D);
                            i -= rangeHeight;
                        }
                    }

                    return j + 1;
                }
            }
        }
    }

    /**
     * The column twin of rowAtY. The total width here is rounded rather than cut, and negative x
     * and x past the end clamp to columns 0 and 16383.
     */
    public static int colAtX(SheetModel model, int x, float scale) {
        int rangeWidth = (int) (model.getTotalWidth() * scale + 0.5D);
        if (x < 0) {
            return 0;
        }
        if (x > rangeWidth) {
            return 16383;
        }
        if (x < rangeWidth / 2) {
            int col = 0;
            while (x >= 0) {
                if (!model.isColumnHidden(col)) {
                    x -= (int) ((double) ((float) model.getColumnWidth(col) * scale) + 0.5D);
                }
                col++;
            }
            return col - 1;
        }
        int col = 16383;
        int rest = rangeWidth - x;
        while (rest > 0) {
            if (!model.isColumnHidden(col)) {
                rest -= (int) ((double) ((float) model.getColumnWidth(col) * scale) + 0.5D);
            }
            col--;
        }
        return col + 1;
    }

    public static int getColumnWidthSum(SheetModel model, int from, int to) {
        return SheetUtil.columnWidthSum(model, from, to, 1.0F);
    }

    /**
     * Adds the raw width of every column from from to to inclusive, with no zoom and no hidden
     * test of its own; from > to gives 0.
     */
    public static int sumRawColumnWidths(SheetModel model, int from, int to) {
        int sum = 0;

        for (int i = from; i <= to; ++i) {
            sum += model.getRawColumnWidth(i, true);
        }

        return sum;
    }

    public static int getRowHeightSum(SheetModel model, int from, int to) {
        return SheetUtil.rowHeightSum(model, from, to, 1.0F);
    }

    /**
     * Applies only the given scale. Unlike getColWidthScaled, the model's row zoom is not used.
     */
    public static int getRowHeightScaled(SheetModel model, int row, float scale) {
        return model.isRowHidden(row) ? 0 : (int) ((double) ((float) model.getRowHeight(row) * scale) + 0.5D);
    }

    /**
     * Multiplies by the column zoom and the given scale, and returns 0 for hidden columns.
     */
    public static int getColWidthScaled(SheetModel model, int col, float scale) {
        float curScale = model.getColumnZoom();
        return model.isColumnHidden(col) ? 0 : (int) ((double) (model.getColumnWidth(col) * curScale * scale) + 0.5D);
    }

    /**
     * Adds the height of every row from from to to inclusive without testing the hidden flag.
     */
    public static int sumRawRowHeights(SheetModel model, int from, int to) {
        int sum = 0;

        for (int i = from; i <= to; ++i) {
            sum += model.getRowHeight(i);
        }

        return sum;
    }

    /**
     * With UIConstants.OS equal to 1 this always answers false. Elsewhere the AWT Toolkit reads
     * the key state, which may throw UnsupportedOperationException where the platform cannot
     * report it.
     */
    public static boolean isScrollLockOn() {
        if (UIConstants.OS == 1) {
            return false;
        } else {
            Toolkit toolKit = Toolkit.getDefaultToolkit();
            return toolKit.getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
        }
    }

    public static boolean isNavigationKey(KeyEvent event) {
        int code = event.getKeyCode();
        // True for the four arrows, Page Up, Page Down, Home and End.
        return (code == KeyEvent.VK_LEFT) || (code == KeyEvent.VK_RIGHT) || (code == KeyEvent.VK_UP) || (code == KeyEvent.VK_DOWN) || (code == KeyEvent.VK_PAGE_DOWN) || (code == KeyEvent.VK_PAGE_UP) || (code == KeyEvent.VK_HOME) || (code == KeyEvent.VK_END);
    }

    public static boolean isFormulaOperator(char key) {
        // Besides the ASCII operators and brackets, the current list separator from ListSeparator
        // and the space also count.
        return (key == '+') || (key == '-') || (key == '=') || (key == '*') || (key == '^') || (key == '/') || (key == '&') || (key == ListSeparator.getSeparator()) || (key == '<') || (key == '>') || (key == '(') || (key == '!') || (key == '.') || (key == ':') || (key == ' ');
    }

    /**
     * Returns {row, column} of the used extent, moved off hidden rows and columns. The last used
     * index, clamped to the sheet, is walked back to the nearest visible one. When everything up
     * to it is hidden, the search goes forward from just past it, or from 0 when it was 0. For
     * example, with a maximum row of 10 and rows 0 to 9 hidden, the forward search starts at row
     * 10.
     */
    public static int[] getUsedRange(SheetModel model) {
        int[] found = new int[2];
        found[0] = model.getMaxRow() - 1;
        if (found[0] > 1048575) {
            found[0] = 1048575;
        }
        found[1] = model.getMaxColumn() - 1;
        if (found[1] > 16383) {
            found[1] = 16383;
        }
        int i = found[0];
        while (i >= 0) {
            if (!model.isRowHidden(i)) {
                break;
            }
            i--;
        }

        if (i < 0) {
            i = found[0] > 0 ? found[0] + 1 : 0;
            // The forward search stops at the last row without testing it, so that row is returned
            // even when hidden.
            while (i < 1048575) {
                if (!model.isRowHidden(i)) {
                    break;
                }
                i++;
            }

        }
        found[0] = i;
        i = found[1];
        while (i >= 0) {
            if (!model.isColumnHidden(i)) {
                break;
            }
            i--;
        }

        if (i < 0) {
            i = found[1] > 0 ? found[1] + 1 : 0;
            while (i < 16383) {
                if (!model.isColumnHidden(i)) {
                    break;
                }
                i++;
            }

        }
        found[1] = i;
        return found;
    }

    /**
     * Finds where a downward jump from (iRow, iCol) lands. From a non-empty cell it goes to the
     * last non-empty visible cell of the block; otherwise it goes to the next non-empty visible
     * cell. When nothing lies below, it lands on the last visible row of the sheet. rowCount is
     * the column's last row as getLastRow reports it.
     */
    public static int findEndOfRowData(SheetModel model, int iRow, int iCol) {
        int border = 1048575;
        int rowCount = model.getLastRow(iCol, iCol);
        // At or below the column's last row, the answer is the sheet's last visible row, or 0.
        if (rowCount <= iRow) {
            int i = border;
            while (model.isRowHidden(i)) {
                i--;
            }
            if (i < 0) {
                i = 0;
            }
            return i;
        }
        Object text = model.getValue(iRow, iCol);
        int stepID = iRow + 1;
        if ((text != null) && (text != "")) {
            // offset counts the rows from the last visible non-empty row up to stepID, so hidden
            // rows inside a block are passed over and stepID - offset lands on the last visible
            // filled row. Values in rows 2, 3 and 4 with row 5 empty end the scan at 5 and return
            // 4.
            int offset = 1;
            for (; stepID <= rowCount; ++stepID) {
                if (!model.isRowHidden(stepID)) {
                    text = model.getValue(stepID, iCol);
                    if ((text == null) || (text == "")) {
                        break;
                    }
                    offset = 1;
                } else {
                    offset++;
                }
            }

            if (stepID - offset > iRow) {
                return stepID - offset;
            }

            // The block was one cell long, so the empty visible row just found is skipped and the
            // search looks for the next non-empty cell.
            stepID = stepID + 1;
        }

        // hasRowData stays true only if rows remain and every remaining row is hidden. Then the
        // landing row is the column's last row rather than the sheet's last row.
        boolean hasRowData = stepID < rowCount;
        for (; stepID <= rowCount; ++stepID) {
            text = model.getValue(stepID, iCol);
            if (!model.isRowHidden(stepID)) {
                hasRowData = false;
                if ((text != null) && (text != "")) {
                    break;
                }
            }
        }
        if (stepID > rowCount) {
            int end = hasRowData ? rowCount : border;
            while (model.isRowHidden(end)) {
                end--;
            }

            if (end < 0) {
                end = 0;
            }
            return end;
        }
        return stepID;
    }

    /**
     * The upward mirror of findEndOfRowData. Row 0 or less gives 0, and when nothing non-empty
     * lies above, the first visible row of the sheet is returned.
     */
    public static int findStartOfRowData(SheetModel model, int row, int col) {
        if (row <= 0) {
            return 0;
        }
        int stepID = row - 1;
        Object text = model.getValue(row, col);
        if ((text != null) && (text != "")) {
            int offset = 1;
            for (; stepID >= 0; --stepID) {
                if (!model.isRowHidden(stepID)) {
                    text = model.getValue(stepID, col);
                    if ((text == null) || (text == "")) {
                        break;
                    }
                    offset = 1;
                } else {
                    offset++;
                }
            }
            // Only a block longer than one cell returns its top; otherwise stepID - 1 skips the
            // empty row just found and the search looks for the previous non-empty cell.
            if (stepID + offset < row) {
                return stepID + offset;
            }
            stepID = stepID - 1;
        }
        for (; stepID >= 0; --stepID) {
            text = model.getValue(stepID, col);
            if (!model.isRowHidden(stepID)) {
                if ((text != null) && (text != "")) {
                    break;
                }
            }
        }
        if (stepID < 0) {
            stepID = 0;
            while (model.isRowHidden(stepID)) {
                stepID++;
            }
            return stepID;
        }
        return stepID;
    }

    /**
     * The rightward twin of findEndOfRowData along row iRow, using the row's last column from
     * getLastColumn.
     */
    public static int findEndOfColData(SheetModel model, int iRow, int iCol) {
        int last = 16383;
        int colCount = model.getLastColumn(iRow, iRow);
        if (colCount <= iCol) {
            int i = last;
            while (model.isColumnHidden(i)) {
                i--;
            }
            if (i < 0) {
                i = 0;
            }
            return i;
        }
        int stepID = iCol + 1;
        Object text = model.getValue(iRow, iCol);
        if ((text != null) && (text != "")) {
            int offset = 1;
            for (; stepID <= colCount; ++stepID) {
                if (!model.isColumnHidden(stepID)) {
                    text = model.getValue(iRow, stepID);
                    if ((text == null) || (text == "")) {
                        break;
                    }
                    offset = 1;
                } else {
                    offset++;
                }
            }
            if (stepID - offset > iCol) {
                return stepID - offset;
            }
            stepID = stepID + 1;
        }
        boolean hasColData = stepID < colCount;
        for (; stepID <= colCount; ++stepID) {
            text = model.getValue(iRow, stepID);
            if (!model.isColumnHidden(stepID)) {
                hasColData = false;
                if ((text != null) && (text != "")) {
                    break;
                }
            }
        }
        if (stepID > colCount) {
            int i = hasColData ? colCount : last;
            while (model.isColumnHidden(i)) {
                i--;
            }
            if (i < 0) {
                i = 0;
            }
            return i;
        }
        return stepID;
    }

    public static boolean isNonEmpty(String name) {
        return checkNonEmpty(name, true);
    }

    /**
     * name must not be null. A name equal, ignoring case, to the empty string is rejected, with a
     * message box when showMsg is set.
     */
    public static boolean checkNonEmpty(String name, boolean showMsg) {
        if (name.equalsIgnoreCase("")) {
            if (showMsg) {
                MessageBox.show("");
            }
            return false;
        }
        return true;
    }

    /**
     * The leftward twin of findStartOfRowData along row iRow. When nothing lies to the left, it
     * returns the first visible column.
     */
    public static int findStartOfColData(SheetModel model, int iRow, int iCol) {
        if (iCol <= 0) {
            return 0;
        }
        int stepID = iCol - 1;
        Object text = model.getValue(iRow, iCol);
        if ((text != null) && (text != "")) {
            int offset = 1;
            for (; stepID >= 0; --stepID) {
                if (!model.isColumnHidden(stepID)) {
                    text = model.getValue(iRow, stepID);
                    if ((text == null) || (text == "")) {
                        break;
                    }
                    offset = 1;
                } else {
                    offset++;
                }
            }
            if (stepID + offset < iCol) {
                return stepID + offset;
            }
            stepID = stepID - 1;
        }
        for (; stepID >= 0; --stepID) {
            text = model.getValue(iRow, stepID);
            if ((!model.isColumnHidden(stepID))
                    && (text != null)
                    && (text != "")) {
                break;
            }
        }
        if (stepID < 0) {
            stepID = 0;
            while (model.isColumnHidden(stepID)) {
                stepID++;
            }
            return stepID;
        }
        return stepID;
    }

    /**
     * Grows the span iFirst..iLast on one axis until it fully covers every merged region it
     * overlaps on that axis. It returns first in the high 32 bits and last in the low bits; a null
     * or empty list returns the span unchanged. Only the chosen axis is compared, so regions in
     * other columns or rows still count.
     */
    public static long expandSpan(Vector vector, boolean isRow, int iFirst, int iLast) {
        if (vector == null || vector.size() <= 0) {
            return ((long) iFirst << 32) + iLast;
        }
        int iElem;
        boolean changed;
        // Repeat until no merged region extends the span any further.
        do {
            changed = false;
            iElem = vector.size();
            for (int i = 0; i < iElem; ++i) {
                int f;
                int t;
                CellRange range = (CellRange) vector.elementAt(i);
                if (isRow) {
                    f = range.getStartRow();
                    t = range.getEndRow();
                } else {
                    f = range.getStartColumn();
                    t = range.getEndColumn();
                }
                // For example, rows 3..3 with regions 2..4 and 4..6 grow to 2..4 and then to 2..6
                // in the first pass; the second pass changes nothing and the loop ends.
                if (iFirst > t || iLast < f) continue;
                if (iFirst > f) {
                    changed = true;
                    iFirst = f;
                }
                if (iLast >= t) continue;
                changed = true;
                iLast = t;
            }
        } while (changed);
        return ((long) iFirst << 32) + iLast;
    }

    /**
     * Returns the first merged region in list order that contains the cell, skipping null entries,
     * or null.
     */
    public static CellRange findDoorAt(SheetModel model, int iRow, int iCol) {
        CellRange result = null;
        Vector vector = model.getMergedRegions();
        if (vector == null) {
            return null;
        }
        int iCurrent = vector.size();
        for (int i = 0; i < iCurrent; ++i) {
            result = (CellRange) vector.get(i);
            if (result == null || !result.contains(iRow, iCol)) continue;
            return result;
        }
        return null;
    }

    public static CellRange findDoorIn(CellRange[] doors, int iRow, int iCol) {
        CellRange result = null;
        int iRange = doors == null ? 0 : doors.length;
        for (int i = 0; i < iRange; ++i) {
            result = doors[i];
            if (result == null || !result.contains(iRow, iCol)) continue;
            return result;
        }
        return null;
    }

    public static void expandDoors(Vector fromDoors, Vector toDoors) {
        if (fromDoors == null || toDoors == null) {
            return;
        }
        int iDoor = toDoors.size();
        while (iDoor-- > 0) {
            CellRange doorB = (CellRange) toDoors.get(iDoor);
            int iDoorA = fromDoors.size();
            while (iDoorA-- > 0) {
                CellRange doorA = (CellRange) fromDoors.get(iDoorA);
                if (!doorA.intersects(doorB)) continue;
                if (doorA.getStartRow() < doorB.getStartRow()) {
                    doorB.setStartRow(doorA.getStartRow());
                }
                if (doorA.getStartColumn() < doorB.getStartColumn()) {
                    doorB.setStartColumn(doorA.getStartColumn());
                }
                if (doorA.getEndRow() > doorB.getEndRow()) {
                    doorB.setEndRow(doorA.getEndRow());
                }
                if (doorA.getEndColumn() <= doorB.getEndColumn()) continue;
                doorB.setEndColumn(doorA.getEndColumn());
            }
        }
    }

    /**
     * Returns the merged regions that overlap the rectangle. The corners may be given in any
     * order, since reversed ones are swapped first. It returns null when nothing overlaps, and a
     * new array in every other case.
     */
    public static CellRange[] getDoorsInRect(SheetModel model, int iFirstRow, int iFirstCol, int iLastRow, int iLastCol) {
        if (model == null) {
            return null;
        }
        Vector vector = model.getMergedRegions();
        if (vector != null && vector.size() > 0) {
            CellRange[] result;
            int iDoor;
            if (iFirstRow > iLastRow) {
                iDoor = iFirstRow;
                iFirstRow = iLastRow;
                iLastRow = iDoor;
            }
            if (iFirstCol > iLastCol) {
                iDoor = iFirstCol;
                iFirstCol = iLastCol;
                iLastCol = iDoor;
            }
            iDoor = vector.size();
            CellRange[] tempDoors = new CellRange[iDoor];
            int iRange = 0;
            for (int i = 0; i < iDoor; ++i) {
                CellRange door = (CellRange) vector.elementAt(i);
                if (door.getStartRow() > iLastRow || door.getStartColumn() > iLastCol || door.getEndRow() < iFirstRow || door.getEndColumn() < iFirstCol)
                    continue;
                tempDoors[iRange++] = door;
            }
            if (iRange == 0) {
                return null;
            }
            // When every region overlaps, the full temporary array is already the right size and
            // is returned as is.
            if (iRange == iDoor) {
                return tempDoors;
            }
            result = new CellRange[iRange];
            System.arraycopy(tempDoors, 0, result, 0, iRange);
            tempDoors = null;
            return result;
        }
        return null;
    }

    /**
     * For the last merged region in list order that contains the cell, returns bit 0x1 when the
     * cell is on its top row, 0x10 on its bottom row, 0x100 in its left column and 0x1000 in its
     * right column. The top-left cell of a 2x2 region gives 0x101, an interior cell gives 0, and
     * -1 means the cell is in no region or the model is null.
     */
    public static int getDoorEdgeFlags(SheetModel model, int row, int col) {
        if (model == null) {
            return -1;
        }
        Vector vDoors = model.getMergedRegions();
        int iDoor;
        if (vDoors != null && (iDoor = vDoors.size()) > 0) {
            int flag = 0;
            for (int i = iDoor - 1; i >= 0; --i) {
                CellRange fDoor = (CellRange) vDoors.get(i);
                int f = fDoor.getStartRow();
                int t = fDoor.getEndRow();
                int s = fDoor.getStartColumn();
                int u = fDoor.getEndColumn();
                if (f <= row && t >= row && s <= col && u >= col) {
                    if (f == row) {
                        flag |= 1;
                    }
                    if (t == row) {
                        flag |= 0x10;
                    }
                    if (s == col) {
                        flag |= 0x100;
                    }
                    if (u == col) {
                        flag |= 0x1000;
                    }
                    return flag;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns the merged regions that lie wholly inside range. When the sheet has an empty region
     * list, that list object itself is returned rather than a new Vector; a null list gives null.
     */
    public static Vector getDoorsInside(SheetModel model, CellRange range) {
        Vector result = null;
        Vector vDoors = model.getMergedRegions();
        if (vDoors == null) {
            return null;
        }
        int cp = vDoors.size();
        if (cp == 0) {
            return vDoors;
        }
        result = new Vector();
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        for (int i = 0; i < cp; ++i) {
            CellRange door = (CellRange) vDoors.get(i);
            if (door == null) continue;
            int doorTop = door.getStartRow();
            int doorLeft = door.getStartColumn();
            int doorBottom = door.getEndRow();
            int doorRight = door.getEndColumn();
            if (doorTop < startRow || doorTop > endRow || doorBottom < startRow || doorBottom > endRow || doorLeft < startCol || doorLeft > endCol || doorRight < startCol || doorRight > endCol)
                continue;
            result.add(door);
        }
        return result;
    }

    /**
     * True when some selected range spans a merged region's full row extent while overlapping its
     * columns, or its full column extent while overlapping its rows. Selection rows 0..9 in column
     * 0 against a region of rows 2..3 and columns 0..2 meets the first test.
     */
    public static boolean crossesSelection(SheetModel model) {
        Vector vDoors = model.getMergedRegions();
        Vector selection = model.getSelectedRanges();
        if (vDoors != null && selection != null) {
            int doorCount = vDoors.size();
            int rangeCount = selection.size();
            for (int i = 0; i < doorCount; i++) {
                CellRange door = (CellRange) vDoors.get(i);
                for (int j = 0; j < rangeCount; j++) {
                    CellRange range = (CellRange) selection.get(j);
                    if (range.getStartRow() <= door.getStartRow() && range.getEndRow() >= door.getEndRow()
                            && range.getStartColumn() <= door.getEndColumn() && range.getEndColumn() >= door.getStartColumn()) {
                        return true;
                    }
                    if (range.getStartColumn() <= door.getStartColumn() && range.getEndColumn() >= door.getEndColumn()
                            && range.getStartRow() <= door.getEndRow() && range.getEndRow() >= door.getStartRow()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True as soon as range encloses any one merged region.
     */
    public static boolean containsAnyDoor(SheetModel model, CellRange range) {
        Vector vDoors = model.getMergedRegions();
        if (vDoors == null) {
            return false;
        }
        Iterator it = vDoors.iterator();
        while (it.hasNext()) {
            CellRange rDoor = (CellRange) it.next();
            if (!range.encloses(rDoor)) continue;
            return true;
        }
        return false;
    }

    /**
     * x is the summed width of the columns before col plus xStart, and y the summed height of the
     * rows before row plus yStart, both cut to whole pixels. With parseZoom, SheetUtil's scaled
     * sizes are used and the in-cell offset is dropped when the target column or row is hidden. On
     * a right-to-left sheet x is mirrored against the total width.
     */
    private static Point2D computePoint(SheetModel model, int row, int col, float xStart, float yStart, boolean parseZoom) {
        int i;
        int totalWidth = 0;
        for (i = 0; i < col; ++i) {
            totalWidth += parseZoom ? SheetUtil.scaledColumnWidth(model, i) : model.getRawColumnWidth(i, true);
        }
        float x = xStart;
        if (parseZoom && model.isColumnHidden(col)) {
            x = 0.0f;
        }
        int szx = (int) ((float) totalWidth + x);
        int totalHeight = 0;
        for (i = 0; i < row; ++i) {
            totalHeight += parseZoom ? SheetUtil.scaledRowHeight(model, i) : model.getRowHeight(i);
        }
        float y = yStart;
        if (parseZoom && model.isRowHidden(row)) {
            y = 0.0f;
        }
        int szy = (int) ((float) totalHeight + y);
        boolean horizontalMirror = model.isRightToLeft();
        if (horizontalMirror) {
            szx = model.getTotalWidth() - szx;
        }
        return new Point2D.Float(szx, szy);
    }

    public static Point2D getPointScaled(SheetModel model, int row, int col, float x, float y) {
        return computePoint(model, row, col, x, y, true);
    }

    public static Point2D getPointUnscaled(SheetModel model, int iRow, int iCol, float x, float y) {
        return computePoint(model, iRow, iCol, x, y, false);
    }

    /**
     * Picks a component by the cell's value. A null cell or value gives null. A formula whose
     * result is chart content goes to the EmbeddedChartRenderer service. Any other formula is
     * replaced by its result, unless the view shows raw values. A ChartHolder goes to the
     * ChartEditor service, and an ObjectValue builds its own component. Everything else goes to
     * the shared CellIndexHolder.
     */
    public static Component createRenderer(SheetView view, SheetModel model, int row, Object cellData, CellStyle fmt, int w, int h, int isObject, int topRow, int leftCol, int nGroups, int xOffset) {
        Object content;
        if (cellData == null) {
            return null;
        }
        if ((content = ((CellData) cellData).getValue()) == null) {
            return null;
        }
        if (content instanceof Formula && !view.getOptions().isRawValues()) {
            if (((Formula) content).getResult() instanceof ChartCellContent) {
                return getCachedService(view.getContext(), EmbeddedChartRenderer.class).getRendererComponent(view, model, cellData, fmt, w, h, row, isObject, topRow, leftCol, nGroups, xOffset);
            }
            content = ((Formula) content).getResult();
        }
        if (content instanceof ChartHolder) {
            return getCachedService(view.getContext(), ChartEditor.class).getRendererComponent(view, model, cellData, fmt, w, h, row, isObject, topRow, leftCol, nGroups, xOffset);
        }
        if (content instanceof ObjectValue) {
            if (((ObjectValue) content).isHidden()) {
                return null;
            }
            ((ObjectValue) content).setScale(model.getZoom() * Math.min(model.getRowZoom(), model.getColumnZoom()));
            return ((ObjectValue) content).createComponent(view, model, cellData, fmt, w, h, row, isObject, topRow, leftCol, nGroups, xOffset);
        }
        // The static shortcut is filled from the first view's context and then reused for every
        // context until clearCaches.
        CellIndexHolder renderer = cachedRenderer;
        if (renderer == null) {
            renderer = cachedRenderer = (CellIndexHolder) getCachedService(view.getContext(), CellIndexHolder.class);
        }
        return renderer.getRendererComponent(view, model, cellData, fmt, w, h, row, isObject, topRow, leftCol, nGroups, xOffset);
    }

    /**
     * Measures the text width through the given renderer, or through the context's cached
     * CellIndexHolder when none is passed. Element 0 of measureText is rounded, and a null
     * measurement gives -1.
     */
    private static int findTextRow(SheetModel model, int iRow, int iCol, boolean copyFormat, CellIndexHolder renderer) {
        if (renderer == null) {
            return findTextRowDefault(model, iRow, iCol, copyFormat);
        }
        float[] additionalSize = renderer.measureText(model, iRow, iCol, copyFormat, true);
        return additionalSize == null ? -1 : (int) (additionalSize[0] + 0.5);
    }

    public static int findTextRowDefault(SheetModel model, int row, int col, boolean scale) {
        float[] additionalSize = ((CellIndexHolder) getCachedService(model.getOwner().getContext(), CellIndexHolder.class)).measureText(model, row, col, scale, true);
        return additionalSize == null ? -1 : (int) (additionalSize[0] + 0.5);
    }

    /**
     * Uses element 1 of measureText, cut to an int, and gives 0 when there is no measurement.
     */
    public static int findTextHeight(SheetModel model, int row, int col, boolean scale) {
        float[] additionalSize = ((CellIndexHolder) getCachedService(model.getOwner().getContext(), CellIndexHolder.class)).measureText(model, row, col, scale, false);
        return additionalSize == null ? 0 : (int) additionalSize[1];
    }

    /**
     * Keeps one CellRenderer per class in a per-context Hashtable stored under the key
     * CellRenderer.class. If creation through ClassLoaderUtil throws, a CellIndexHolder is cached
     * under the requested class instead, so creation is not tried again until clearCaches.
     */
    public static CellRenderer getCachedService(AppContext context, Class cls) {
        CellRenderer service;
        Hashtable ht = (Hashtable) context.getAttribute(CellRenderer.class);
        if (ht == null) {
            ht = new Hashtable();
            context.putAttribute(CellRenderer.class, ht);
        }
        if ((service = (CellRenderer) ht.get(cls)) == null) {
            try {
                service = (CellRenderer) ClassLoaderUtil.newInstance(cls, context);
            } catch (Exception e) {
                service = new CellIndexHolder(context);
            }
            ht.put(cls, service);
        }
        return service;
    }

    /**
     * Returns the pane containing the point: 0, 1 for right, 2 for bottom, 3 for both. With
     * byCell, x and y are compared against the first column of pane 1 and the first row of pane 2.
     * Otherwise they are compared against the split position in pixels, plus 5 when bit 2 or bit 1
     * is set. With a split at x = 200 and bit 2 set, x = 204 stays in pane 0 and x = 205 is in
     * pane 1.
     */
    public static int getHitArea(SheetView view, boolean byCell, int x, int y) {
        int splitFlags = view.getSplitFlags();
        int rightPane = 0;
        int bottomPane = 0;
        if ((splitFlags & 0xa) != 0) {
            int edge;
            if (byCell) {
                edge = view.getFirstColumn(1);
            } else {
                edge = view.getSplitX() + ((splitFlags & 2) != 0 ? 5 : 0);
            }

            if (x >= edge) {
                rightPane = 1;
            }
        }

        if ((splitFlags & 5) != 0) {
            int edge;
            if (byCell) {
                edge = view.getFirstRow(2);
            } else {
                edge = view.getSplitY() + ((splitFlags & 1) != 0 ? 5 : 0);
            }

            if (y >= edge) {
                bottomPane = 2;
            }
        }

        return rightPane == 0 ? bottomPane : (bottomPane == 0 ? rightPane : 3);
    }

    /**
     * Turns a view pixel into a packed cell hit. The pane comes from the active pane when bit 1 of
     * flags is set, from flags >> 8 when bit 2 is set, and from getHitArea otherwise. dx and dy
     * are then measured from that pane's origin, less 5 pixels after a split when the split flags
     * have bit 1 or 2 set.
     */
    public static long computeHitPosition(SheetView view, int x, int y, int flags) {
        int pane = (flags & 1) != 0 ? view.getActivePane() : ((flags & 2) != 0 ? flags >> 8 : getHitArea(view, false, x, y));
        int dx;
        if (pane != 1 && pane != 3) {
            dx = x - view.getOriginX();
        } else {
            dx = x - view.getSplitX();
            if ((view.getSplitFlags() & 3) != 0) {
                dx -= 5;
            }
        }

        int col = view.getFirstColumn(pane);
        float colRatio = 1.0F;
        int edge = -1;
        // A negative dx walks left from the pane's first column until the point falls inside a
        // column. At column 0, edge becomes the distance outside the sheet.
        for (; dx < 0; dx = edge) {
            if (col <= 0) {
                edge = -dx;
                break;
            }

            --col;
            edge = dx + view.getColumnPixels(col);
            if (edge >= 0) {
                break;
            }
        }

        while (dx >= 0) {
            int colWidth = view.getColumnPixels(col);
            edge = dx;
            // Inside a 50-pixel column at dx = 30, colRatio is (50 - 30) / 50 = 0.4 and dx becomes
            // 30 - 25 = 5. A non-negative dx then marks the right half, and edge keeps 30 as the
            // distance from the left border.
            if (dx < colWidth) {
                colRatio = (float) (colWidth - dx) / colWidth;
                dx -= colWidth / 2;
                break;
            }

            if (col >= 16383) {
                col = 16383;
                break;
            }

            dx -= colWidth;
            ++col;
        }

        int dy;
        if (pane != 2 && pane != 3) {
            dy = y - view.getOriginY();
        } else {
            dy = y - view.getSplitY();
            if ((view.getSplitFlags() & 3) != 0) {
                dy -= 5;
            }
        }

        int row = view.getFirstRow(pane);
        float rowRatio = 0.0F;
        int rowHeight;
        for (; dy < 0 && row > 0; dy += rowHeight) {
            --row;
            rowHeight = view.getRowPixels(row);
            if (dy + rowHeight >= 0) {
                break;
            }
        }

        // Rows are handled like the columns. rowRatio starts at 0 and colRatio at 1, so a clamped
        // walk leaves those values, which decide bit 0x400 below.
        while (dy >= 0) {
            int height = view.getRowPixels(row);
            if (dy < height) {
                rowRatio = (float) (height - dy) / height;
                dy -= height / 2;
                break;
            }

            if (row > 1048575) {
                row = 1048575;
                break;
            }

            dy -= height;
            ++row;
        }

        // Packs column (low 16 bits), hit flags (bits 16-31) and row (high 32 bits).
        int bits = pane << 6;
        // 0x800 marks a hit within 20 pixels of the column's left edge.
        if (edge < 20) {
            bits |= 0x800;
        }

        if (dx >= 0) {
            bits |= 0x100;
        }

        if (dy >= 0) {
            bits |= 0x200;
        }

        if (colRatio < rowRatio) {
            bits |= 0x400;
        }

        return (char) col | bits << 16 | (long) row << 32;
    }

    /**
     * The point (x, y) of the view in the space its cell rectangles are measured in (getCellRect,
     * getColumnX, getRowY with inPane false answer in the view's own pixels, headers and scroll in),
     * so the drag controller's hit tests meet the selection's rectangles.
     */
    public static Point getHitPoint(SheetView view, int x, int y) {
        // Does not transform x and y; it only stores them in the shared scratchPoint, so a caller
        // must copy the result before the next call.
        scratchPoint.setLocation(x, y);
        return scratchPoint;
    }

    public static boolean isFormulaStart(char text) {
        // Accepts the ASCII =, -, + and @ and their fullwidth forms from the U+FF00 block.
        return (text == '=') || (text == '-') || (text == '+') || (text == '\uff1d') || (text == '\uff0d') || (text == '\uff0b') || (text == '@') || (text == '\uff20');
    }

    /**
     * putAttribute is used for its returned previous value, so each table is detached from the
     * context and disposed in one step. Every cached editor and renderer is disposed, the static
     * renderer shortcut is dropped and SheetHitUtil is reset, so the next lookups create new
     * instances.
     */
    public static void clearCaches(AppContext context) {
        Enumeration e;
        Hashtable ht = (Hashtable) context.putAttribute(ActiveEditor.class, null);
        if (ht != null) {
            e = ht.elements();
            while (e.hasMoreElements()) {
                ((ActiveEditor) e.nextElement()).dispose();
            }
            ht.clear();
        }
        ht = (Hashtable) context.putAttribute(CellRenderer.class, null);
        if (ht != null) {
            e = ht.elements();
            while (e.hasMoreElements()) {
                ((CellRenderer) e.nextElement()).dispose();
            }
            ht.clear();
        }
        cachedRenderer = null;
        SheetHitUtil.reset();
    }

    /**
     * Dispatches on the low 16 bits of eventID; objEv's type depends on the event and is cast
     * without checks. Event 28 passes a key to the active view. Event 29 activates a view. Event
     * 30 checks an address, 31 highlights references, 35 and 36 find an edit target, 37 evaluates
     * a number, 38 resolves reference text, 39 and 40 enter and leave reference mode, and 41
     * records R1C1 state.
     */
    public static Object handleEvent(AppContext appContext, int eventID, Object objEv) {
        switch ((short) eventID) {
            case 28:
                if (appContext.getSystem().activeView != null) {
                    ((SheetView) appContext.getSystem().activeView).processKey((KeyEvent) objEv);
                }
                return null;
            case 29: {
                // The old view is released only after the new one is active and the system has
                // refreshed.
                SheetView oldView = ((SheetViewManager) appContext.getViewManager()).getActiveView();
                appContext.getViewManager().setEditing(false);
                appContext.getViewManager().activate((SheetView) objEv, -1);
                appContext.getSystem().refresh();
                if (oldView != null) {
                    oldView.release();
                }
                if (appContext.getSystem().referenceListener != null && appContext.nameBox != null) {
                    appContext.nameBox.update(1);
                }
                return null;
            }
            case 30:
                if (objEv instanceof CellAddress) {
                    CellAddress addr = (CellAddress) objEv;
                    String bookName = addr.getBookName();
                    // An address in another workbook is handed back itself. An address on a sheet
                    // other than the current document's active one returns the current document,
                    // and any other address returns null.
                    if (bookName != null && bookName.length() != 0 && !appContext.getSystem().currentDocument.getName().equals(bookName)) {
                        return objEv;
                    }
                    int token = addr.getSheetIndex();
                    return token != -1 && appContext.getSystem().currentDocument.getActiveSheetIndex() != token ? appContext.getSystem().currentDocument : null;
                }
                return null;
            case 31: {
                SheetView view = (SheetView) appContext.getSystem().workspace.lookup(3, null);
                if (objEv != null) {
                    RangeReference[] refs = (RangeReference[]) objEv;
                    DocumentModel doc = appContext.getSystem().workspace.document;
                    int token = refs[0].sheetIndex;
                    SheetModel sheet = doc.getWorkbook().getSheet(token);
                    // A locked or missing sheet gets no highlight and no sheet switch; a null
                    // objEv clears the highlight instead.
                    if (sheet != null && !sheet.isLocked()) {
                        if (doc.getActiveSheetIndex() != token) {
                            appContext.getSwitcher().switchSheet(doc, sheet);
                        }
                        view.getRangeHighlighter().highlight(refs);
                    }
                } else {
                    view.getRangeHighlighter().clear();
                }
                return null;
            }
            case 35:
            case 36:
                // Event 35 gives mode 0 and event 36 gives mode -1. findEditTarget lets only mode
                // 0 fall back to, or switch to, another open document.
                return findEditTarget(appContext, (String) objEv, 35 - eventID);
            case 37:
                return FormulaEvaluator.evaluateNumber((String) objEv, appContext.getSystem().currentDocument.getWorkbook().getActiveSheet());
            case 38:
                if (objEv != null && ((String) objEv).length() != 0) {
                    Workbook bk = null;
                    String text = (String) objEv;
                    DocumentModel[] docs = appContext.getDocumentManager().getDocuments().toArray(new DocumentModel[0]);
                    // A leading = is dropped so that bare reference text and formula text resolve
                    // alike.
                    if (text.startsWith("=")) {
                        text = text.substring(1);
                    }
                    String normalized = ListSeparator.normalize(text);
                    // The last character with code 33 splits a book and sheet prefix from the cell
                    // part. Text where that character comes first or last is rejected with null.
                    int sheetSep = normalized.lastIndexOf(33);
                    if (sheetSep != 0 && sheetSep != normalized.length() - 1) {
                        CellRef ref = new CellRef();
                        // A book name is parsed only when the split character lies after the last
                        // character with code 39. If parsing fails, the event returns null.
                        if (sheetSep > 0 && sheetSep > normalized.lastIndexOf(39)
                                && !RefParser.parseBookName(normalized.substring(0, sheetSep), text.substring(0, sheetSep), ref)) {
                            return null;
                        }
                        // With a book path and name, the open document with that full name,
                        // ignoring case, supplies the workbook, which stays null when no name
                        // matches. With no book part, the current document's workbook is used.
                        if ((ref.path + ref.name).length() != 0) {
                            for (int i = 0; i < docs.length; ++i) {
                                if (docs[i].getFullName().equalsIgnoreCase(ref.path + ref.name)) {
                                    bk = docs[i].getWorkbook();
                                    break;
                                }
                            }
                        } else {
                            bk = appContext.getSystem().currentDocument.getWorkbook();
                        }
                        return PrintRangeManager.resolveRange(bk, appContext.getSystem().currentDocument.getWorkbook() == null ? null
                                : appContext.getSystem().currentDocument.getWorkbook().getActiveSheet(), text);
                    }
                    return null;
                }
                return null;
            case 39: {
                SheetView view = (SheetView) objEv;
                // Reference mode takes its flags from the system, and INSTANCE is added so that
                // selections are reported through onSelectionChanged.
                view.setReferenceMode(true);
                view.setReferenceFlags(appContext.getSystem().referenceFlags);
                view.addSelectionListener(INSTANCE);
                return null;
            }
            case 40: {
                SheetView view = (SheetView) objEv;
                view.setReferenceMode(false);
                view.setReferenceFlags(0);
                view.removeSelectionListener(INSTANCE);
                view.getRangeHighlighter().clear();
                return null;
            }
            case 41:
                if (objEv != null) {
                    SheetView sheetView = (SheetView) objEv;
                    // The base cell is captured only in R1C1 mode; relative R1C1 offsets built
                    // later are measured from it.
                    r1c1Mode = EmbedSSUtil.isR1C1Style();
                    if (r1c1Mode) {
                        r1c1BaseCol = sheetView.getActiveColumn();
                        r1c1BaseRow = sheetView.getActiveRow();
                    }
                    if (appContext.getSystem().referenceListener != null && appContext.nameBox != null) {
                        appContext.nameBox.update(1);
                    }
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Returns the references parsed from ref, or the chosen edit target when ref is null or
     * nothing parsed, and null while input is pending. When there is no edit target it shows a
     * message box and returns null.
     */
    protected static Object findEditTarget(AppContext context, String ref, int mode) {
        EditTarget old = context.getSystem().editTarget;
        if (old != null) {
            if (context.getInputState().pending) {
                return null;
            }

            EditTarget[] list = context.getSystem().editTargets;
            // A current target whose kind is not 0 is replaced by an open kind-0 target of the
            // current document. Failing that, mode 0 takes the first open kind-0 target in the
            // list.
            if (old.kind != 0) {
                old = null;
                EditTarget fallback = null;
                for (EditTarget candidate : list) {
                    if (candidate.kind == 0 && !candidate.closed) {
                        if (candidate.document == context.getSystem().currentDocument) {
                            old = candidate;
                            break;
                        }
                        if (fallback == null) {
                            fallback = candidate;
                        }
                    }
                }
                if (old == null && mode == 0) {
                    old = fallback;
                }
            }

            if (old != null) {
                RangeReference[] refs = null;
                if (ref != null) {
                    CellAddress[] addrs = null;
                    CellAddress last = null;
                    String bookName = null;
                    int token = -1;
                    int count = 0;
                    int start = 0;
                    // Splits the text at list separators; at most 32 references of one sheet are taken.
                    while (true) {
                        int sep = ref.indexOf(ListSeparator.getSeparator(), start);
                        int end = sep;
                        if (end < 0) {
                            end = ref.length();
                        }
                        if (start >= end) {
                            break;
                        }
                        // Each piece is resolved by event 38. An unresolvable piece, or one on a
                        // different sheet or book from the first, sets count to 0, so every
                        // earlier piece is thrown away too.
                        CellAddress refonly = (CellAddress) handleEvent(context, 38, ref.substring(start, end));
                        if (refonly == null) {
                            count = 0;
                            break;
                        }
                        if (last != null) {
                            if (token != refonly.getSheetIndex()) {
                                count = 0;
                                break;
                            }
                            String otherBook = refonly.getBookName();
                            if (bookName != otherBook && (bookName == null || !bookName.equals(otherBook))) {
                                count = 0;
                                break;
                            }
                            if (addrs == null) {
                                // The array is created only when a second piece arrives; a single
                                // reference is read straight from last below.
                                addrs = new CellAddress[32];
                                addrs[0] = last;
                            }
                            addrs[count] = refonly;
                        } else {
                            bookName = refonly.getBookName();
                            token = refonly.getSheetIndex();
                            if (bookName != null && bookName.length() > 0) {
                                String docName = refonly.getDocumentName();
                                // A first piece naming another document switches the target only
                                // in mode 0, and only to an open kind-0 target whose sheet is not
                                // locked; otherwise the loop stops with count 0.
                                if (!docName.equals(old.document.getName())) {
                                    boolean found = false;
                                    if (mode == 0) {
                                        for (EditTarget candidate : list) {
                                            if (candidate.kind == 0 && !candidate.closed && docName.equals(candidate.document.getName())) {
                                                if (!candidate.document.getWorkbook().getSheet(token).isLocked()) {
                                                    old = candidate;
                                                    found = true;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    if (!found) {
                                        break;
                                    }
                                }
                            }
                            // Outside mode 0 the first piece must be on the current document's
                            // active sheet.
                            if (mode != 0 && token != context.getSystem().currentDocument.getActiveSheetIndex()) {
                                break;
                            }
                        }
                        count++;
                        last = refonly;
                        if (count >= 32 || sep < 0) {
                            break;
                        }
                        start = end + 1;
                    }

                    if (count > 0) {
                        refs = new RangeReference[count];
                        for (int i = 0; i < count; i++) {
                            if (addrs != null) {
                                last = addrs[i];
                            }
                            int r0 = last.getStartRow();
                            int r1 = last.getEndRow();
                            int c0 = last.getStartColumn();
                            int c1 = last.getEndColumn();
                            // A negative end row or end column means a single cell, so the start
                            // is used for both.
                            refs[i] = new RangeReference(bookName, token, token, r0, r1 < 0 ? r0 : r1, c0, c1 < 0 ? c0 : c1);
                        }
                    }
                }

                // A target other than the system's current one is stored as pendingTarget;
                // buildReferenceText reads it when deciding whether to qualify a reference.
                if (context.getSystem().editTarget != old) {
                    context.getSystem().pendingTarget = old;
                }

                return refs != null ? refs : old;
            }
        }

        MessageBox.show("");
        return null;
    }

    /**
     * Builds the text shown while a reference is picked. Ranges are joined by the character with
     * code 44. A reference gets a quoted directory and file prefix when it comes from another
     * document, and a quoted sheet name followed by ! when it must be qualified. With no ranges,
     * only that prefix is written.
     */
    private static String buildReferenceText(AppContext appContext, SelectionEvent event) {
        RangeReference[] ranges = event.getRanges();
        StringBuffer sb = new StringBuffer();
        MainSystem mSys = appContext.getSystem();
        DocumentModel model = mSys.workspace.document;
        int[] sheets = ((SheetView) mSys.activeView).getSelectedSheets();
        if (ranges != null && ranges.length != 0) {
            // In name mode during formula input, a defined name that covers the ranges replaces
            // the cell text, prefixed with the other document's path when needed.
            if (appContext.getViewManager().isNameMode() && appContext.getViewManager().isFormulaInput()) {
                String nameStr = ((SheetView) mSys.activeView).getNameFor(ranges);
                if (nameStr != null) {
                    if ((model != mSys.currentDocument) || ((mSys.pendingTarget != null) && (model != mSys.pendingTarget.document))) {
                        sb = sb.append('\'').append(model.getDirectory()).append('[').append(model.getFileName()).append("]'");
                    }
                    return String.valueOf(sb.append(nameStr));
                }
            }
            int sepChar = 0;
            // Bits 2 and 4 of the reference flags make rows and columns relative; a value of 0
            // later adds a $.
            int curFormatRow = mSys.referenceFlags & 2;
            int curFormatCol = mSys.referenceFlags & 4;

            for (int i = 0; i < ranges.length; ++i) {
                RangeReference ref = ranges[i];
                if (sepChar != 0) {
                    sb = sb.append((char) sepChar);
                }
                int sheetIndex = ref.sheetIndex;
                // Sheet index 0 is read as the active sheet of the active view.
                if (sheetIndex == 0) {
                    sheetIndex = ((SheetView) mSys.activeView).getActiveSheet().getIndex();
                }
                boolean quoted = false;
                boolean qualified;
                if (model == mSys.currentDocument && (mSys.pendingTarget == null || model == mSys.pendingTarget.document)) {
                    // Within the current document the sheet is named when several sheets are
                    // selected, when bit 8 of the flags is set, when a target is pending, or when
                    // the sheet differs from the system's active sheet.
                    qualified = (sheets != null && sheets.length > 1 && sheets[0] != sheets[1]) || ((mSys.referenceFlags & 8) > 0)
                            || (mSys.pendingTarget != null) || (sheetIndex != mSys.activeSheetIndex);
                } else {
                    quoted = true;
                    qualified = true;
                    sb = sb.append('\'').append(model.getDirectory()).append('[').append(model.getFileName()).append(']');
                    // For another document, bit 0x10 makes both row and column absolute.
                    if ((mSys.referenceFlags & 0x10) != 0) {
                        curFormatRow = 0;
                        curFormatCol = 0;
                    }
                }
                if (qualified && model.getWorkbook().getSheet(sheetIndex) != null) {
                    if (!quoted) {
                        sb = sb.append('\'');
                    }
                    // The sheet name is always taken from the active view, whatever sheetIndex
                    // holds.
                    sb = sb.append(((SheetView) mSys.activeView).getSheetName()).append("'!");
                }
                int c0 = ref.startColumn;
                int c1 = ref.endColumn;
                int r0 = ref.startRow;
                int r1 = ref.endRow;
                // A range spanning every column is written as rows only, and one spanning every
                // row as columns only. In R1C1 mode a single row or column is written once,
                // without the colon.
                if (c1 - c0 == 16383) {
                    StringBuffer result = sb;
                    if (!r1c1Mode || (r0 != r1)) {
                        result = appendRowRef(r0, result, curFormatRow).append(':');
                    }
                    sb = appendRowRef(r1, result, curFormatRow);
                } else if (r1 - r0 == 1048575) {
                    StringBuffer result = sb;
                    if (!r1c1Mode || (c0 != c1)) {
                        result = appendColRef(c0, result, curFormatCol).append(':');
                    }
                    sb = appendColRef(c1, result, curFormatCol);
                } else {
                    // With no relative bits, A1 to B3 in A1 mode becomes $A$1:$B$3; a single cell
                    // writes no second half.
                    sb = appendRangeRef(c0, r0, sb, curFormatRow, curFormatCol);
                    if ((c0 != c1) || (r0 != r1)) {
                        sb = appendRangeRef(c1, r1, sb.append(':'), curFormatRow, curFormatCol);
                    }
                }
                sepChar = 44;
            }
        } else {
            boolean quoted = false;
            boolean current;
            if ((model == mSys.currentDocument) && ((mSys.pendingTarget == null) || (model == mSys.pendingTarget.document))) {
                current = (sheets != null && sheets.length > 1 && sheets[0] != sheets[1]) || ((mSys.referenceFlags & 8) > 0)
                        || (mSys.pendingTarget != null) || (((SheetView) mSys.activeView).getActiveSheet().getIndex() != mSys.activeSheetIndex);
            } else {
                quoted = true;
                current = true;
                sb = sb.append('\'').append(model.getDirectory()).append('[').append(model.getFileName()).append(']');
            }

            if (current) {
                if (!quoted) {
                    sb = sb.append('\'');
                }
                sb = sb.append(((SheetView) mSys.activeView).getSheetName()).append("'!");
            }
        }
        return String.valueOf(sb);
    }

    /**
     * In A1 mode the row is written 1-based, with a $ when relative is 0. In R1C1 mode
     * appendOffsetRef writes it after R.
     */
    private static StringBuffer appendRowRef(int r, StringBuffer sb, int relative) {
        if (r1c1Mode) {
            sb = sb.append('R');
            return appendOffsetRef(r, r1c1BaseRow, sb, relative);
        }
        if (relative == 0) {
            sb = sb.append('$');
        }
        return sb.append(r + 1);
    }

    /**
     * x is the column and y the row. A1 mode writes the column before the row, and R1C1 mode
     * writes R before C.
     */
    private static StringBuffer appendRangeRef(int x, int y, StringBuffer sb, int curFormatRow, int curFormatCol) {
        if (r1c1Mode) {
            sb = sb.append('R');
            sb = appendOffsetRef(y, r1c1BaseRow, sb, curFormatRow);
            sb = sb.append('C');
            return appendOffsetRef(x, r1c1BaseCol, sb, curFormatCol);
        }
        return appendRowRef(y, appendColRef(x, sb, curFormatCol), curFormatRow);
    }

    private static StringBuffer appendColRef(int x, StringBuffer sb, int relative) {
        if (r1c1Mode) {
            sb = sb.append('C');
            return appendOffsetRef(x, r1c1BaseCol, sb, relative);
        }
        if (relative == 0) {
            sb = sb.append('$');
        }
        SheetUtil.appendColumnName(sb, x);
        return sb;
    }

    /**
     * A relative value is written as its offset from the base in brackets, and nothing is written
     * when the offset is 0. With base row 4, target row 2 gives R[-2] relative and R3 absolute.
     */
    private static StringBuffer appendOffsetRef(int n, int offset, StringBuffer sb, int cfg) {
        if (cfg != 0) {
            n -= offset;
            if (n != 0) {
                sb = sb.append('[').append(n).append(']');
            }
            return sb;
        }
        return sb.append(n + 1);
    }

    /**
     * First disables the whole set of menu ids handled here and sets the shared state to say
     * whether a pivot item is present; with no item it masks ids 252 and 253 off and stops.
     * Otherwise it re-enables items according to which part of the pivot the cell hits, and
     * finishes with updateMenuStateExtra.
     */
    public static void updateMenuState(Workbook workbook, MenuState menu, PivotItem item, CellRange cell, int row, int col) {
        menu.setEnabled(532, false);
        menu.setEnabled(541, false);
        menu.setEnabled(543, false);
        menu.setEnabled(533, false);
        menu.setEnabled(540, false);
        menu.setEnabled(539, false);
        menu.setEnabled(542, false);
        menu.setEnabled(538, false);
        menu.setEnabled(534, false);
        menu.setEnabled(535, false);
        menu.setEnabled(536, false);
        menu.setEnabled(537, false);
        menu.setEnabled(581, false);
        menu.setEnabled(580, false);
        menu.setEnabled(582, false);
        menu.setEnabled(588, false);
        menu.setEnabled(647, false);
        menu.setEnabled(648, false);
        menu.setEnabled(649, false);
        menu.setEnabled(650, false);

        menu.setState("", item != null ? 262144 : -262145);
        if (item == null) {
            menu.setMask(252, -262145);
            menu.setMask(252, -262145);
            menu.setMask(253, -262145);
            menu.setMask(253, -262145);
            return;
        }

        menu.setMask(252, 262144);
        menu.setMask(252, 262144);
        menu.setMask(253, 262144);
        menu.setMask(253, 262144);

        menu.setEnabled(532, true);
        menu.setEnabled(541, true);
        menu.setProperty(541, 7, 1, ((CellStyleFactory) item).getModel().getName());

        menu.setEnabled(543, true);
        menu.setSelected(543, EmbedSSUtil.allowed ? 1 : 0);

        menu.setEnabled(533, true);
        menu.setEnabled(542, ((CellStyleFactory) item).getPageFields().size() != 0);
        CellRange range = item.getRange();
        // row and col become offsets inside the pivot range before the hit lookup, and they stay
        // relative for every comparison below.
        row -= range.getStartRow();
        col -= range.getStartColumn();
        long position = SheetHitUtil.hitCodeAt(item, col, row);
        int area = SheetHitUtil.getHitType(position);
        switch (area) {
            case 0: {
                CellRange innerRange = item.getDataRange();
                if (innerRange != null) {
                    // Hit type 0 enables the 647, 649 and 650 group only inside the data range, or
                    // in the block above the row header range and left of the data range.
                    boolean isDataMain = row >= innerRange.getFirstRow() && row <= innerRange.getLastRow()
                            && col >= innerRange.getFirstColumn() && col <= innerRange.getLastColumn();
                    if (!isDataMain) {
                        CellRange rowRange = item.getRowHeaderRange();
                        isDataMain = row >= 0 && row < rowRange.getFirstRow()
                                && col >= 0 && col < innerRange.getFirstColumn();
                    }
                    if (isDataMain) {
                        menu.setEnabled(647, true);
                        menu.setEnabled(649, true);
                        menu.setEnabled(650, true);
                    }
                }
                break;
            }
            case 1: {
                CellSet set = ((CellStyleFactory) item).getModel();
                Vector fields = set.getPageFields();
                // For a page field, earlier-move items need an index above 0 and later-move items
                // one below the last index; an index of -1 leaves both pairs disabled.
                int index = fields.indexOf(set.getField(SheetHitUtil.getHitIndex(position)));
                menu.setEnabled(534, index > 0);
                menu.setEnabled(535, index > 0);
                menu.setEnabled(536, index < fields.size() - 1);
                menu.setEnabled(537, index < fields.size() - 1);
                menu.setSelected(535, 0);
                menu.setSelected(536, 0);
                break;
            }
            case 2:
            case 3: {
                int element = SheetHitUtil.getHitSubtype(position);
                menu.setSelected(588, area == 2 ? 1 : 0);
                menu.setEnabled(533, element != 11);
                // Subtypes 9 to 12 enable the 647 group only in hit type 3; every other subtype
                // enables it in both types, together with the field-related items below.
                if ((element == 12) || (element == 9) || (element == 11) || (element == 10) || (element == 9)) {
                    if (3 == area) {
                        menu.setEnabled(647, true);
                        menu.setEnabled(649, true);
                        menu.setEnabled(650, true);
                    }
                } else {
                    menu.setEnabled(647, true);
                    int index = SheetHitUtil.getHitIndex(position);
                    if (!SheetHitUtil.isFieldHit(position) && (index < ((CellStyleFactory) item).getModel().getSource().getRowCount())) {
                        menu.setEnabled(648, true);
                    }
                    menu.setEnabled(649, true);
                    menu.setEnabled(650, true);
                    if ((index >= 0) && (!SheetHitUtil.isFieldHit(position))) {
                        menu.setEnabled(540, true);
                        menu.setEnabled(539, true);
                        int[] values = ((CellStyleFactory) item).getModel().getField(index).getHiddenItems();
                        menu.setChecked(539, (values != null) && (values.length > 0));
                        if (element != 7) {
                            menu.setMask(252, -262145);
                            menu.setMask(252, -262145);
                            // Items 581 and 582 are enabled only for an index at or past the
                            // source's row count.
                            if (index >= ((CellStyleFactory) item).getModel().getSource().getRowCount()) {
                                menu.setEnabled(581, true);
                                menu.setEnabled(582, true);
                            }
                            menu.setEnabled(580, true);
                        }
                    }
                    if ((element != 1) && (element != 2)) {
                        int[] values;
                        int base;
                        if (area == 2) {
                            CellRange rowRange = item.getRowHeaderRange();
                            base = rowRange.getStartRow() + 1;
                            // The first argument packs the column into the low 16 bits and the row
                            // header height into the bits from 16 up. The row offset from just
                            // below the header start is passed as both the start and the end.
                            values = item.computeLayout(col | rowRange.getEndRow() - rowRange.getStartRow() << 16, row - base, row - base, area);
                            menu.setSelected(535, 0);
                            menu.setSelected(536, 0);
                        } else {
                            menu.setSelected(535, 1);
                            menu.setSelected(536, 1);
                            base = item.getDataRange().getStartColumn();
                            CellSet cs = ((CellStyleFactory) item).getModel();
                            values = item.computeLayout((SheetHitUtil.isFieldHit(position) ? cs.getColumnFields().indexOf(cs.getDataField()) : cs.getColumnFields().indexOf(cs.getField(index)))
                                    | ((PivotLayout) item.getLayout()).getDataFieldCount() << 16, col - base, col - base, area);
                        }
                        // Used only when element 6 of the layout is 0. The walk starts at base
                        // plus element 1 and adds element 11 + 2i for each i up to element 5,
                        // until it passes the cell's offset or meets it exactly. check turns false
                        // when the selection fits inside the entry the walk stops in, and only
                        // then are the four move items reset from i.
                        if ((values != null) && (values[6] == 0)) {
                            int start = base + values[1];
                            int max = values[5], i = 0;
                            boolean check = true;
                            int offset = (area == 2 ? row : col);
                            int have = (area == 2 ? cell.getRowCount() : cell.getColumnCount());
                            while (i < max) {
                                start += values[11 + i * 2];
                                if (start > offset) {
                                    if ((i < max) && ((offset + have - 1) < start)) {
                                        check = false;
                                    }
                                    break;
                                }
                                if (start != offset) {
                                    i++;
                                    continue;
                                }
                                if (have <= values[11 + i * 2]) {
                                    check = false;
                                }
                                i++;
                                break;
                            }
                            if (!check) {
                                menu.setEnabled(534, i > 0);
                                menu.setEnabled(535, i > 0);
                                menu.setEnabled(536, i < max - 1);
                                menu.setEnabled(537, i < max - 1);
                            }
                        }
                    } else {
                        menu.setEnabled(588, true);
                        CellSet cs = ((CellStyleFactory) item).getModel();
                        Vector items = area == 2 ? cs.getRowFields() : cs.getColumnFields();
                        // Subtype 2 looks up the data field and subtype 1 the indexed field, in
                        // the row fields for type 2 and the column fields for type 3; the move
                        // items follow that position.
                        int index2 = element == 2 ? items.indexOf(cs.getDataField()) : items.indexOf(cs.getField(index));
                        menu.setEnabled(534, index2 > 0);
                        menu.setEnabled(535, index2 > 0);
                        menu.setEnabled(536, index2 < items.size() - 1);
                        menu.setEnabled(537, index2 < items.size() - 1);
                        menu.setSelected(535, 1);
                        menu.setSelected(536, 1);
                    }
                }
                break;
            }
            case 4: {
                // Hit type 4 enables item 533 and the 252 mask when there are data fields, or both
                // row and column area fields.
                boolean virtual = ((CellStyleFactory) item).getDataFields().size() > 0
                        || (item.getRowAreaFields().size() > 0 && item.getColumnAreaFields().size() > 0);
                menu.setEnabled(533, virtual);
                menu.setMask(252, virtual ? 262144 : -262145);
                menu.setMask(252, virtual ? 262144 : -262145);

                if (((CellStyleFactory) item).getDataFields().size() > 0) {
                    menu.setEnabled(647, true);
                    menu.setEnabled(649, true);
                    menu.setEnabled(650, true);
                }
                break;
            }
            case 5:
                menu.setEnabled(647, true);
                menu.setEnabled(649, true);
                menu.setEnabled(650, true);
                break;
            default:
                break;
        }
        updateMenuStateExtra(workbook, menu, item, position);
    }

    /**
     * Enables item 538 from the hit type of position: types 1 and 6 always, 4 when there are data
     * fields, 5 only with exactly one data field. For types 2 and 3, subtypes 2, 11 and 12 and an
     * index of -1 leave it off. The label is then taken from the active cell's own hit code, not
     * from position.
     */
    private static void updateMenuStateExtra(Workbook workbook, MenuState menu, PivotItem item, long position) {
        boolean virtual = true;
        int area = SheetHitUtil.getHitType(position);
        switch (area) {
            case 1:
                virtual = true;
                break;
            case 2:
            case 3: {
                int element = SheetHitUtil.getHitSubtype(position);
                if ((element == 12) || (element == 11) || (element == 2) || (SheetHitUtil.getHitIndex(position) == -1)) {
                    virtual = false;
                }
                break;
            }
            case 4:
                if (((CellStyleFactory) item).getDataFields().size() == 0) {
                    virtual = false;
                }
                break;
            case 5:
                virtual = ((CellStyleFactory) item).getDataFields().size() != 0 && ((CellStyleFactory) item).getDataFields().size() <= 1;
                break;
            case 6:
                break;
            default:
                virtual = false;
                break;
        }
        menu.setEnabled(538, virtual);
        if (virtual) {
            SheetModel sheet = workbook.getActiveSheet();
            long address = SheetHitUtil.getHitCode(sheet, sheet.getActiveColumn(), sheet.getActiveRow());
            int index = SheetHitUtil.getHitIndex(address);
            CellSet cs = ((CellStyleFactory) item).getModel();
            PivotField pf = cs.getField(index);
            int element = SheetHitUtil.getHitSubtype(address);
            // With no field at the active cell's index, item 538 stays enabled and keeps its
            // label.
            if (pf == null) {
                return;
            }
            switch (area) {
                case 1:
                    menu.setProperty(538, 7, 1, pf.getName());
                    break;
                case 2:
                    // In hit types 2 and 3, field-level subtypes label the item with the field
                    // name and item-level subtypes with the data field's item name; other subtypes
                    // leave the label unchanged.
                    if ((element == 3) || (element == 1) || (element == 5) || (element == 7) || (element == 8) || (element == 7) || (element == 13)) {
                        menu.setProperty(538, 7, 1, pf.getName());
                    } else if ((element == 2) || (element == 4) || (element == 6) || (element == 9)) {
                        menu.setProperty(538, 7, 1, cs.getDataField().getItemName(index));
                    }
                    break;
                case 3:
                    if ((element == 3) || (element == 1) || (element == 5) || (element == 7) || (element == 8) || (element == 7) || (element == 13)) {
                        menu.setProperty(538, 7, 1, pf.getName());
                    } else if ((element == 2) || (element == 4) || (element == 6) || (element == 9)) {
                        menu.setProperty(538, 7, 1, cs.getDataField().getItemName(index));
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    menu.setProperty(538, 7, 1, cs.getDataField().getItemName(index));
                    break;
                default:
                    break;
            }
        }
    }

    /** Whether the range is exactly one merged area of the sheet. */
    public static boolean containsAllDoors(SheetModel sheet, CellRange range) {
        // A null sheet or a sheet without a region list gives false; isSameRange decides each
        // match.
        Vector merged = sheet == null ? null : sheet.getMergedRegions();
        if (merged != null) {
            for (Object o : merged) {
                if (o instanceof CellRange && ((CellRange) o).isSameRange(range)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a data filter can be set on the sheet: a work sheet that is not protected. */
    public static boolean isFilterable(SheetModel sheet) {
        return sheet != null && !sheet.isChartSheet() && !sheet.isProtected();
    }
}
