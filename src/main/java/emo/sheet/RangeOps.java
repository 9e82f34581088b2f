/*
 * Moves, copies and duplicates sheets between workbooks, and keeps every workbook open in an
 * AppContext's FilterContext in step: SheetCache dependents, links, print setups and embed state.
 * Most public entry points first check permissions through DoorLayoutUtil. They then pass through
 * transferToSheet, copyRanges or copyCellsTo into copyCellsInternal, which inserts the sheets into
 * the target SheetTable and pairs source ids with target ids. It updates references, links,
 * recalculation and undo history, removes moved sheets from the source, and returns the (source
 * id, target id) pairs. Transfers at or above a capacity threshold take the shorter copyCellsLarge
 * path. The view mode and embed support live in static fields of EmbedSSUtil shared by all
 * workbooks, which setViewMode and updateSheetState copy to and from each workbook and the
 * settings.
 */
package emo.sheet;

import app.border.PrintPreview;
import app.cell.comment.DocFlags;
import app.clip.paste.PasteHandler;
import app.conditional.SheetCache;
import app.formula.FormulaRefUtil;
import app.layout.CellValues;
import b.doc.link.LinkUtil;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.PrintRangeManager;
import app.persist.CellStore;
import app.persist.ShareMessages;
import app.sheet.edit.DoorManager;
import app.sheet.edit.SheetRanges;
import app.sheet.merge.FormulaRangeUtil;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import emo.doors.CodecUtil;
import emo.doors.DocumentModel;
import emo.doors.FilterContext;
import emo.file.print.PrintSettings;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.link.sheet.SheetLinkSync;

import java.util.Arrays;
import java.util.Vector;

public class RangeOps {
    // Returns pairs of (workbook, dependents) for every open workbook whose cache refers to the given one.
    protected static Object[] collectCellData(Workbook workbook, boolean includeAll, boolean collect) {
        if (workbook == null) {
            return null;
        }
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        int size = documents.size();
        // found has room for one (workbook, int[]) pair per document; pairs fill it from index 0
        // in the order documents are visited.
        Object[] found = new Object[size * 2];
        int i = 0;
        int remaining = size;
        // remaining counts down from size, so documents are visited from the last to the first,
        // and every branch sets remaining to docIndex before looping again.
        while (true) {
            int docIndex = remaining - 1;
            if (remaining > 0) {
                Workbook other = ((DocumentModel) documents.get(docIndex)).getWorkbook();
                SheetCache sheetCache = other != null ? other.getSheetCache() : null;
                if (sheetCache == null) {
                    remaining = docIndex;
                } else if (collect) {
                    int[] dependents = sheetCache.collectDependents(workbook, includeAll);
                    if (dependents != null) {
                        int next = i + 1;
                        found[i] = other;
                        found[next] = dependents;
                        i = next + 1;
                        remaining = docIndex;
                    } else {
                        remaining = docIndex;
                    }
                } else {
                    // Without collect, each cache only drops its dependents on workbook and
                    // nothing is recorded, so this mode always ends in the i == 0 branch and
                    // returns null.
                    sheetCache.removeDependents(workbook);
                    remaining = docIndex;
                }
            } else if (i == 0) {
                return null;
            } else {
                // Copies the non-null slots into an array of exactly i entries, keeping their
                // order. Example: three documents where only the third and the first have
                // dependents give found = [doc3, deps3, doc1, deps1, null, null], i = 4, and a
                // four-entry result in that order.
                Object[] compacted = new Object[i];
                int dest = i - 1;
                for (int k = size * 2; k > 0; k--) {
                    int slot = k - 1;
                    if (found[slot] != null) {
                        compacted[dest] = found[slot];
                        dest--;
                    }
                }
                return compacted;
            }
        }
    }

    protected static void invalidateCells(Workbook workbook, String[] names) {
        // A null or empty names array ends the call before any cache is touched.
        if (workbook == null || names == null || names.length == 0) {
            return;
        }
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        int size = documents.size();
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                // Once every cache has invalidated its entries for workbook, refreshSheetItems
                // walks the list again so that each cache also refreshes.
                refreshSheetItems(workbook.getDocument().getAppContext());
                return;
            } else {
                Workbook other = ((DocumentModel) documents.get(i)).getWorkbook();
                SheetCache sheetCache = other != null ? other.getSheetCache() : null;
                if (sheetCache != null) {
                    sheetCache.invalidate(workbook);
                }
                size = i;
            }
        }
    }

    protected static void setCellProperty(Workbook workbook, String oldName, String newName) {
        // Null or empty old and new names end the call, since there would be nothing to rename.
        if (workbook == null || oldName == null || oldName.length() == 0 || newName == null || newName.length() == 0) {
            return;
        }
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        int size = documents.size();
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                return;
            }
            Workbook other = ((DocumentModel) documents.get(i)).getWorkbook();
            SheetCache sheetCache = other != null ? other.getSheetCache() : null;
            if (sheetCache != null) {
                sheetCache.renameReferences(workbook, oldName, newName);
            }
            // Print range names are refreshed for each visited workbook, whether or not it has a
            // cache.
            PrintRangeManager printRangeManager = PrintRangeManager.forContext(other);
            if (printRangeManager != null) {
                printRangeManager.refreshAllNames();
            }
            size = i;
        }
    }

    static void notifyChanged(Workbook workbook) {
        if (workbook == null) {
            return;
        }
        // Each open workbook's SheetCache, last document first, refreshes what depends on
        // workbook; workbooks without a cache are skipped.
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        int size = documents.size();
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                return;
            }
            Workbook other = ((DocumentModel) documents.get(i)).getWorkbook();
            SheetCache sheetCache = other != null ? other.getSheetCache() : null;
            if (sheetCache != null) {
                sheetCache.refreshDependents(workbook);
            }
            size = i;
        }
    }

    /**
     * The other open books that a sheet of book may refer to: every other book of the registry,
     * so a calculation that follows the links never misses one.
     */
    public static Workbook[] getLinkedBooks(Workbook book, SheetModel sheet) {
        AppContext app = book.getAppContext();
        if (app == null || app.getBookRegistry() == null) {
            // Without a context or registry the answer is an empty array, never null.
            return new Workbook[0];
        }
        Vector entries = app.getBookRegistry().getEntries();
        Vector others = new Vector();
        for (int i = 0; entries != null && i < entries.size(); i++) {
            Object entry = entries.get(i);
            // Registry entries may be BookEntry wrappers or workbooks themselves; any other entry
            // type is skipped, and so is book itself.
            Workbook other = entry instanceof emo.doors.BookEntry ? ((emo.doors.BookEntry) entry).getWorkbook()
                    : entry instanceof Workbook ? (Workbook) entry : null;
            if (other != null && other != book) {
                others.add(other);
            }
        }
        return (Workbook[]) others.toArray(new Workbook[0]);
    }

    public static int[] copyCells(Workbook source, Workbook target) {
        // capacity -1 is passed down unchanged, and the whole sheet list of source is copied.
        return copyCellsTo(source, source.getSheetList(), target, -1);
    }

    public static int[] copyCellsAt(Workbook source, Workbook target, int capacity) {
        return copyCellsTo(source, source.getSheetList(), target, capacity);
    }

    public static int[] copyCellsTo(Workbook source, Vector vector, Workbook target, int capacity) {
        // Returns null when either workbook is null or DoorLayoutUtil refuses the paste. The
        // transfer then runs with position -1 and mode 0, so the source keeps its sheets and
        // copyCellsInternal returns before its sharing step.
        if (source == null || target == null || !DoorLayoutUtil.canPasteDoors(source, vector, target)) {
            return null;
        }
        // Whether source had a cache is sampled before the copy. The target cache is rebuilt
        // afterwards only in that case, and target is then recalculated.
        boolean hadCache = source.getSheetCache() != null;
        PivotContainer[] sheets = new PivotContainer[vector.size()];
        vector.toArray(sheets);
        int[] copied = copyCellsInternal(source, sheets, target, -1, 0, false, capacity);
        SheetCache sheetCache = target.getSheetCache();
        if (hadCache && sheetCache != null) {
            sheetCache.rebuild();
        }
        RecalcEngine.runNaturalRecalc(target);
        return copied;
    }

    public static void duplicateSheet(Workbook workbook, DocumentModel documentModel) {
        // A refusal ends the call before painting is turned off.
        if (!DoorLayoutUtil.canDeleteSheets(workbook, workbook.getSelectedSheets())) {
            return;
        }
        AppContext appContext = workbook.getDocument().getAppContext();
        // Painting stays off while the selected sheets are transferred, and comes back on after
        // the new document's view is activated.
        appContext.setPainting(false);
        String documentName = CellStore.newDocumentName(appContext);
        // A given documentModel is reused. Otherwise a fresh document named by
        // CellStore.newDocumentName is created, and only that one is marked new and attached to
        // its view.
        SheetTable sheetTable = new SheetTable(documentModel != null ? documentModel : appContext.getFilterContext().newDocument(documentName, 0));
        // copy false selects mode 2, so the selected sheets are removed from workbook once they
        // are in the new table.
        transferToSheet(workbook, sheetTable, "", false, true);
        DocumentModel model = sheetTable.getDocument();
        if (documentModel == null) {
            model.markNew();
            sheetTable.getDocumentView().attach(model);
        }
        appContext.getViewManager().activate(model, null);
        appContext.setPainting(true);
        app.record.ActionRecorder.recordNewSheet(appContext);
    }

    /** Refreshes the sheet caches of the open workbooks after cells were moved. */
    public static void updateAfterMove(AppContext appContext) {
        // Delegates to refreshSheetItems, which also skips the walk when there is no filter
        // context or no open document.
        refreshSheetItems(appContext);
    }

    static void refreshSheetItems(AppContext appContext) {
        // Returns at once without a filter context or open documents; otherwise each workbook's
        // cache is refreshed, last document first.
        if (appContext.getFilterContext() == null) {
            return;
        }
        Vector documents = appContext.getFilterContext().getDocuments();
        if (documents == null || documents.size() <= 0) {
            return;
        }
        int size = documents.size();
        while (true) {
            int i = size - 1;
            if (size > 0) {
                Workbook other = ((DocumentModel) documents.get(i)).getWorkbook();
                SheetCache sheetCache = other != null ? other.getSheetCache() : null;
                if (sheetCache != null) {
                    sheetCache.refresh();
                }
                size = i;
            } else {
                return;
            }
        }
    }

    public static void moveSheet(Workbook workbook, DocumentModel documentModel) {
        if (DoorLayoutUtil.canDeleteAllSheets(workbook)) {
            AppContext appContext = workbook.getDocument().getAppContext();
            SheetTable sheetTable = new SheetTable(documentModel != null ? documentModel : appContext.getFilterContext().newDocument(CellStore.newDocumentName(appContext), 0));
            // Unlike duplicateSheet, the action is recorded before the transfer, painting is not
            // switched off, and copy true selects mode 1, which leaves the sheets in workbook.
            app.record.ActionRecorder.recordMoveToNew(appContext);
            transferToSheet(workbook, sheetTable, "", true, true);
            DocumentModel model = sheetTable.getDocument();
            if (documentModel == null) {
                model.markNew();
                sheetTable.getDocumentView().attach(model);
            }
            appContext.getViewManager().activate(model, null);
        }
    }

    public static void moveCell(Workbook source, SheetModel sheetModel, Workbook target, SheetModel beforeSheet, boolean copy) {
        // A move inside one workbook only reorders sheets, to the end when beforeSheet is null,
        // and it is refused while the structure is locked.
        if (source == target && !copy) {
            if (source.isStructureLocked()) {
                MessageBox.show("w11414");
                return;
            }
            source.moveSheets(beforeSheet != null ? source.indexOf(beforeSheet) : source.getSheetCount(), new int[]{source.indexOf(sheetModel)});
        } else if (!copy || DoorLayoutUtil.canCopySheets(source, new SheetModel[]{sheetModel}, target)) {
            if (!copy && !DoorLayoutUtil.canMoveSheets(source, new SheetModel[]{sheetModel}, target)) {
                return;
            }
            // Mode 1 copies and mode 2 moves. The insert position is the index of beforeSheet in
            // target, and capacity comes from target.
            copyCellsInternal(source, new SheetModel[]{sheetModel}, target, target.indexOf(beforeSheet), copy ? 1 : 2, false, target.getCapacity());
            target.getDocument().getAppContext().getViewManager().activate(target.getDocument(), null);
        }
    }

    private static void transferToSheet(Workbook transferManager, Workbook workbook, String str, boolean copy, boolean toNewDocument) {
        AppContext appContext = transferManager.getDocument().getAppContext();
        // Listening is turned off only if it was on, and restored only in that case, so a caller
        // that already turned it off finds it still off.
        boolean listening = appContext.isListening();
        if (listening) {
            appContext.setListening(false);
        }
        // copy selects mode 1, otherwise mode 2; the insert position is the index of the named
        // sheet in workbook.
        copyCellsInternal(transferManager, transferManager.getSelectedSheets(), workbook, workbook.indexOfSheet(str), copy ? 1 : 2, toNewDocument, workbook.getCapacity());
        if (listening) {
            appContext.setListening(true);
        }
    }

    public static int[] copyRanges(Workbook transferManager, Vector vector, Workbook workbook, String str, int mode, boolean toNewDocument) {
        // Converts the vector to an array and resolves the position from the sheet name; the
        // result is copyCellsInternal's id pairs.
        SheetModel[] sheets = new SheetModel[vector.size()];
        vector.toArray(sheets);
        return copyCellsInternal(transferManager, sheets, workbook, workbook.indexOfSheet(str), mode, toNewDocument, workbook.getCapacity());
    }

    public static int[] copyRangesChecked(Workbook transferManager, SheetModel[] sheets, Workbook workbook, int position, int mode, boolean toNewDocument) {
        // Only a move (mode 2) between two different workbooks runs the door merge check. Copies
        // and moves within one workbook go straight through.
        if (mode != 2 || transferManager == workbook) {
            return copyCellsInternal(transferManager, sheets, workbook, position, mode, toNewDocument, workbook.getCapacity());
        }
        int conflict = DoorLayoutUtil.mergeSheetDoors(transferManager, transferManager.getSelectedSheets(), workbook);
        // Conflict 2 aborts. Conflict 1 aborts only when the source has external references and
        // the q51436 prompt returns 1. Either way null is returned and nothing is transferred.
        if (conflict == 2 || (conflict == 1 && transferManager.hasExternalRefs() && MessageBox.show("q51436") == 1)) {
            return null;
        }
        return copyCellsInternal(transferManager, sheets, workbook, position, mode, toNewDocument, workbook.getCapacity());
    }

    // mode is the transfer mode: 2 removes the sheets from the source workbook afterwards.
    // Returns pairs of (source sheet id, target sheet id) ordered by source id.
    public static int[] copyCellsInternal(Workbook source, SheetModel[] sheets, Workbook target, int position, int mode, boolean toNewDocument, int capacity) {
        // Having no sheets gives null before anything changes.
        if (sheets == null || sheets.length == 0) {
            return null;
        } else if (capacity >= 465537) {
            return copyCellsLarge(source, sheets, target, position, mode, toNewDocument, capacity);
        } else {
            AppContext appContext = source.getDocument().getAppContext();
            if (toNewDocument) {
                // For a new document, the temporary item is deleted before the sheets are
                // inserted.
                AppContext.tempItems.deleteTempItem(appContext);
            }
            // The LinkState inserting flag is set only around insertColumns. result[0] is the
            // inserted container, selected later on, and result[1] holds the interleaved id pairs.
            emo.system.link.sheet.LinkState.setInserting(true);
            Object[] result = ((SheetTable) target).insertColumns(position, sheets, capacity, toNewDocument);
            emo.system.link.sheet.LinkState.setInserting(false);
            int[] idPairs = (int[]) result[1];
            // Even slots of idPairs name source sheets and odd slots their copies, so
            // sourceSheets[k] and targetSheets[k] always belong together.
            SheetModel[] sourceSheets = cellsFromIds(source, idPairs, true);
            SheetModel[] targetSheets = cellsFromIds(target, idPairs, false);
            DoorLayoutUtil.notifyDoorsMoved(source, sourceSheets, target, targetSheets, mode);
            // References in the copied sheets are updated; the last flag is true for every mode
            // except a move.
            FormulaRefUtil.updateRefsInSheets(source, target, sourceSheets, targetSheets, mode != 2);
            // Across workbooks the sheet references are relinked. A move then updates formula
            // references a second time, with toNewDocument as the flag, and mode 0 remaps tables.
            // Pivots are updated from the raw id pairs.
            if (source != target) {
                DoorLayoutUtil.relinkSheetRefs(source, target, targetSheets, toNewDocument);
                if (mode == 2) {
                    FormulaRefUtil.updateRefsInSheets(source, target, sourceSheets, targetSheets, toNewDocument);
                } else if (mode == 0) {
                    DoorLayoutUtil.remapSheetTables(source, target, sourceSheets, targetSheets);
                }
                SheetHitUtil.updatePivots(idPairs, target);
            }
            // Every step from here on relies on sourceSheets and targetSheets keeping the aligned
            // order that cellsFromIds gave them.
            transferCellAttributes(source, sourceSheets, target, targetSheets, mode);
            refreshSheetItems(appContext);
            DoorLayoutUtil.updateReferencesOnMove(appContext, sourceSheets, targetSheets, mode);
            updateCellObjects(target, true, targetSheets, target.getUpdateFlags());
            PrintPreview.copyBorders(sourceSheets, source.getDocument(), targetSheets, target.getDocument(), position);
            FormulaRangeUtil.copyRanges(source, sourceSheets, target, targetSheets, mode != 2);
            PivotContainer inserted = (PivotContainer) result[0];
            int length = sourceSheets.length;
            // The result is ordered by source id: the ids are sorted, and each is found again in
            // sourceSheets to take the copy at the same index. Example: sourceSheets ids [7, 3]
            // with copies [12, 11] give sorted [3, 7] and pairs [3, 11, 7, 12]. An unmatched slot
            // stays 0.
            int[] sourceIds = new int[length];
            for (int k = 0; k < length; k++) {
                sourceIds[k] = sourceSheets[k].getId();
            }
            Arrays.sort(sourceIds);
            int[] pairs = new int[(length * 2)];
            for (int k = 0; k < length; k++) {
                int index = DoorLayoutUtil.indexOfSheetById(sourceSheets, sourceIds[k]);
                if (index != -1) {
                    pairs[k * 2] = sourceIds[k];
                    pairs[(k * 2) + 1] = targetSheets[index].getId();
                }
            }
            // Recalculation is prepared and the new sheets are tracked before the natural
            // recalculation runs over target.
            RecalcEngine.prepareRecalc(target, targetSheets, false);
            int targetCount = targetSheets.length;
            Vector vector = new Vector(targetCount);
            for (int k = 0; k < targetCount; k++) {
                vector.add(targetSheets[k]);
            }
            RangeTracker.track(target, vector, true, false);
            RecalcEngine.runNaturalRecalc(target);
            // A copy copies links by the id pairs. A move clears the source undo history, drops
            // its links (any exception is ignored), and removes the sheets from source with the
            // removing flag set. It carries links over only when source still has sheets and is a
            // different workbook.
            if (mode == 1) {
                SheetLinkSync.copyLinks(source.getDocument(), target.getDocument(), pairs);
            } else if (mode == 2) {
                EmbedSSUtil.getActiveUndoManager(appContext).clearSheetHistory(source.getBookId());
                try {
                    LinkUtil.removeLinks(source.getDocument(), sourceSheets);
                } catch (Exception e) {
                }
                emo.system.link.sheet.LinkState.setRemoving(true);
                ((SheetTable) source).removeObjects(sheets);
                emo.system.link.sheet.LinkState.setRemoving(false);
                if (source.getSheetCount() > 0 && source != target) {
                    SheetLinkSync.moveLinks(source.getDocument(), target.getDocument(), pairs);
                }
            }
            // Links in target are refreshed: all of them for a new document, only the copied
            // sheets otherwise. Exceptions are ignored, so the transfer still completes.
            PasteHandler.clearPasteState(appContext);
            try {
                if (toNewDocument) {
                    LinkUtil.updateAllLinks(target.getDocument());
                } else {
                    LinkUtil.updateLinks(target.getDocument(), targetSheets);
                }
            } catch (Exception e) {
            }
            // Embedded targets get neither a view refresh nor a new selection. A new document also
            // skips the refresh, and a read-only target keeps its current selection.
            if (!target.isEmbedded()) {
                if (!toNewDocument) {
                    appContext.getViewManager().refresh(target.getDocument(), null);
                }
                if (!target.isReadOnly()) {
                    target.selectSheets(new int[]{target.indexOf(inserted)}, 1048576L);
                }
            }
            // A move between workbooks also clears the target's undo history; every other transfer
            // notifies target of the change instead.
            if (source != target && mode == 2) {
                EmbedSSUtil.getActiveUndoManager(appContext).clearSheetHistory(target.getBookId());
            } else {
                target.notifyChange(target, 2097152L);
            }
            // Mode 0 returns here, before any sharing or collaboration step.
            if (mode == 0) {
                return pairs;
            }
            // Within one workbook, share message '8' carries the encoded sheets and a string made
            // of the encoded capacity followed by position and mode, each cast to a char, so
            // position -1 travels as char 0xFFFF.
            if (source == target) {
                String str = String.valueOf(CodecUtil.encode(capacity)) + ((char) position) + ((char) mode);
                ShareMessages.sendMatrixWith(source, String.valueOf('8'), source.encodeSheets(sheets), null, str, target.getBookId());
            } else if (!appContext.getSettings().isCollaborating() || MessageBox.show("q51107") != 0) {
                return pairs;
            } else {
                appContext.collaboration.syncDocument(source.getDocument());
                appContext.collaboration.syncDocument(target.getDocument());
                return pairs;
            }
            return pairs;
        }
    }

    private static int[] copyCellsLarge(Workbook source, SheetModel[] sheets, Workbook target, int position, int mode, boolean toNewDocument, int capacity) {
        AppContext appContext = source.getDocument().getAppContext();
        if (toNewDocument) {
            AppContext.tempItems.deleteTempItem(appContext);
        }
        emo.system.link.sheet.LinkState.setInserting(true);
        Object[] result = ((SheetTable) target).insertColumns(position, sheets, capacity, toNewDocument);
        emo.system.link.sheet.LinkState.setInserting(false);
        int[] idPairs = (int[]) result[1];
        SheetModel[] sourceSheets = cellsFromIds(source, idPairs, true);
        SheetModel[] targetSheets = cellsFromIds(target, idPairs, false);
        // Caches are refreshed right after the insert here, because none of the door, formula or
        // print setup steps of copyCellsInternal run first.
        refreshSheetItems(appContext);
        DoorLayoutUtil.updateReferencesOnMove(appContext, sourceSheets, targetSheets, mode);
        updateCellObjects(target, true, targetSheets, target.getUpdateFlags());
        FormulaRangeUtil.copyRanges(source, sourceSheets, target, targetSheets, mode != 2);
        int length = sourceSheets.length;
        int[] sourceIds = new int[length];
        for (int k = 0; k < length; k++) {
            sourceIds[k] = sourceSheets[k].getId();
        }
        Arrays.sort(sourceIds);
        // Pairs are built the same way, sorted by source id, so both paths return the same layout
        // to their callers.
        int[] pairs = new int[(length * 2)];
        for (int k = 0; k < length; k++) {
            int index = DoorLayoutUtil.indexOfSheetById(sourceSheets, sourceIds[k]);
            if (index != -1) {
                pairs[k * 2] = sourceIds[k];
                pairs[(k * 2) + 1] = targetSheets[index].getId();
            }
        }
        if (mode == 1) {
            SheetLinkSync.copyLinks(source.getDocument(), target.getDocument(), pairs);
        } else if (mode == 2) {
            EmbedSSUtil.getActiveUndoManager(appContext).clearSheetHistory(source.getBookId());
            try {
                LinkUtil.removeLinks(source.getDocument(), sourceSheets);
            } catch (Exception e) {
            }
            emo.system.link.sheet.LinkState.setRemoving(true);
            ((SheetTable) source).removeObjects(sheets);
            emo.system.link.sheet.LinkState.setRemoving(false);
            if (source.getSheetCount() > 0 && source != target) {
                SheetLinkSync.moveLinks(source.getDocument(), target.getDocument(), pairs);
            }
        }
        PasteHandler.clearPasteState(appContext);
        try {
            if (toNewDocument) {
                LinkUtil.updateAllLinks(target.getDocument());
            } else {
                LinkUtil.updateLinks(target.getDocument(), targetSheets);
            }
        } catch (Exception e) {
        }
        if (source != target && mode == 2) {
            EmbedSSUtil.getActiveUndoManager(appContext).clearSheetHistory(target.getBookId());
        } else {
            target.notifyChange(target, 2097152L);
        }
        if (mode == 0) {
            return pairs;
        }
        // A same-workbook transfer sends the share message and returns; only transfers across
        // workbooks reach the collaboration prompt.
        if (source == target) {
            ShareMessages.sendMatrixWith(source, String.valueOf('8'), source.encodeSheets(sheets), null, String.valueOf(CodecUtil.encode(capacity)) + ((char) position) + ((char) mode), target.getBookId());
            return pairs;
        }
        if (appContext.getSettings().isCollaborating() && MessageBox.show("q51107") == 0) {
            appContext.collaboration.syncDocument(source.getDocument());
            appContext.collaboration.syncDocument(target.getDocument());
        }
        return pairs;
    }

    static void updateCellObjects(Workbook workbook, boolean enabled, SheetModel[] sheets, int i) {
        // A null array does nothing. Null entries and sheets without a cell object are skipped,
        // and i reaches each update unchanged as its flags.
        if (sheets == null) {
            return;
        }
        for (int index = 0; index < sheets.length; index++) {
            if (!(sheets[index] == null || sheets[index].getCellObject() == null)) {
                sheets[index].getCellObject().update(workbook, enabled, sheets[index], i);
            }
        }
    }

    // Copies the print setup referenced by each source sheet into the target document.
    private static void transferCellAttributes(Workbook source, SheetModel[] sourceSheets, Workbook target, SheetModel[] targetSheets, int mode) {
        // Nothing is copied when either array is null, or for a move within one workbook.
        if (sourceSheets == null || targetSheets == null) {
            return;
        }
        if (mode != 2 || source != target) {
            DocumentModel sourceDocument = source.getDocument();
            DocumentModel targetDocument = target.getDocument();
            int length = sourceSheets.length;
            while (true) {
                int index = length - 1;
                if (length > 0) {
                    SheetModel sheetModel = sourceSheets[index];
                    if (sheetModel != null) {
                        // Attribute (201, 42) of a source sheet is read as an index into the
                        // source document's print setups, and only Integer values are copied. A
                        // new setup is added to the target document and filled from the source
                        // one, and its index is stored on the target sheet at the same array
                        // index. Sheets are visited last to first.
                        Object attribute = source.getSheetAttribute(sheetModel.getId(), 201, 42);
                        if (attribute instanceof Integer) {
                            int intValue = ((Integer) attribute).intValue();
                            int setupIndex = PrintSettings.addSetup(targetDocument, 0);
                            PrintSettings.copySetup(PrintSettings.getSetup(sourceDocument, intValue, 0), PrintSettings.getSetup(targetDocument, setupIndex, 0));
                            target.setSheetAttribute(targetSheets[index].getId(), 201, 42, setupIndex);
                        }
                    }
                    length = index;
                } else {
                    return;
                }
            }
        }
    }

    private static SheetModel[] cellsFromIds(Workbook workbook, int[] idPairs, boolean source) {
        if (idPairs == null || idPairs.length <= 0) {
            return null;
        }
        // An odd length drops the last element through integer division. Example: idPairs [3, 11,
        // 7, 12] gives the sheets with ids 3 and 7 on the source side and 11 and 12 on the target
        // side.
        int length = idPairs.length / 2;
        SheetModel[] sheets = new SheetModel[length];
        for (int i = 0; i < length; i++) {
            sheets[i] = workbook.findSheet(source ? idPairs[i * 2] : idPairs[(i * 2) + 1]);
        }
        return sheets;
    }

    public static void moveToSheet(Workbook source, Workbook target, String sheetName) {
        // Within one workbook the selected sheets are only reordered, to the end when sheetName is
        // null.
        if (target == source) {
            target.moveSelectedSheets(sheetName == null ? target.getSheetList().size() : target.indexOfSheet(sheetName));
            return;
        }
        // Conflict 2 from the door merge ends the move. Conflict 1 ends it only if the source has
        // external references and the q51436 prompt returns 1.
        int conflict = DoorLayoutUtil.mergeSheetDoors(source, source.getSelectedSheets(), target);
        if (conflict == 2) {
            return;
        }
        if (conflict == 1 && source.hasExternalRefs() && MessageBox.show("q51436") == 1) {
            return;
        }
        // Nothing happens unless CellStore allows editing target. Painting is off in both contexts
        // during the move. With conflict 1 the source document is updated afterwards; then target
        // is activated and the move recorded before painting resumes.
        if (CellStore.canEdit(target.getDocument(), 0)) {
            source.getDocument().getAppContext().setPainting(false);
            target.getDocument().getAppContext().setPainting(false);
            transferToSheet(source, target, sheetName, false, false);
            if (source != null && source.getDocument() != null) {
                if (conflict == 1) {
                    source.getDocument().getAppContext().updateDocument(source.getDocument(), false, false);
                }
                source.getDocument().getAppContext().getViewManager().activate(target.getDocument(), null);
                source.getDocument().getAppContext().setPainting(true);
                app.record.ActionRecorder.recordMove(source, target.getBookId(), sheetName);
            }
            target.getDocument().getAppContext().setPainting(true);
        }
    }

    public static void copyToSheet(Workbook source, Workbook target, String sheetName) {
        if (DoorLayoutUtil.canCopySheet(source, target) && CellStore.canEdit(target.getDocument(), 0)) {
            app.record.ActionRecorder.recordCopy(source, target.getBookId(), sheetName);
            // Listening is suspended here as well, so the nested transferToSheet finds it off and
            // leaves it alone. This call restores it only after target has been activated.
            boolean listening = source.getDocument().getAppContext().isListening();
            if (listening) {
                source.getDocument().getAppContext().setListening(false);
            }
            transferToSheet(source, target, sheetName, true, false);
            target.getDocument().getAppContext().getViewManager().activate(target.getDocument(), null);
            if (listening) {
                source.getDocument().getAppContext().setListening(true);
            }
        }
    }

    public static void setViewMode(Workbook workbook, int i, boolean initializing) {
        // With initializing set, the recalculation and door steps are skipped, and the new mode is
        // only stored and spread to the workbooks.
        if (!initializing) {
            // Leaving mode 1 for another mode stores the new mode before calculation is reset and
            // rerun and the views are repainted.
            if (EmbedSSUtil.state == 1 && i != 1) {
                EmbedSSUtil.state = i;
                RecalcEngine.recalcReset(workbook);
                SheetRanges.recalc(workbook);
                EmbedSSUtil.repaintViews(workbook.getDocument().getAppContext());
            }
            // Doors are applied with true only for mode 0.
            DoorManager.applySheetDoors(workbook, i == 0);
        }
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        FilterContext filterContext = workbook.getDocument().getAppContext().getFilterContext();
        // The mode is kept in the shared static field, saved as option (0, 56, 1) of the filter
        // context, and copied to every open workbook.
        EmbedSSUtil.state = i;
        filterContext.setOption(0, 56, 1, i);
        int size = documents.size();
        for (int index = 0; index < size; index++) {
            Workbook other = ((DocumentModel) documents.get(index)).getWorkbook();
            if (other != null) {
                other.setEmbedState(EmbedSSUtil.state);
            }
        }
    }

    public static void updateSheetState(Workbook workbook) {
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        // With other than exactly one open document, workbook adopts the shared support flag and
        // mode. When workbook is the only open document, its own values become the shared ones and
        // are written to the settings. If the single document holds another workbook, nothing
        // changes.
        if (documents == null || documents.size() != 1) {
            workbook.setEmbedSupported(EmbedSSUtil.supported);
            workbook.setEmbedState(EmbedSSUtil.state);
            return;
        }
        if (((DocumentModel) documents.get(0)).getWorkbook() == workbook) {
            EmbedSSUtil.supported = workbook.isEmbedSupported();
            workbook.getDocument().getAppContext().getSettings().setEmbedSupported(workbook.getDocument().getAppContext(), EmbedSSUtil.supported ? Boolean.TRUE : Boolean.FALSE);
            EmbedSSUtil.state = workbook.getEmbedState();
            workbook.getDocument().getAppContext().getSettings().setEmbedState(workbook.getDocument().getAppContext(), EmbedSSUtil.state);
        }
    }

    public static void markDirty() {
        // Sets the shared undoSkipped flag; nothing in this class clears it.
        EmbedSSUtil.undoSkipped = true;
    }

    public static Workbook[] findMatchingSheets(Workbook workbook, SheetModel sheetModel) {
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        // Returns null when the sheet is null or no document is open.
        if (workbook == null || sheetModel == null || documents == null || documents.size() == 0) {
            return null;
        }
        Workbook[] workbookArr = new Workbook[documents.size()];
        int size = documents.size();
        while (size-- > 0) {
            Workbook other = ((DocumentModel) documents.get(size)).getWorkbook();
            if (workbook != other && other != null && other.references(workbook, sheetModel)) {
                // Each match is stored at its document's index, which leaves null slots for the
                // rest. The compacted array is returned, or an empty one when compact gives null.
                workbookArr[size] = other;
            }
        }
        Workbook[] compacted = (Workbook[]) ValueUtil.compact(workbookArr);
        return compacted == null ? new Workbook[0] : compacted;
    }

    public static void releaseResources(AppContext appContext) {
        // Commits the context's cell values, passing false as the flag.
        CellValues.commit(appContext, false);
    }

    public static void refreshAllCharts() {
        // Refreshes charts in every AppContext instance, not only the one of a given workbook.
        for (AppContext appContext : AppContext.instances) {
            emo.chart.control.ChartUpdater.refresh(appContext);
        }
    }

    public static void notifyOthers(Workbook workbook, boolean state) {
        Vector documents = workbook.getDocument().getAppContext().getFilterContext().getDocuments();
        if (documents == null || documents.size() <= 0) {
            return;
        }
        int size = documents.size();
        while (true) {
            int i = size - 1;
            if (size > 0) {
                Workbook other = ((DocumentModel) documents.get(i)).getWorkbook();
                // Every other open workbook, last document first, is told that workbook changed,
                // with state passed through. workbook itself and documents without a workbook are
                // skipped.
                if (!(other == null || other == workbook)) {
                    other.onWorkbookChanged(workbook, state);
                }
                size = i;
            } else {
                return;
            }
        }
    }
}
