package emo.sheet;

import app.style.CellStyle;
import app.model.assist.AssistantInterface;
import app.model.tree.node.NodeRef;
import app.model.node.tree.NodeTree;
import app.model.sheet.Assistant;
import app.model.sheet.CellAttributes;
import app.book.ClipState;
import app.model.sheet.Document2;
import app.model.sheet.Formula;
import app.model.sheet.HighlightHandler;
import app.model.sheet.ModelView;
import app.model.sheet.PasteTarget;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleSet;
import app.model.sheet.Workbook;
import app.datasource.CellFilters;
import app.overlay.RangeHighlighter;
import app.ss.util.ClassLoaderUtil;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SheetTable extends SheetBase
        implements Disposable, Workbook {
    private DocumentModel document;
    private Vector columns = new Vector(0, 1);
    private Vector auxShapes;
    public int activeIndex = -1;
    private CellStyle context;
    private Hashtable plugins;
    private boolean editable;
    private StyleSet printSettings;
    private ClipState cellEditor;
    private HighlightHandler highlighter;

    public boolean canDropItem(CellAttributes at) {
        return app.sheet.edit.RevisionTracker.restoreCellValue(this, at);
    }

    public boolean canCutItem(CellAttributes at) {
        return app.sheet.edit.RevisionTracker.moveRevisionRange(this, at);
    }

    public boolean canCopyItem(CellAttributes at) {
        return app.sheet.edit.RevisionTracker.copyRevisionSheet(this, at);
    }

    public void refreshLayout() {
        app.sheet.edit.RevisionTracker.clearAllRevisionColors(this);
    }

    public Vector getItemsAt(CellAttributes rule) {
        return app.sheet.edit.RevisionTracker.collectRelatedRevisions(this, rule);
    }

    public String describeItem(CellAttributes rule) {
        return app.sheet.edit.RevisionTracker.describeRevision(this, rule);
    }

    public void removeItem(CellAttributes rule) {
        app.sheet.edit.RevisionTracker.paintRevisionBorders(this, rule);
    }

    public boolean hitTestItems(CellAttributes rule, int rowIndex, int columnIndex, int n, CellRange[] crArr) {
        return app.sheet.edit.RevisionTracker.matchesRevisionAt(this, rule, rowIndex, columnIndex, n, crArr);
    }

    public void paintItem(SheetModel model, int rowIndex, int columnIndex, Object object) {
        app.sheet.edit.RevisionTracker.setCellObject(model, rowIndex, columnIndex, object);
    }

    public void layoutRange(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        app.sheet.edit.RevisionTracker.shiftRangeRevisions(this, n, n2, n3, n4, n5, n6, n7, n8);
    }

    public void layoutRows(int n, int n2, int n3, int n4, int n5, int n6) {
        app.sheet.edit.RevisionTracker.shiftCellRevisions(this, n, n2, n3, n4, n5, n6);
    }

    public void clearSelection3() {
        app.sheet.edit.RevisionTracker.resetRevisions(this);
    }

    public void selectAll() {
        app.sheet.edit.RevisionTracker.clearAuthors(this);
    }

    public void undoAction() {
        app.sheet.edit.RevisionTracker.refreshSheet(this);
    }

    public void redoAction() {
        app.sheet.edit.RevisionTracker.showRevisionList(this);
    }

    public void flushEdits() {
        app.sheet.edit.RevisionTracker.refreshRevisionColors(this);
    }

    public void applyStyle(AppContext appContext, boolean bl) {
        app.sheet.edit.SheetRanges.setRangeFlag(appContext, bl);
    }

    public String formatCell(int n, int n2, int n3, int n4, int n5) {
        return app.sheet.edit.SheetRanges.formatTableRef(n, n2, n3, n4, n5);
    }

    public Formula createEntry(AppContext appContext, Object object, String string) {
        return app.sheet.edit.SheetRanges.createCellObject(appContext, object, string);
    }

    public void showError(AppContext appContext, String string, int n, int i2, int i3, int n2, int n3) {
        app.sheet.edit.DoorCache.setDoorRegion(appContext, string, n, i2, i3, n2, n3);
    }

    public void closeWindow(AppContext appContext) {
        app.clip.paste.PasteHandler.cancelPaste(appContext);
    }

    public ClipItem findClipItem(AppContext appContext, String string, int n, int i2, int i3, int n2, int n3) {
        return app.clip.paste.PasteHandler.createRangeClip(appContext, string, n, i2, i3, n2, n3);
    }

    public Assistant findRange(AppContext appContext, String string, int n, int i2, int i3, int n2, int n3) {
        return app.clip.paste.PasteHandler.createRangeAssistant(appContext, string, n, i2, i3, n2, n3);
    }

    public void notifyClose(AppContext appContext) {
        app.clip.paste.PasteHandler.exitPasteMode(appContext);
    }

    public boolean containsPoint(SheetModel sheetModel, int n, int n2) {
        return app.conditional.PictureInserter.isCellBlocked(sheetModel, n, n2);
    }

    public Change findHitObject(Document2 object, String string, SheetModel sheetModel, int n, int n2, boolean bl, boolean bl2) {
        return app.conditional.PictureInserter.insertPictureObject(object, string, sheetModel, n, n2, bl, bl2);
    }

    /**
     * Returns at once when the flag is unchanged, so the formatted-cell refresh runs only on a
     * real transition.
     */
    public void applyModified(Document2 object, boolean bl) {
        if (this.editable == bl) {
            return;
        }
        this.editable = bl;
        app.conditional.PictureInserter.refreshFormattedCells(object);
    }

    public void bindView(Document2 object, DocumentModel documentModel) {
        app.conditional.PictureInserter.applyCellImage(object, documentModel);
    }

    /**
     * Same as findObjectsIn with a final argument of 0.
     */
    public Change findObjects(SheetModel sheetModel, SheetModel sheetModel2, int n, int n2, ISolidObject[] solidobjectArray) {
        return this.findObjectsIn(sheetModel, sheetModel2, n, n2, solidobjectArray, 0);
    }

    public Change findObjectsIn(SheetModel sheetModel, SheetModel sheetModel2, int n, int n2, ISolidObject[] solidobjectArray, int n3) {
        return app.conditional.PictureInserter.moveObjects(this, sheetModel, sheetModel2, n, n2, solidobjectArray, n3);
    }

    public void setName(String string) {
        app.conditional.PictureInserter.pastePicture(this, string);
    }

    public void pasteItem(DocumentModel documentModel, ClipItem clipItem) {
        app.clip.paste.SheetClipUtils.applyClipPaste(documentModel, clipItem);
    }

    public PasteTarget pasteItemScaled(DocumentModel documentModel, ClipItem clipItem, float f2) {
        return app.clip.paste.SheetClipUtils.createPasteTarget(documentModel, clipItem, f2);
    }

    public StringBuffer buildText(Object object, CellStyle cellStyle) {
        return app.clip.paste.SheetClipUtils.formatCellText(object, cellStyle);
    }

    public void renderItems(NodeRef[] nodeRefArray, NodeTree nodeTree, AssistantInterface assistantInterface) {
        app.clip.paste.SheetClipUtils.applyPasteAttributes(nodeRefArray, nodeTree, assistantInterface);
    }

    public Change createHitTarget(SheetModel sheetModel, int n, int n2, int n3, int n4, boolean bl, boolean bl2, boolean bl3) {
        return app.sheet.edit.RefShifter.createShift(this, sheetModel, n, n2, n3, n4, bl, bl2, bl3);
    }

    public Vector listNames(String string, boolean bl) {
        return app.formula2.ReferenceInput.parseRangeList(this, string, bl);
    }

    public String queryName(String string) {
        return app.formula2.ReferenceInput.normalizeRef(this, string);
    }

    public void showPrompt(AppContext appContext, String string, int n, int i2, int i3, int n2, int n3) {
        app.formula2.ReferenceInput.selectTarget(appContext, string, n, i2, i3, n2, n3);
    }

    public boolean openDialog(String string, Frame frame) {
        return new app.formula2.ReferenceInput(this).enterFormula(string, frame);
    }

    /**
     * Returns null when the model or its book is missing, so callers must handle null.
     */
    public ModelView getModelView() {
        if (this.getModel() != null && this.getModel().getBook() != null) {
            return this.getModel().getBook().getModelView();
        }
        return null;
    }

    public void insertItems(Workbook workbook, SheetModel sheetModel, int n, int n2, int n3, int n4) {
        app.sheet.recalc.RecalcEngine.recalcRange(workbook, sheetModel, n, n2, n3, n4);
    }

    public void removeAll(Workbook workbook) {
        app.sheet.recalc.RecalcEngine.recalcSelected(workbook);
    }

    public void refreshItems(Workbook workbook) {
        app.sheet.recalc.RecalcEngine.recalcReset(workbook);
    }

    public void saveState(AppContext appContext) {
        app.sheet.recalc.RecalcEngine.recalcNaturalIfReady(this);
    }

    /**
     * Returns null when there are no shapes, not an empty Vector.
     */
    public Vector collectItems(Workbook workbook, boolean bl) {
        if (this.hasShapes()) {
            return app.sheet.recalc.RecalcEngine.collectDependents(workbook, bl);
        }
        return null;
    }

    public void restoreItems(Vector vector) {
        app.sheet.recalc.RecalcEngine.applyVectorChanges(vector);
    }

    public void setCellValue(AppContext appContext, Object object, String string, int n, int n2, int n3, Object object2) {
        app.sheet.recalc.RecalcEngine.setCell(appContext, object, string, n, n2, n3, object2);
    }

    public void deleteItems(Workbook workbook) {
        app.sheet.recalc.RecalcEngine.runNaturalRecalc(workbook);
    }

    public void setPageIndex(Workbook workbook, int n) {
        CellFilters.applyIfNeeded(workbook, n);
    }

    public void lockPages() {
        CellFilters.resetPrompt();
    }

    public void unlockPages() {
        CellFilters.clearCache();
    }

    public int measureColumn(int n, int n2) {
        return app.sheet.edit.DoorManager.checkSheet(this, n, n2);
    }

    public boolean isVisibleRange(int n, int n2, int n3, int n4) {
        return app.sheet.pivot.layout.SheetHitUtil.overlapsSheetObjects(this, n, n2, n3, n4);
    }

    public void showTip(String string) {
        app.sheet.tip.util.TipUtil.show(this, string);
    }

    /**
     * A second plugin under the same key replaces the first. The result is always true. Hashtable
     * rejects a null key or null plugin with NullPointerException.
     */
    public boolean putPlugin(String string, SheetPlugin plugin) {
        if (this.plugins == null) {
            this.plugins = new Hashtable();
        }
        this.plugins.put(string, plugin);
        return true;
    }

    /**
     * Removing from an empty or never-created table is a no-op.
     */
    public void removePlugin(String string) {
        if (this.plugins != null) {
            this.plugins.remove(string);
        }
    }

    /**
     * Returns null both when no plugin was ever added and when the key is unknown.
     */
    public SheetPlugin getPlugin(String string) {
        return this.plugins != null ? (SheetPlugin)this.plugins.get(string) : null;
    }

    /**
     * Wraps the single sheet and range in one-element arrays so both checks share one code path.
     */
    public boolean canHandleEvent(SheetModel sheetModel, CellRange cellRange, int n, int n2) {
        return this.canProcess(new SheetModel[]{sheetModel}, new CellRange[]{cellRange}, n, n2);
    }

    /**
     * Answers whether operation type n may run on the given sheets and ranges. Types 2 to 9 must
     * first pass a structural check; other types go straight to the plugin and sheet votes.
     * sheetModelArray and cellRangeArray are used in parallel and must be non-null.
     */
    public boolean canProcess(SheetModel[] sheetModelArray, CellRange[] cellRangeArray, int n, int n2) {
        // Even types 2, 4, 6 and 8 ask whether cells can shift (directions 1, 0, 3 and 2) and also
        // reject blocked ranges. Odd types 3, 5, 7 and 9 ask whether cells can be removed in the
        // same four directions. Only type 6 passes n2 on to the structural check.
        switch (n) {
            case 2: {
                if (DoorLayoutUtil.canShift(this, sheetModelArray, 1, cellRangeArray) && !DoorLayoutUtil.hasBlockedRange(cellRangeArray)) break;
                return false;
            }
            case 3: {
                if (DoorLayoutUtil.canRemove(this, sheetModelArray, 1, cellRangeArray)) break;
                return false;
            }
            case 4: {
                if (DoorLayoutUtil.canShift(this, sheetModelArray, 0, cellRangeArray) && !DoorLayoutUtil.hasBlockedRange(cellRangeArray)) break;
                return false;
            }
            case 5: {
                if (DoorLayoutUtil.canRemove(this, sheetModelArray, 0, cellRangeArray)) break;
                return false;
            }
            case 6: {
                if (DoorLayoutUtil.canShiftWith(this, sheetModelArray, 3, cellRangeArray, n2) && !DoorLayoutUtil.hasBlockedRange(cellRangeArray)) break;
                return false;
            }
            case 7: {
                if (DoorLayoutUtil.canRemove(this, sheetModelArray, 3, cellRangeArray)) break;
                return false;
            }
            case 8: {
                if (DoorLayoutUtil.canShift(this, sheetModelArray, 2, cellRangeArray) && !DoorLayoutUtil.hasBlockedRange(cellRangeArray)) break;
                return false;
            }
            case 9: {
                if (DoorLayoutUtil.canRemove(this, sheetModelArray, 2, cellRangeArray)) break;
                return false;
            }
        }
        // With no plugins registered the answer is yes and the sheets themselves are never asked.
        // Plugins and sheets are consulted only when at least one plugin exists.
        if (this.plugins == null) {
            return true;
        }
        SheetEvent event = new SheetEvent();
        event.setSheets(sheetModelArray);
        event.setRanges(cellRangeArray);
        event.setType(n);
        int n3 = 0;
        // Hashtable iteration order is unspecified, so plugins may vote in any order. The first
        // refusal ends the vote.
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            if (!((SheetPlugin)it.next()).approve(event, n2)) {
                event.release();
                return false;
            }
            ++n3;
        }
        // Every sheet must accept the event too. Each element is cast to SheetImpl, so any other
        // SheetModel implementation throws ClassCastException here.
        for (int i2 = 0; i2 < sheetModelArray.length; ++i2) {
            if (((SheetImpl)sheetModelArray[i2]).allowsEvent(event, n2)) continue;
            event.release();
            return false;
        }
        // The event is released on every exit after it is built, both on refusal and on approval.
        event.release();
        return true;
    }

    /**
     * Same vote as canProcess but with a data object and no structural check for the type. It also
     * returns true without asking the sheets when no plugins exist. Sheets are asked through the
     * SheetModel interface, with no cast.
     */
    public boolean canProcessWith(SheetModel[] sheetModelArray, CellRange[] cellRangeArray, Object object, int n, int n2) {
        if (this.plugins == null) {
            return true;
        }
        SheetEvent event = new SheetEvent();
        event.setSheets(sheetModelArray);
        event.setRanges(cellRangeArray);
        event.setType(n);
        event.setData(object);
        int n3 = 0;
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            if (!((SheetPlugin)it.next()).approve(event, n2)) {
                event.release();
                return false;
            }
            ++n3;
        }
        for (int i2 = 0; i2 < sheetModelArray.length; ++i2) {
            if (sheetModelArray[i2].allowsEvent(event, n2)) continue;
            event.release();
            return false;
        }
        event.release();
        return true;
    }

    public boolean isModified() {
        return this.editable;
    }

    public void setModified(boolean bl) {
        this.editable = bl;
    }

    /**
     * Only plugins that are RegionData get the fill task, and each one adds its changes to
     * changeList.
     */
    private void notifyPlugins(SheetModel[] sheetModelArray, int n, ChangeList changeList) {
        FillTask fillTask = new FillTask();
        fillTask.setSheets(sheetModelArray);
        fillTask.setType(n);
        if (this.plugins != null) {
            int n2 = 0;
            Iterator it = this.plugins.values().iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof RegionData) {
                    ((RegionData)obj).fill(fillTask, changeList);
                }
                ++n2;
            }
        }
    }

    public void dispatchEvent(SheetModel[] sheetModelArray, CellRange[] cellRangeArray, int n, ChangeList changeList) {
        this.dispatchEventFull(sheetModelArray, cellRangeArray, null, n, false, changeList);
    }

    public void dispatchEventFlag(SheetModel[] sheetModelArray, CellRange[] cellRangeArray, int n, boolean bl, ChangeList changeList) {
        this.dispatchEventFull(sheetModelArray, cellRangeArray, null, n, bl, changeList);
    }

    /**
     * Both dispatchEvent and dispatchEventFlag end here. They pass null data, and dispatchEvent
     * also passes a false flag.
     */
    public void dispatchEventFull(SheetModel[] sheetModelArray, CellRange[] cellRangeArray, Object object, int n, boolean bl, ChangeList changeList) {
        SheetEvent event = new SheetEvent();
        event.setSheets(sheetModelArray);
        event.setRanges(cellRangeArray);
        event.setData(object);
        event.setType(n);
        event.setFlag(bl);
        this.dispatchToItems(sheetModelArray, event, changeList);
    }

    public void dispatchPair(SheetModel[] sheetModelArray, CellRange[] cellRangeArray, SheetModel[] sheetModelArray2, CellRange[] cellRangeArray2, int n, boolean bl, ChangeList changeList) {
        this.dispatchPairFull(sheetModelArray, cellRangeArray, sheetModelArray2, cellRangeArray2, null, n, bl, changeList);
    }

    /**
     * Only the target sheets (sheetModelArray2) receive the event. The source sheets and ranges
     * travel inside the event itself.
     */
    public void dispatchPairFull(SheetModel[] sheetModelArray, CellRange[] cellRangeArray, SheetModel[] sheetModelArray2, CellRange[] cellRangeArray2, Object object, int n, boolean bl, ChangeList changeList) {
        SheetEvent event = new SheetEvent();
        event.setSheets(sheetModelArray);
        event.setRanges(cellRangeArray);
        event.setTargetSheets(sheetModelArray2);
        event.setTargetRanges(cellRangeArray2);
        event.setData(object);
        event.setType(n);
        event.setFlag(bl);
        this.dispatchToItems(sheetModelArray2, event, changeList);
    }

    /**
     * Plugins that are SheetEventHandlers see the event before the sheets do. Other plugin kinds
     * are skipped. The event is released only after every receiver has handled it, so receivers
     * must not keep it.
     */
    private void dispatchToItems(SheetModel[] sheetModelArray, SheetEvent event, ChangeList changeList) {
        if (this.plugins != null) {
            int n = 0;
            Iterator it = this.plugins.values().iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof SheetEventHandler) {
                    ((SheetEventHandler)obj).handle(event, changeList);
                }
                ++n;
            }
        }
        for (int i2 = 0; i2 < sheetModelArray.length; ++i2) {
            sheetModelArray[i2].handleEvent(event, changeList);
        }
        event.release();
    }

    /**
     * Every registered plugin must be a SheetPlugin, or the cast fails.
     */
    private void flushPlugins() {
        if (this.plugins == null) {
            return;
        }
        int n = 0;
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            ((SheetPlugin)it.next()).flush();
            ++n;
        }
    }

    /**
     * Plugins stay in the table after dispose, so a later lookup can still return a disposed
     * plugin.
     */
    private void disposePlugins() {
        if (this.plugins == null) {
            return;
        }
        int n = 0;
        Iterator it = this.plugins.values().iterator();
        while (it.hasNext()) {
            ((SheetPlugin)it.next()).dispose();
            ++n;
        }
    }

    /**
     * Created on first use through ClassLoaderUtil and returned unchanged on later calls.
     */
    public StyleSet getStyleSet() {
        if (this.printSettings == null) {
            this.printSettings = (StyleSet)ClassLoaderUtil.create("emo.ss1.k.f");
        }
        return this.printSettings;
    }

    /**
     * Created on first use through ClassLoaderUtil and reused afterwards.
     */
    public ClipState getModelSet() {
        if (this.cellEditor == null) {
            this.cellEditor = (ClipState)ClassLoaderUtil.create("emo.ss1.m");
        }
        return this.cellEditor;
    }

    /**
     * Scans columns from last to first, then auxShapes when that vector exists. Null entries are
     * skipped, and true is returned on the first active model.
     */
    public boolean hasActiveItems() {
        int n = this.columns.size();
        while (--n >= 0) {
            SheetModel model = (SheetModel)this.columns.elementAt(n);
            if (model == null || !model.isActive()) continue;
            return true;
        }
        if (this.auxShapes == null) {
            return false;
        }
        n = this.auxShapes.size();
        while (--n >= 0) {
            SheetModel model = (SheetModel)this.auxShapes.elementAt(n);
            if (model == null || !model.isActive()) continue;
            return true;
        }
        return false;
    }

    /**
     * Created on first call and bound to this table, so every caller shares one highlighter.
     */
    public HighlightHandler getHandler() {
        if (this.highlighter == null) {
            this.highlighter = new RangeHighlighter(this);
        }
        return this.highlighter;
    }

    // Bit 2: the document is protected; bit 1: a sheet holds a solid object of type 24.
    public int computeFlags() {
        int n = 0;
        // Requires document to be set. A null document throws NullPointerException here.
        if (this.document.getBook().getProtector().isProtected(this.document, 0)) {
            n |= 2;
        }
        int n2 = this.columns.size();
        while (--n2 >= 0) {
            int[] indices;
            SheetModel model = (SheetModel)this.columns.elementAt(n2);
            // Sheets that are null or have no int[] in attribute 77 are skipped.
            if (model == null || (indices = (int[])app.attrs.access.AttributeAccess.get(model.getCellData(), 77, 1)) == null) continue;
            int n3 = 0;
            // The number of entries checked comes from attribute 78, not from the array length. If
            // 78 is absent the count stays 0 and nothing is checked. A count larger than
            // indices.length throws ArrayIndexOutOfBoundsException.
            Object count = app.attrs.access.AttributeAccess.get(model.getCellData(), 78, 1);
            if (count != null) {
                n3 = (Integer)count;
            }
            int n4 = 49;
            int n5 = 0;
            while (n5 < n3) {
                // Each listed index is looked up under attribute 49. Bit 1 is set by the first
                // match and further matches change nothing.
                ISolidObject solidObject = (ISolidObject)app.attrs.access.AttributeAccess.get(model.getCellData(), n4, indices[n5]);
                if (solidObject != null && solidObject.getObjectType() == 24) {
                    n |= 1;
                }
                ++n5;
            }
        }
        return n;
    }

}
