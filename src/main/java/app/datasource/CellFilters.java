/*
 * Keeps the list of query items (FilterItem) of one sheet in step with sheet property 219, whose
 * first slot holds an int array of encoded item ids. load rebuilds the list from those ids when
 * the counts differ, and addOrReplace with persistItem writes changes back, so a list position and
 * an id position must stay aligned. Static helpers find the item at a cell, bind or rerun items
 * across all sheets, and pick a pattern of engine settings for the menu. They also react to edits
 * and to row, column or rectangle changes, and check a target formula before a new item is made.
 * Query text is split at the locale list separator and at the keywords FROM, WHERE, ORDER and
 * GROUP to find table and column names. Several static fields are shared by every holder: the item
 * being bound, the busy and prompt flags, and a one-sheet cache of filter areas.
 */
package app.datasource;

import app.ss.util.CellRefParser;
import app.util.locale.ListSeparator;
import app.persist.DataStream;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.query.builder.log.QueryHistory;
import app.ref.CellRef;
import app.sheet.db.DbSheetUpdater;
import doors.persist.DisplaySettings;
import doors.persist.DoorRegistry;
import app.overlay.PrintRangeManager;
import app.input.SheetView;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.system.AppContext;
import emo.system.EngineSettings;
import emo.system.MessageBox;
import java.awt.Color;
import java.awt.Frame;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>CellFilters</code> holds the list of <code>FilterItem</code>
 * instances for a sheet.
 */
public class CellFilters {

	
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FILTER = 1;
    public static final int MODE_EDIT   = 2;
    public static final int MODE_PICK   = 3;
    public static final int MODE_SELECT = 4;
    
    // 当前激活单元格所在位置，是否为筛选有效单元格
    private static int[][]cachedRects;
    /**
     * Together with cachedRects this caches the filter areas of one sheet at a time, and -1 means
     * nothing is cached. The cache is rebuilt only when a different sheet id is asked for, so
     * changes on the same sheet stay unseen until clearCache runs.
     */
    private static int cachedSheetId = -1;
    
    /**
     * Holds the answer to the prompt in applyIfNeeded. -1 means not asked yet; any other value is
     * reused on later calls until resetPrompt puts it back to -1, so the question is shown at most
     * once per reset.
     */
    private static int promptState = -1;
    /**
     * When false, filterItems removes overlapping items without asking. reapplyFor clears it
     * around its own call, and setEnabled sets it.
     */
    private static boolean enabled = true;

    /**
     * Does not replace a holder that is already attached. The first load only reads; the second,
     * with create set, makes and attaches a holder when the first gave null. Null comes back only
     * for a null sheet.
     */
    public static CellFilters obtain(Workbook book, SheetModel range) {
        CellFilters holder = load(book, range, false);
        return holder == null ? load(book, range, true) : holder;
    }

    public static CellFilters load(Workbook book,
                                                   SheetModel range,
                                                   boolean create) {
        if (range == null) {
			return null;
		}
        // Slot 0 of property 219 on the sheet holds the int array of encoded item ids that
        // persistItem writes.
        Object[] context = book.getSheetProperty(range.getId(), 219);
        // With no stored ids and no create, the attached holder comes back untouched, and it may
        // be null.
        if (context == null && !create) {
			return range.getCellFilters();
		}
        CellFilters holder = range.getCellFilters();
        if (holder == null) {
            holder = new CellFilters(book, range);
            range.setCellFilters(holder);
        }
        // A holder is attached at this point; with no stored ids it keeps whatever items it has.
        if (context == null || context.length == 0) {
			return holder;
		}
        int[] ids = (int[]) context[0];
        if (holder.items == null) {
			holder.items = new Vector(ids.length);
		}
        if (ids == null) {
            holder.items.clear();
            return holder;
        }
        // Only the count is compared. When it matches the stored id count, the existing items are
        // kept as they are, so an id overwritten in place without a size change does not trigger a
        // rebuild.
        if (ids.length == holder.items.size()) {
			return holder;
		}
        // Rebuilds from scratch: three stored ids against two items clears the list and builds one
        // FilterItem per id. An id whose construction throws is skipped, so the list can end
        // shorter than the id array, and the next load rebuilds again.
        holder.items.clear();
        for (int i = 0; i < ids.length; i++) {
            FilterItem item = null;
            try {
                item = new FilterItem(range, ids[i]);
            } catch (Exception ex) {
                continue;
            }
            holder.items.add(item);
        }
        return holder;
    }

    /**
     * Looks up the item covering the sheet's active cell without creating a holder.
     */
    public static FilterItem itemAtCursor(Workbook book,
                                                      SheetModel range) {
        CellFilters holder = load(book, range, false);
        return holder == null ? null : holder.findItemAt(range.getActiveRow(),
                                                 range.getActiveColumn());
    }

    /**
     * Matches by identity (==), not equals, scanning from the end. Returns -1 for a null target or
     * an empty list.
     */
    public int indexOf(FilterItem target) {
        if (target == null) {
			return -1;
		}
        if (items == null || items.size() <= 0) {
			return -1;
		}
        int i = items.size();
        while (i-- > 0) {
            if (items.get(i) == target) {
				return i;
			}
        }
        return -1;
    }

    /**
     * rangesFor uses this plain copy of the workbook's sheet vector for mode 1 only.
     */
    private static SheetModel[] listRanges(Workbook book) {
        Vector sheets = book.getSheets();
        int len = (sheets == null) ? 0 : sheets.size();
        SheetModel[] ranges = new SheetModel[len];
        System.arraycopy(sheets.toArray(), 0, ranges, 0, len);
        return ranges;
    }

    /**
     * Same copy, but arraycopy runs only for a non-empty vector, so a workbook with no sheet
     * vector gives an empty array.
     */
    private static SheetModel[] listRangesSafe(Workbook book) {
        Vector sheets = book.getSheets();
        int len = (sheets == null) ? 0 : sheets.size();
        SheetModel[] ranges = new SheetModel[len];
        if (len > 0) {
            System.arraycopy(sheets.toArray(), 0, ranges, 0, len);
        }
        return ranges;
    }

    // Returns 0 when the sheet has no filter areas, 2 inside one, 1 otherwise.
    public static int classifyCell(SheetModel range, int row1Based, int col1Based) {
        // Inputs are 1-based and stored bounds are 0-based, so both coordinates drop by one before
        // the check.
        int row = row1Based - 1;
        int col = col1Based - 1;
        // The cache is keyed only by sheet id: switching sheets rebuilds it from the holder,
        // loaded without being created.
        if (cachedSheetId != range.getId()) {
            cachedSheetId = range.getId();
            cachedRects = null;
            CellFilters holder = load(range.getWorkbook(), range, false);
            if (holder == null) {
				;
			} else {
                Vector itemVec = holder.items;
                if (itemVec == null) {
					;
				} else {
                    int n = itemVec.size();
                    cachedRects = new int[n][];
                    int idx = 0;
                    for (int i = 0; i < n; i++) {
                        FilterItem fi = (FilterItem) itemVec.get(i);
                        DisplaySettings settings = (fi == null || fi.record == null)
                                ? null : fi.record.getRecord();
                        // Only items whose record exists and has both refresh and filter enabled
                        // count as filter areas; the others stay out of the cache.
                        if (settings == null || !settings.isRefreshEnabled()
                                || !settings.isFilterEnabled()) {
							continue;
						}
                        int[] rect = fi.getBounds();
                        if (rect != null) {
							cachedRects[idx++] = rect;
						}
                    }
                    // With no qualifying item, cachedRects stays null and the result is 0. When
                    // some items were skipped, the array is trimmed to its filled part so the loop
                    // below meets no empty rows.
                    if (idx == 0) {
						cachedRects = null;
					} else if (idx != n) {
                        int[][] trimmed = new int[idx][];
                        System.arraycopy(cachedRects, 0, trimmed, 0, idx);
                        cachedRects = trimmed;
                    }
                }
            }
        }
        if (cachedRects != null) {
            int m = cachedRects.length;
            for (int j = 0; j < m; j++) {
                // Bounds are {top row, left column, row count, column count}. For example,
                // {4,2,3,5} spans rows 4..6 and columns 2..6, so the 1-based cell (5,3) becomes
                // (4,2) and gives 2, while (8,3) gives 1.
                if (row >= cachedRects[j][0]
                        && row <= cachedRects[j][0] + cachedRects[j][2] - 1
                        && col >= cachedRects[j][1]
                        && col <= cachedRects[j][1] + cachedRects[j][3] - 1) {
					return 2;
				}
            }
            return 1;
        }
        return 0;
    }

    /**
     * Needed after areas on the cached sheet change, since classifyCell rebuilds only when the
     * sheet id differs.
     */
    public static void clearCache() {
        cachedRects = null;
        cachedSheetId = -1;
    }

    /**
     * Mode 1 takes the plain copy; every other mode takes the copy that tolerates an empty sheet
     * list.
     */
    private static SheetModel[] rangesFor(Workbook book, int mode) {
        switch (mode) {
            case 1:
                return listRanges(book);
            default:
                return listRangesSafe(book);
        }
    }

    /**
     * True as soon as one item on any sheet has its area occupied (isRectFree false) and a record
     * with refresh enabled. Items with no bounds, sheet or sheet id are passed over.
     */
    public static boolean hasUnfilteredItems(Workbook book, int mode) {
        SheetModel[] ranges = rangesFor(book, mode);
        for (SheetModel range : ranges) {
            CellFilters holder = load(book, range, false);
            if (holder == null) {
				continue;
			}
            Vector itemVec = holder.items;
            if (itemVec == null) {
				continue;
			}
            int j = itemVec.size();
            for (int k = 0; k < j; k++) {
                FilterItem item = (FilterItem) itemVec.get(k);
                DisplaySettings rec = (item == null || item.record == null)
                        ? null : item.record.getRecord();
                int[] bounds = item.getBounds();
                if (bounds == null || item.getSheet() == null
                        || item.getSheetId() == null) {
					continue;
				}
                if (!item.getSheet().isRectFree(item.getSheetId(),
                          bounds[0], bounds[1], bounds[2], bounds[3])
                        && rec != null && rec.isRefreshEnabled()) {
					return true;
				}
            }
        }
        return false;
    }

    /**
     * Asks only when such an item exists and promptState is still -1; after that the stored answer
     * is reused. Only answer 0 applies, and only to items whose record has refresh enabled.
     */
    public static void applyIfNeeded(Workbook book, int mode) {
        if (hasUnfilteredItems(book, mode)) {
            if (promptState == -1) {
				promptState = MessageBox.show("w50843");
			}
            if (promptState == 0) {
				apply(book, true, mode);
			}
        }
    }

    public static void resetPrompt() {
        promptState = -1;
    }

    /**
     * Returns the last item in the list that matches all four values, or null.
     */
    public FilterItem findItem(int ownerFlag, int rowStart, int colStart,
            int rowEnd) {
        if (items == null || items.size() <= 0) {
			return null;
		}
        int i = items.size();
        while (i-- > 0) {
            FilterItem item = (FilterItem) items.get(i);
            if (item != null && item.matches(ownerFlag, rowStart, colStart,
                    rowEnd)) {
				return item;
			}
        }
        return null;
    }

    /**
     * Starts with an empty list; load attaches the holder to the sheet and fills it from the
     * stored ids.
     */
    CellFilters(Workbook book, SheetModel range) {
        this.book = book;
        this.range = range;
        items = new Vector();
    }

    /**
     * Resets the item in the static current field, which apply and applySingle set and which every
     * holder shares.
     */
    public void refresh() {
        current.reset();
    }

    /**
     * Mode 3 takes the sheet list that tolerates emptiness, and false means records with refresh
     * disabled are bound too.
     */
    public static void applyAll(Workbook book) {
        apply(book, false, 3);
    }

    /**
     * Collects the items of all sheets, last sheet first, then walks them in that order and binds
     * each one whose area is occupied.
     */
    public static void apply(Workbook book, boolean onlyActive,
                                         int mode) {
        if (book == null) {
			return;
		}
        SheetModel[] ranges = rangesFor(book, mode);
        Vector all = new Vector();
        int k = ranges.length;
        while (k-- > 0) {
            CellFilters holder = load(book, ranges[k], false);
            if (holder != null && holder.items.size() > 0) {
				all.addAll(holder.items);
			}
        }
        // With no items anywhere, the menu goes to mode 1 and nothing starts.
        if (all == null || all.size() <= 0) {
            setMenuState(book, 1, null);
            return;
        }
        // Among the mode settings only 377 turns on while items bind. The busy state set below is
        // not cleared in this method; refreshAll clears it after its own work.
        setMenuState(book, 3, null);
        book.getDocument().getAppContext().progress.start(0, 100, Color.blue,
                Color.lightGray, "", false, "");
        book.getDocument().getAppContext().setBusy(true);
        int m = all.size();
        int n = 0;
        while (n < m) {
            // current follows the item being bound, so after the loop it holds the last item
            // visited.
            current = (FilterItem) all.get(n);
            // With onlyActive, items whose record has refresh disabled are skipped before any
            // binding.
            if (onlyActive && !current.getRecord().getRecord().isRefreshEnabled()) {
                ++n;
                continue;
            }

            if (current != null) {
                int[] rect = current.getBounds();
                // Binding happens only when the item's area is not free. bind gets 0, no object,
                // the total m and the position n, so the third of five items gets (0, null, 5, 2).
                if (!current.getSheet().isRectFree(current.getSheetId(),
                        rect[0], rect[1], rect[2], rect[3])) {
					current.bind(0, null, m, n);
				}
            }
            n++;
        }
    }

    /**
     * Binds one item at position idx as a batch of one (count 1, position 0) and leaves the busy
     * state on.
     */
    public void applySingle(FilterItem item, int idx) {
        current = item;
        setMenuState(book, 3, item);
        book.getDocument().getAppContext().progress.start(0, 100, Color.blue,
                Color.lightGray, "", false, "");
        book.getDocument().getAppContext().setBusy(true);
        // The sheet leaves suspension for the bind, and its earlier state is restored in the
        // finally block even when bind throws.
        boolean wasSuspended = item.getSheet().isSuspended();
        try {
            item.getSheet().setSuspended(false);
            item.bind(idx, null, 1, 0);
        } finally {
            item.getSheet().setSuspended(wasSuspended);
        }
    }

    /**
     * With a selection, the status is updated for the selected cell of the active sheet; without
     * one, the menu goes to mode 0.
     */
    public static void handleEvent(SheetView view, Workbook book) {
        if (view.hasSelection()) {
            int row = view.getSelectedRow();
            int col = view.getSelectedColumn();
            SheetModel range = book.getActiveSheet();
            updateStatus(book, range, row, col);
        } else {
            setMenuState(book, 0, null);
        }
    }

    /**
     * Chooses the menu mode for a cell. It is 3 while busy, 2 when a query item (or a registry
     * record at the workbook cursor) is there, 1 when the sheet has items but none at the cell,
     * and 0 when the sheet has neither a holder nor a record.
     */
    public static void updateStatus(Workbook book,
            SheetModel range,
            int row,
            int col) {
        if (busy) {
            setMenuState(book, 3, null);
            return;
        }

        CellFilters holder = load(book, range, false);
        if (holder == null) {
            // With no holder, the "IMPORTWEB" registry is asked about the workbook cursor, column
            // first and row second. A hit gives mode 2 with no item, so setting 766 is not turned
            // on.
            DoorRegistry registry = (DoorRegistry) book.getNamedObject("IMPORTWEB");
            Object record = (registry == null) ? null :
                    registry.findAt(book,
                            book.getCursorColumn(),
                            book.getCursorRow());
            if (record != null) {
                setMenuState(book, 2, null);
            } else {
                setMenuState(book, 0, null);
            }
        } else {
            FilterItem item = holder.findItemAt(row, col);
            int mode = item == null ? 1 : 2;
            setMenuState(book, mode, item);
        }
    }

    /**
     * Writes the item count, then each item in list order. A null list writes nothing at all, not
     * even a zero count.
     */
    public void save(DataStream stream) throws IOException {
        if (items == null) {
			return;
		}
        int k = items.size();
        stream.writeInt(k);
        for (int i = 0; i < k; i++) {
            FilterItem item = (FilterItem) items.get(i);
            item.write(stream);
        }
    }

    /**
     * Compares the title of each item's definition with name; a null name throws
     * NullPointerException once a non-null item is reached.
     */
    public boolean hasItemNamed(String name) {
        if (items == null) {
			return false;
		}
        int k = items.size();
        while (k-- > 0) {
            FilterItem item = (FilterItem) items.get(k);
            if (item != null && name.equals(item.definition.getTitle())) {
				return true;
			}
        }
        return false;
    }

    /**
     * Sets setting 378 to whether any sheet holds at least one item, then writes a fixed pattern
     * for the mode. Any mode outside 0..4 writes only 378.
     */
    private static void setMenuState(Workbook book, int mode, FilterItem item) {
        if (book == null) {
			return;
		}
        Vector sheets = book.getSheets();
        boolean selectable = false;
        // Only SheetModel elements are checked, holders are loaded without being created, and the
        // search stops at the first non-empty one.
        if (sheets != null) {
            int k = sheets.size();
            while (k-- > 0) {
                Object obj = sheets.get(k);
                if (obj instanceof SheetModel == false) {
					continue;
				}
                CellFilters holder = load(book, (SheetModel) obj, false);
                if (holder != null && holder.items.size() > 0) {
                    selectable = true;
                    break;
                }
            }
        }
        AppContext appContext = book.getDocument().getAppContext();
        EngineSettings settings = book.getDocument().getAppContext().getSettings();
        settings.set(378, selectable);
        switch (mode) {
            // Modes 0 and 1 write the same values.
            case 0:
                settings.set(255, true);
                settings.set(256, false);
                settings.set(257, false);
                settings.set(376, false);
                settings.set(377, false);
                settings.set(766, false);
                appContext.getViewSettings().recalcOnChange = false;
                break;
            case 1:
                settings.set(255, true);
                settings.set(256, false);
                settings.set(257, false);
                settings.set(376, false);
                settings.set(377, false);
                settings.set(766, false);
                appContext.getViewSettings().recalcOnChange = false;
                break;
            case 2:
                settings.set(255, false);
                settings.set(256, true);
                settings.set(257, true);
                settings.set(376, true);
                settings.set(377, false);
                // 766 turns on only when an updater built for the item can update; otherwise it
                // keeps its previous value rather than being set to false.
                if (item != null && DbSheetUpdater.create(item).canUpdate()) {
					settings.set(766, true);
				}
                appContext.getViewSettings().recalcOnChange = true;
                break;
            // The busy pattern used by apply, applySingle, updateStatus and cancelRefresh's
            // callers: of the mode settings, only 377 is on.
            case 3:
                settings.set(255, false);
                settings.set(256, false);
                settings.set(257, false);
                settings.set(376, false);
                settings.set(766, false);
                settings.set(377, true);
                appContext.getViewSettings().recalcOnChange = false;
                break;
            // Turns every listed setting off but keeps recalculation on change.
            case 4:
                settings.set(255, false);
                settings.set(256, false);
                settings.set(257, false);
                settings.set(376, false);
                settings.set(377, false);
                settings.set(766, false);
                appContext.getViewSettings().recalcOnChange = true;
                break;
        }
    }

    /**
     * Titles identify items. The last item whose definition title equals the candidate's is
     * replaced at its index; otherwise the candidate is appended. With titles {A,B}, a new B
     * returns 1 and a new C returns 2. The candidate's title must not be null.
     */
    public int addOrReplace(FilterItem candidate) {
        if (items == null) {
			items = new Vector();
		}
        int k = items.size();
        while (k-- > 0) {
            FilterItem item = (FilterItem) items.get(k);
            if (item != null && item.definition
                    .getTitle().equals(candidate.definition.getTitle())) {
                items.setElementAt(candidate, k);
                return k;
            }
        }
        items.add(candidate);
        return items.size() - 1;
    }

    /**
     * Keeps the id array of property 219 in step with the list: a null item removes the id at
     * index, and a non-null one overwrites or appends its encoded id.
     */
    public void persistItem(FilterItem item, int index) {
        int sheetId = range.getId();
        Object[] context = book.getSheetProperty(sheetId, 219);
        // No stored array yet: a removal does nothing, and an item is stored as a one-element
        // array.
        if (context == null || context.length == 0) {
            if (item == null) {
				return;
			}
            int[] newIds = {item.encode(range.getWorkbook(), range.getId())};
            book.setSheetProperty(sheetId, 219, 0, newIds);
            return;
        }
        int[] ids = (int[]) context[0];
        int k = ids == null ? 0 : ids.length;

        // On removal the property of the removed id is deleted too. With one id or none, the
        // stored array becomes null; otherwise the id at index is cut out, so {11,22,33} with
        // index 1 deletes property 22 and stores {11,33}. index must lie in 0..k-1 here.
        if (item == null) {
            int[] next = null;
            if (k <= 1) {
                if (k > 0) {
                    int removeId = ids[0];
                    book.removeProperty(sheetId, removeId);
                }
                next = null;
            } else {
                int removeId = ids[index];
                book.removeProperty(sheetId, removeId);
                next = new int[k - 1];
                System.arraycopy(ids, 0, next, 0, index);
                System.arraycopy(ids, index + 1, next, index, k - index - 1);
            }
            book.setSheetProperty(sheetId, 219, 0, next);
            return;
        }

        // An index at or past the end appends, so with two ids both index 2 and index 5 give a
        // three-element array. A smaller index overwrites that slot and stores the same array
        // again.
        if (index >= k) {
            int[] expanded = new int[k + 1];
            if (k > 0) {
				System.arraycopy(ids, 0, expanded, 0, k);
			}
            expanded[k] = item.encode(range.getWorkbook(), range.getId());
            book.setSheetProperty(sheetId, 219, 0, expanded);
        } else {
            ids[index] = item.encode(range.getWorkbook(), range.getId());
            book.setSheetProperty(sheetId, 219, 0, ids);
        }
    }

    public static void showDialog(Workbook book, Frame owner) {
        FileChooser.open(book, owner, true);
    }

    public static void showPanel(Workbook book, AppContext appContext) {
        DataSourceDialog.chooseFile(book, appContext, true, 0);
    }

    /**
     * Runs an item into its target sheet, then writes its query to the history.
     */
    public static void execute(Workbook book,
            SheetModel range,
            FilterItem item,
            boolean fromRecord) {
        Object[] context = (Object[]) null;
        // Unless fromRecord is set, the target comes from the item's record and may be another
        // workbook or sheet. With fromRecord it is the given sheet at row 0 and column 0.
        if (!fromRecord) {
            context = resolveTarget(book, range, item.record);
        } else {
            context = new Object[] { book, range, new int[2] };
        }
        // resolveTarget gives null only when a checked record meets a locked workbook, and nothing
        // runs then.
        if (context == null) {
			return;
		}
        // The target sheet gets a holder even if it had none, so runItem can add the item to it.
        CellFilters holder = load((Workbook) context[0], (SheetModel) context[1], true);
        item.setTarget((Workbook) context[0], (SheetModel) context[1]);
        holder.runItem(book.getDocument().getAppContext(), item,
                ((int[]) context[2])[0],
                ((int[]) context[2])[1], fromRecord);
        // Items of kind "3" are not written to the history. For the others, any failure while
        // logging is ignored and the run itself stands.
        if ("3".equals(item.definition.getKind())) {
            return;
        }
        try {
            String query = item.definition.getQuery().name;
            String table = item.definition.getQuery().table;
            String column = item.definition.getQuery().column;
            String sql = item.definition.getSql();
            boolean custom = item.definition.getQuery() instanceof TextQuery;
            QueryHistory.add(book.getDocument().getAppContext(), query, custom, table, column,
                    sql, item.record);
        } catch (Exception ignore) {
        }
    }

    /**
     * Progress always starts. Busy is set only for runs not coming from a record, but the finally
     * block clears it in every case, together with batch mode.
     */
    private void runItem(AppContext appContext,
            FilterItem item,
            int row1Based,
            int col1Based,
            boolean fromRecord) {
        appContext.progress.start(0, 100, Color.blue, Color.lightGray, "", false, "");
        if (!fromRecord) {
			appContext.setBusy(true);
		}
        AppContext.setBatch(true);
        try {
            // Kind "3" items are only toggled at the cell and are never stored in the list or the
            // property.
            if ("3".equals(item.definition.getKind())) {
                item.toggle(row1Based, col1Based);
                return;
            }
            // Values are refreshed before toggle. Only when toggle returns true is the item put in
            // the list, replacing one with the same title, and its id persisted at that same
            // index, keeping list and id array aligned.
            refreshItemValues(item);
            if (item.toggle(row1Based, col1Based)) {
                int idx = addOrReplace(item);
                persistItem(item, idx);
            }
        } finally {
            AppContext.setBatch(false);
            appContext.setBusy(false);
        }
    }

    /**
     * Returns {workbook, sheet, {row, column}} for the target of the record.
     */
    private static Object[] resolveTarget(Workbook book,
            SheetModel range,
            DoorRecord record) {
        CellAddress ref;
        // For a checked record, a locked workbook shows a message and gives null. Otherwise the
        // record is unchecked, the sheet removed, and the target becomes the active sheet with an
        // address spanning row 0, column 0 to the workbook's maximum row and column.
        if (record.isChecked()) {
            if (book.isLocked()) {
                MessageBox.show("w11414");
                return null;
            }
            record.setChecked(false);
            book.removeSheet(range);
            range = book.getActiveSheet();
            ref = new CellAddress(book.getSheetIndex(),
                    book.getSheetIndex(), 0, 0, 0, 0,
                    book.getMaxRow(),
                    book.getMaxColumn());
            record.setType(ref);
            book.getDocument().getAppContext().getController().refresh(book.getDocument(),
                    range);
        } else {
            // Otherwise the record's stored address decides. A sheet name longer than one
            // character names a document, which is used when found (else the given workbook
            // stays), and a sheet index above 0 picks that sheet, else the active sheet.
            ref = record.getType();
            String spec = ref.getSheetName();
            if (spec != null && spec.length() > 1) {
                DocumentModel doc = book.getDocument().getAppContext()
                        .getDocuments().findDocument(spec);
                book = (doc == null) ? book : doc.getWorkbook();
            }
            if (book != null) {
                int sheetIndex = ref.getSheetIndex(book.getDocument()
                        .getAppContext());
                range = (sheetIndex > 0) ? book.getSheetAt(sheetIndex)
                        : book.getActiveSheet();
            }
        }
        return new Object[] { book, range, new int[] { ref.getRow(), ref.getColumn() } };
    }

    /**
     * Accepts a target cell for a new item; each rejection shows its own message and returns
     * false.
     */
    public static boolean validateFormula(Workbook book, String formula) {
        if (formula == null) {
			return false;
		}
        // A leading "=" is dropped, so "=Name" and "Name" are checked the same way.
        if (formula.startsWith("=")) {
			formula = formula.substring(1);
		}
        // A separator after the first character marks a list of references. A list that does not
        // parse, or that gives more than one range, is rejected.
        if (formula.indexOf(ListSeparator.getSeparator()) > 0) {
            Vector parsed = parseRanges(book, formula);
            if (parsed == null || parsed.size() > 1) {
                MessageBox.show("w10080");
                return false;
            }
        }
        // The formula must resolve to a range, by name or by reference.
        CellAddress ref = PrintRangeManager.resolveRangeByName(book,
                formula);
        if (ref == null) {
            MessageBox.show("w10070");
            return false;
        }
        Workbook targetBook = book;
        String spec = ref.getSheetName();
        // As in resolveTarget, a sheet name longer than one character names a document, but here a
        // missing document is an error instead of a fallback.
        if (spec != null && spec.length() > 1) {
            DocumentModel doc = book.getDocument().getAppContext().getDocuments()
                    .findDocument(spec);
            if (doc == null) {
                MessageBox.show("w10111");
                return false;
            }
            targetBook = doc.getWorkbook();
        }
        SheetModel range = null;
        if (targetBook != null) {
            int sheetIndex = ref.getSheetIndex(targetBook.getDocument()
                    .getAppContext());
            range = (sheetIndex > 0) ? targetBook.getSheetAt(sheetIndex)
                    : targetBook.getActiveSheet();
        }
        // Checking for an existing item creates and attaches a holder on the target sheet when
        // none exists.
        CellFilters holder = load(targetBook, range, false);
        if (holder == null) {
			holder = load(targetBook, range, true);
		}
        // A target cell already inside an item is rejected.
        FilterItem item = holder.findItemAt(ref.getRow(), ref.getColumn());
        if (item != null) {
            MessageBox.show("w10081");
            return false;
        }
        // The sheet with the literal name shown is refused as a target.
        if (range.getName().equals("日志")) {
			MessageBox.show("w11393");
            return false;
        }
        return true;
    }

    /**
     * Returns false only when the user answers 1 to the prompt; true lets the edit go ahead.
     */
    public static boolean clearAt(Workbook book,
            SheetModel range,
            int row,
            int col,
            Object incoming) {
        // Identity comparison: the very object already stored at the cell means nothing changes.
        if (incoming == range.getValue(row, col)) {
			return true;
		}
        CellFilters holder = load(book, range, false);
        if (holder == null) {
			return true;
		}
        Vector itemVec = holder.items;
        if (itemVec == null || itemVec.size() == 0) {
			return true;
		}
        int k = itemVec.size();
        // From last to first, only items whose definition is modified and whose bounds cover the
        // cell are handled.
        while (--k >= 0) {
            FilterItem item = (FilterItem) itemVec.get(k);
            if (item == null || !item.getDefinition().isModified()) {
				continue;
			}
            int[] bounds = item.getBounds();
            if (bounds == null) {
				continue;
			}
            // Bounds {4,2,3,5} give top 4, bottom 6, left 2, right 6.
            int top = bounds[0];
            int bottom = top + bounds[2] - 1;
            int left = bounds[1];
            int right = left + bounds[3] - 1;
            if (row < top || row > bottom || col < left || col > right) {
				continue;
			}
            // On the area's top row the user is asked, and unless the answer is 1 the item is
            // cleared and the method ends without checking other items. Below the top row, the
            // row's format is replaced with 3 and the scan goes on.
            if (row == top) {
                int answer = MessageBox.show("c51591");
                if (answer == 1) {
					return false;
				}
                item.clear();
                return true;
            }
            item.replaceFormat(row, 3);
        }
        return true;
    }

    /**
     * Adjusts or drops items after a change to rows (axis 0), columns (axis 1) or a rectangle
     * (axes 2 and 3). With any other axis, no item method runs. The returned change list has a
     * snapshot of the holder as its source.
     */
    public static Change filterCells(Workbook book,
            SheetModel range,
            int col,
            int row,
            int width,
            int height,
            boolean preview,
            int axis) {
        CellFilters holder = load(book, range, false);
        if (holder == null) {
			return null;
		}
        Vector itemVec = holder.items;
        if (itemVec == null || itemVec.size() == 0) {
			return null;
		}
        ChangeList changeList = new ChangeList();
        // The snapshot is made before any item changes.
        changeList.setSource(new FilterSnapshot(holder));
        int k = itemVec.size();
        // Walking from the end lets holder.items.remove(k) drop an item without shifting the
        // indexes still to be visited.
        while (k-- > 0) {
            FilterItem item = (FilterItem) holder.items.elementAt(k);
            if (item == null) {
				continue;
			}
            // When preview is false, the count comes from the axis method. The stored id at k is
            // rewritten, or removed when the item has no bounds left, and a positive count drops
            // the item from the list. Once the list is empty, the sheet's holder is set to null.
            if (!preview) {
                int removed = 0;
                switch (axis) {
                    case 0:
                        removed = item.countRows(row, height);
                        break;
                    case 1:
                        removed = item.countColumns(col, width);
                        break;
                    case 2:
                        removed = item.countRect(col, row, width, height);
                        break;
                    case 3:
                        removed = item.countRectAlt(col, row, width, height);
                        break;
                }
                if (item.getBounds() == null) {
                    holder.persistItem(null, k);
                } else {
                    holder.persistItem(item, k);
                }
                if (removed > 0) {
                    holder.items.remove(k);
                    if (holder.items.size() == 0) {
						((PivotContainer) range).setCellFilters(null);
					}
                }
            } else {
                // With preview set, the matching method adjusts the item's area in place and
                // nothing is persisted.
                switch (axis) {
                    case 0:
                        item.mergeRows(row, height);
                        break;
                    case 1:
                        item.mergeColumns(col, width);
                        break;
                    case 2:
                        item.updateRect(col, row, width, height);
                        break;
                    case 3:
                        item.clipRect(col, row, width, height);
                        break;
                }
            }
        }
        // Status is refreshed for the active cell before the list is committed and returned.
        updateStatus(book, range, range.getActiveRow(), range.getActiveColumn());
        changeList.commit();
        return changeList;
    }

    public static Change filterInRange(Workbook book,
            SheetModel range,
            int col,
            int row,
            int width,
            int height) {
        return filterWith(book, range, col, row, width, height, true);
    }

    public static Change filterOutRange(Workbook book,
            SheetModel range,
            int col,
            int row,
            int width,
            int height) {
        return filterWith(book, range, col, row, width, height, false);
    }

    /**
     * Removes items overlapping a rectangle, with keepInside deciding whether the user may
     * decline. Gives null when the static active flag is off or the sheet has no items.
     */
    public static Change filterWith(Workbook book,
            SheetModel range,
            int col,
            int row,
            int width,
            int height,
            boolean keepInside) {
        if (!active) {
			return null;
		}
        CellFilters holder = load(book, range, false);
        return holder == null || holder.items == null
                || holder.items.size() <= 0 ? null
                : holder.filterItems(book.getDocument().getAppContext(), col,
                        row, width, height, keepInside);
    }

    private Change filterItems(AppContext appContext,
            int col, int row,
            int width, int height,
            boolean keepInside) {
        if (items == null || items.size() == 0) {
			return null;
		}
        boolean prompted = false;
        boolean fired = true;
        // Built before any removal, and returned even when nothing overlapped.
        FilterSnapshot snapshot = new FilterSnapshot(this);
        int k = items.size();
        while (k-- > 0) {
            FilterItem item = (FilterItem) items.elementAt(k);
            if (item == null || !item.overlaps(col, row, width, height)) {
				continue;
			}
            // Each overlapping area's rectangle, from col,row to col+width-1,row+height-1, is
            // added to the selection; col 2 with width 3 covers columns 2..4.
            appContext.selection.add(appContext
                    .getActiveView().getRectangle(col, row,
                    col + width - 1,
                    row + height - 1));
            // Only the first overlap asks, and only when keepInside is false and both static flags
            // are on. Any answer other than 0 keeps this and all later overlapping items, though
            // they are still selected.
            if (!prompted && active && enabled && !keepInside) {
                prompted = true;
                if (MessageBox.show("c50086") != 0) {
					fired = false;
				}
            }
            if (!fired && !keepInside) {
				continue;
			}
            // The stored id at k goes first, while k still indexes it, then the list entry, then
            // the item detaches from the sheet context.
            persistItem(null, k);
            items.remove(item);
            item.detach(range.getSheetContext());
        }
        return snapshot;
    }

    /**
     * target is {title, sheet name}. On the matching sheet, each item with that title is removed
     * over its own bounds without a prompt.
     */
    public static void reapplyFor(Workbook book,
            SheetModel range,
            Object target) {
        if (target instanceof String[] == false) {
			return;
		}
        if (range.getName().equals(((String[]) target)[1]) == false) {
			return;
		}
        CellFilters holder = range.getCellFilters();
        if (holder == null) {
			return;
		}
        Vector itemVec = holder.items;
        if (itemVec == null || itemVec.size() <= 0) {
			return;
		}
        String needle = ((String[]) target)[0];
        int k = itemVec.size();
        while (k-- > 0) {
            FilterItem item = (FilterItem) itemVec.get(k);
            if (item == null || !item.getDefinition().getTitle().equals(needle)) {
				continue;
			}
            int[] bounds = item.getBounds();
            // enabled is switched off so filterItems asks nothing, then restored. Bounds {row,
            // col, rows, cols} are passed as col, row, width, height.
            boolean saved = enabled;
            enabled = false;
            filterOutRange(book, range, bounds[1], bounds[0], bounds[3],
                    bounds[2]);
            enabled = saved;
        }
    }

    /**
     * Splits the formula at the locale list separator and parses each piece as a reference in the
     * workbook. Gives null for an empty formula, a trailing separator or any piece that does not
     * parse.
     */
    private static Vector parseRanges(Workbook book, String formula) {
        if (formula == null || formula.length() == 0) {
			return null;
		}
        int parts = countSeparators(formula);
        Vector ranges = new Vector();
        // countSeparators + 1 pieces: with "," as separator, "A,B,C" gives three passes, and the
        // last takes the remainder whole.
        for (int i = 0; i < parts + 1; i++) {
            int cut = formula.indexOf(ListSeparator.getSeparator());
            String head = formula;
            if (cut != -1) {
                head = formula.substring(0, cut);
                formula = formula.substring(cut + 1, formula.length());
                if (formula.length() == 0) {
					return null;
				}
            }
            CellRef ref = CellRefParser.parseRefInSheet(head, book, 0, 0);
            if (ref == null) {
				return null;
			}
            int row1 = ref.firstRow;
            int row2 = ref.lastRow;
            int col1 = ref.firstColumn;
            int col2 = ref.lastColumn;
            // A last row or column of -1 means a single row or column, so the range closes on the
            // first value.
            if (row2 == -1) {
				row2 = row1;
			}
            if (col2 == -1) {
				col2 = col1;
			}
            CellRange range = new CellRange(row1, col1, row2, col2);
            ranges.add(range);
        }
        return ranges;
    }

    /**
     * Counts separators by cutting the string after each one. With ",", "a,b,c" gives 2, and "a,"
     * gives 1 because an empty remainder ends the loop.
     */
    private static int countSeparators(String formula) {
        int count = 0;
        int cut = 0;
        // indexOf gives -1 when no separator is left, and the +1 turns that into 0.
        while ((cut = formula.indexOf(ListSeparator.getSeparator())
                + 1) != 0) {
            ++count;
            formula = formula.substring(cut, formula.length());
            if (formula.length() == 0) {
				break;
			}
        }
        return count;
    }

    /**
     * Returns the last item in the list that contains the cell, so later items win where areas
     * overlap.
     */
    public FilterItem findItemAt(int row, int col) {
        if (items == null || items.size() <= 0) {
			return null;
		}
        int i = items.size();
        while (i-- > 0) {
            FilterItem item = (FilterItem) items.elementAt(i);
            if (item != null && item.contains(row, col)) {
				return item;
			}
        }
        return null;
    }

    /**
     * Clearing it makes filterItems remove overlapping items without asking.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Reloads the definition's value list from the database. A failed or empty query leaves the
     * old values in place, since only a non-empty result is stored.
     */
    private void refreshItemValues(FilterItem item) {
        QueryDefinition definition = item.getDefinition();
        String sql = definition.getSql().trim();
        Vector values = new Vector();
        try {
            // With restrictByFrom false, only columns named in the select list are kept.
            values = queryItems(sql,
                    new QueryContext(definition.getQuery(), book),
                    false, book);
        } catch (Exception ignore) {
        }
        if (values != null && values.size() > 0) {
            definition.getSettings().setValues(values);
        }
    }

    /**
     * Lists the columns of the tables in the FROM clause, each marked selected. Null comes back
     * only when the context has no connection; otherwise the vector may be empty.
     */
    public static Vector queryItems(String sql,
            QueryContext context,
            boolean restrictByFrom,
            Workbook book) {
        String sqlString = extractFromClause(sql);
        Hashtable tableNames = new Hashtable();
        // Each pass takes one table: the text before the separator, with any prefix up to the
        // first '.' and anything from the first space dropped. With "," as separator, " S.ORDERS
        // O, ITEMS " yields ORDERS, then ITEMS. The last piece goes through the first branch,
        // which ends the loop.
        for (int i = 0; i < sqlString.length(); i++) {
            if (sqlString.indexOf(ListSeparator.getSeparator()) <= 0) {
                String table = sqlString
                        .substring(sqlString.indexOf('.') > 0
                                ? sqlString.indexOf('.') + 1 : 0);
                table = table.substring(0, table.indexOf(' ') > 0
                        ? table.indexOf(' ') : table.length());
                tableNames.put(table.trim(), table.trim());
                break;
            }
            String table = sqlString
                    .substring(0, sqlString.indexOf(ListSeparator
                            .getSeparator())).trim();
            table = table.substring(table.indexOf('.') > 0
                    ? table.indexOf('.') + 1 : 0);
            table = table.substring(0, table.indexOf(' ') > 0
                    ? table.indexOf(' ') : table.length());
            tableNames.put(table.trim(), table.trim());
            sqlString = sqlString.substring(sqlString
                    .indexOf(ListSeparator.getSeparator()) + 1).trim();
        }
        // Skips the first six characters, the length of "SELECT", and takes the text up to the
        // first "FROM"; keywords match in upper case only.
        String selectPart = sql
                .substring(6, sql.indexOf("FROM")).trim();
        Hashtable allowedTables = new Hashtable();
        if (!restrictByFrom) {
            // Each separator-split item of the select list, trimmed, becomes a key, so "SELECT
            // NAME, AGE FROM P" gives NAME and AGE.
            while (selectPart.indexOf(ListSeparator.getSeparator()) > 0) {
                String table = selectPart
                        .substring(0,
                                selectPart.indexOf(ListSeparator
                                        .getSeparator()))
                        .trim();
                selectPart = selectPart.substring(selectPart
                        .indexOf(ListSeparator.getSeparator())
                        + 1).trim();
                allowedTables.put(table, table);
            }
            allowedTables.put(selectPart, selectPart);
        }
        // Hashtable order is not fixed, so columns from several tables come out in no set order.
        Enumeration keys = tableNames.keys();
        Vector result = new Vector();
        try {
            if (context.getConnection() == null) {
				return null;
			}
            while (keys.hasMoreElements()) {
                String tableName = (String) tableNames.get(keys
                        .nextElement());
                try {
                    // A table whose query fails is skipped. The outer catch likewise ends the scan
                    // quietly and returns what was gathered.
                    Vector columns = context
                            .query(new TableQuery(tableName), book);
                    for (int i = 0; i < columns.size(); i++) {
                        ColumnDef column = (ColumnDef) columns.elementAt(i);
                        // Keys are kept as written, while the lookups use the column's table and
                        // column names in upper case.
                        if (!restrictByFrom && allowedTables
                                .get(column.getTable().toUpperCase()) == null
                                && allowedTables.get(column.getColumn()
                                        .toUpperCase()) == null) {
							continue;
						}
                        column.setSelected(true);
                        result.add(column);
                    }
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Returns the text after the first "FROM", cut before the first WHERE. Without WHERE it cuts
     * before ORDER when present, else before GROUP, and failing those before ';'. "SELECT A FROM T
     * WHERE A>1" gives " T ".
     */
    public static String extractFromClause(String sql) {
        String tail = sql.substring(sql.indexOf("FROM") + 4);
        int cut = tail.indexOf("WHERE");
        if (cut < 0 && tail.indexOf("ORDER") > 0) {
			cut = tail.indexOf("ORDER");
		} else if (cut < 0 && tail.indexOf("GROUP") > 0) {
			cut = tail.indexOf("GROUP");
		}
        if (cut < 0 && tail.indexOf(';') > 0) {
			cut = tail.indexOf(';');
		}
        if (cut > 0) {
			tail = tail.substring(0, cut);
		}
        return tail;
    }

    /**
     * Returns the holder's own list, so changes made through it act on the holder directly.
     */
    public Vector getItems() {
        return items;
    }

    /** The query range at the active cell of the sheet, or null (the menu's name for itemAtCursor). */
    public static FilterItem findItem(Workbook book, SheetModel range) {
        return itemAtCursor(book, range);
    }

    /** The query ranges of the sheet, made when missing (the menu's name for obtain). */
    public static CellFilters forSheet(Workbook book, SheetModel range) {
        return obtain(book, range);
    }

    /** Import external data: pick a source and run its query into the sheet. */
    public static void importData(Workbook book, Frame owner) {
        showDialog(book, owner);
    }

    /** New database query: pick a source and build the query. */
    public static void createQuery(Workbook book, AppContext appContext) {
        showPanel(book, appContext);
    }

    /** Stops the refresh that is running: the current item is dropped and the busy state ends. */
    public static void cancelRefresh(Workbook book) {
        // With busy false, updateStatus stops reporting mode 3; the menu drops to mode 1 whatever
        // the active cell holds.
        busy = false;
        current = null;
        setMenuState(book, 1, null);
        book.getDocument().getAppContext().setBusy(false);
    }

    /** Reruns the query of one range (position idx) and writes its values again. */
    public void refresh(FilterItem item, int idx) {
        if (item == null) {
            return;
        }
        // applySingle binds the item and turns busy on. Fresh values and the query run follow, and
        // busy is cleared only at the end.
        applySingle(item, idx);
        refreshItemValues(item);
        rerun(item);
        book.getDocument().getAppContext().setBusy(false);
    }

    /** Runs the range's query again into its area; a failing database is reported. */
    private void rerun(FilterItem item) {
        try {
            QueryRunner.refresh(book, item);
        } catch (Exception e) {
            MessageBox.show("w11535");
        }
    }

    /** Reruns the queries of every range of the workbook. */
    public void refreshAll() {
        // applyAll first binds every occupied area. Then each item on every sheet gets fresh
        // values and its query rerun, sheet by sheet in list order.
        applyAll(book);
        for (SheetModel sheet : listRangesSafe(book)) {
            CellFilters holder = load(book, sheet, false);
            for (int i = 0; holder != null && i < holder.items.size(); i++) {
                holder.refreshItemValues((FilterItem) holder.items.get(i));
                holder.rerun((FilterItem) holder.items.get(i));
            }
        }
        book.getDocument().getAppContext().setBusy(false);
    }

    /**
     * The workbook and sheet this holder belongs to; persistItem stores ids under this sheet's id.
     */
    private Workbook book;
    private SheetModel range;
    /**
     * Kept in the same order as the id array of property 219, which persistItem indexes by
     * position.
     */
    Vector items = new Vector();
    /**
     * Shared by every holder: the item that apply or applySingle is binding.
     */
    static FilterItem current;
    /**
     * While true, updateStatus shows the busy menu pattern; cancelRefresh clears it.
     */
    static boolean busy;
    static final int MAX_ITEMS = 5;
    /**
     * When false, filterWith returns null at once and filterItems never prompts.
     */
    static boolean active = true;
}
