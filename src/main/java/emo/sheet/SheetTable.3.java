package emo.sheet;

import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import app.style.IndexList;
import app.data.SheetInfo;
import app.link.sheet.LinkUtil;
import app.model.sheet.SheetListener;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.input.AttributeController;
import app.border.PrintPreview;
import sheet.customview.CustomViewDialog;
import app.sheet.edit.ReferenceUtil;
import app.clip.paste.CellBlock;
import app.clip.paste.PasteHandler;
import app.overlay.PrintRangeManager;
import app.office.doc.view.ViewArea;
import app.cell.comment.DocFlags;
import app.layout.Host;
import app.view.sheet.update.RowRefresher;
import app.view.sheet.update.TabRefresher;

import emo.doors.Disposable;
import emo.doors.DocumentModel;
import emo.doors.FrameContext;
import emo.doors.IdTable;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.file.print.PrintSettings;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.link.ClipItem;
import java.util.Vector;

public class SheetTable extends SheetBase implements Disposable, Workbook {

    private DocumentModel document;

    private Vector columns = new Vector(0, 1); // sheets of kind 0
    private IdTable cellMap; // sheets of kind 20
    private Vector auxShapes; // sheets of kind 10
    private SheetModel activeCell; // last resolved current sheet
    private ViewArea[] cellHandlers;

    public int activeIndex = -1;
    private SheetListener listener;

    private int activeIndex3;

    /**
     Removes the sheets with the given ids and notifies share listeners.
     @param kind the kind passed on to the share messages
     @param ids ids of the sheets to remove
    */
    public boolean deleteByIds(int kind, int[] ids) {
        document.getContext().setAutoUpdate(false);
        if (!removeByIds(ids)) {
            return false;
        }
        ShareMessages.notifyRemoving(this, String.valueOf('5'), ids, null, emo.doors.CodecUtil.toCode(kind));
        ShareMessages.notifyRemoved(this, String.valueOf('5'), ids, null, emo.doors.CodecUtil.toCode(kind), null);
        document.getContext().setAutoUpdate(true);
        TabRefresher.refresh(document.getContext());
        return true;
    }


    /**
     Checks a removal of the given sheets.
     When all sheets are given, the book manager handles it; when every visible sheet
     would be removed, a message is shown.
     @param items the sheets to remove
    */
    public int removeItems(SheetModel[] items) {
        if (items == null) {
            return 0;
        }
        if (this.size() == items.length) {
            return getModel().getContext().getBookManager().closeSheets(document, document, false);
        } else if (containsAll(items) == true) {
            emo.system.MessageBox.show("w10149");
            return 0;
        } else {
            return 0;
        }
    }

    /**
     Returns true when every sheet that is not hidden is contained in items.
     @param items the sheets to remove
    */
    private boolean containsAll(SheetModel[] items) {
        int j;
        int count = columns.size();
        for (int i = 0; i < count; i++) {
            SheetModel sm = (SheetModel)columns.get(i);
            if (!sm.isHidden()) {
                for (j = items.length - 1; j >= 0; j--) {
                    if (sm == items[j]) {
                        break;
                    }
                }
                if (j < 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     Removes the given sheets.
     @param items the sheets to remove
    */
    public void removeObjects(SheetModel[] items) {
        if (items == null) {
            return;
        }
        int len = items.length;
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = items[i].getId();
        }
        removeByIds(ids);
    }


    /**
     Removes the sheets with the given ids and releases their resources.
     @param ids ids of the sheets to remove
    */
    public boolean removeByIds(int[] ids) {
        if (ids == null || ids.length <= 0) {
            return false;
        }

        int len = ids.length;
        SheetModel[] items = new SheetModel[len];
        for (int i = 0; i < len; i++) {
            items[i] = getItem(ids[i]);
            if (!items[i].canDelete()) {
                return false;
            }
        }
        // every sheet is to be removed
        if (columns.size() == len) {
            RangeTracker.removeSheets(this, columns);
            RecalcEngine.clearBook(document.getContext(), this);
            cleanupSheet();
            return false;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        try {
            int _f = doRemove(items);
            if (_f == -1) {
                return false;
            }
            if (_f >= size()) {
                _f = 0;
            }
            if (ValueUtil.getKind(getSheetIndex()) != 0) {
                setSheetIndex(0);
            }
            this.moveFocus(getSheetIndex(), (SheetModel)columns.get(_f));
            int id = getFocusedColumnId();
            if (ValueUtil.getKind(id) != 0) {
                id = ((SheetModel)columns.get(0)).getId();
            }
            applyLayoutTo(ids, id);
            fireEvent(this, 2097152L);
            document.getContext().getBookManager().updateBook(getModel(), null);
            EmbedSSUtil.refresh(document.getContext());
            fireChange(4, getSheetIndex());
        } finally {
            setSuspended(oldSuspended);
        }
        disposeItems(items);
        return true;
    }



    /**
     Detaches the given sheets from the book.
     @return the position of the last removed sheet, or -1
    */
    private int doRemove(SheetModel[] items) {
        try {
            LinkUtil.removeSheets(document, items);
        } catch (Exception e) {}
        this.notifyPlugins(items, 3, null);
        Vector cols = new Vector();
        int len = items.length;
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = items[i].getId();
            cols.add(items[i]);
        }
        RangeTracker.removeSheets(this, cols);
        AppContext bf = this.getModel().getContext();
        if (!this.hasPrintPage()) {
            document.getSheetRegistry().removeSheets(items);
            ReferenceUtil.removeSheets(this, ids);
            PasteHandler.cancel(bf);
            PasteHandler.clear(bf);
            if (!bf.flags.isSet(4)) {
                ClipItem item = bf.getClipboard().getClip(bf);
                if (item != null && item.getAssistant() instanceof CellBlock) {
                    CellBlock block = (CellBlock)item.getAssistant();
                    if (!block.isPlaceholder() && !block.hasCachedCells()) {
                        bf.getClipboard().deleteClip(bf, 0);
                    }
                }
            }
            bf.getClipboard().deleteSheetUpdate(document);
            PrintRangeManager pmgr = PrintRangeManager.get(this);
            if (pmgr != null) {
                pmgr.removeSheets(items);
            }

            Host lays = new Host(bf, getSheetName(), ids);
            lays.run();
            if (EmbedSSUtil.getRangeIndex(this.getModel().getContext()) != null) {
                for (int i = 0; i < len; i++) {
                    EmbedSSUtil.getRangeIndex(bf).removeSheet(getSheetName(), ids[i]);
                }
            }
        }

        int _f = 0;
        String[] ns = new String[len];
        for (int i = 0; i < len; i++) {
            _f = DoorLayoutUtil.indexOf(columns, items[i]);
            if (_f != -1) {
                DoorLayoutUtil.removeViewArea(this, cellHandlers, columns, _f, activeIndex3, 1);
                PrintPreview.removeSheet(_f, this);
                CustomViewDialog.removeSheet(this, items[i].getId());
                Object ojb = getProperty(items[i].getId(), 201, 42);
                if (ojb instanceof Integer) {
                    PrintSettings.removeSheet(document, (Integer)ojb);
                }
                DoorLayoutUtil.clearArea(this, items[i], 0, 0, 1048575, 16383);
                columns.remove(items[i]);
                ns[i] = items[i].getName();
            }
        }
        RangeOps.invalidateCells(this, ns);
        RangeOps.refreshSheetItems(bf);
        RecalcEngine.update(this);
        return _f;
    }

    private void disposeItems(SheetModel[] items) {
        if (items == null) {
            return;
        }
        for (int i = items.length - 1; i >= 0; i--) {
            items[i].dispose();
            items[i] = null;
        }
    }

    /**
     Refreshes the sheet at the given position.
     */
    public void refreshAt(int mindex) {
        this.refreshItem(mindex);
    }

    /**
     Refreshes the sheet at the given position, or all when mindex is -1.
     */
    public void refreshItem(int mindex) {
        String itemName = null;
        if (mindex != -1) {
            SheetModel m = getItemAt(mindex);
            if (m != null) {
                itemName = m.getName();
            }
        }
        RangeOps.copyToSheet(this, this, itemName);
    }

    /**
     Inserts copies of the given sheets as sheets of kind 10.
     @param mindex the insert position, -1 for the end
     @param ms the sheets to copy
     @return the last added sheet and the pairs of old and new ids
     */
    public Object[] insertRows(int mindex, SheetModel[] ms, int selectId, boolean fireChange) {
        if (mindex == -1) {
            mindex = auxShapes != null ? auxShapes.size() : 0;
        }

        SheetModel p = null;
        IndexList list = new IndexList();

        int count = 0;
        int cell_id = this.isDocumentReady() ? selectId : nextAuxId();

        for (int i = ms.length - 1; i >= 0; i--) {
            SheetModel m = ms[i];
            list.add(m.getId());
            list.add(cell_id);
            p = (PivotContainer)m.copyTo(this, cell_id);
            p.setName("工作表" + cell_id);
            p.setKind((byte)10);

            if (auxShapes == null) {
                auxShapes = new Vector();
            }
            count++;
            auxShapes.add(mindex, p);
            cell_id++;
        }
        if (count > 0) {
            if (fireChange) {
                RangeOps.notifyChanged(this);
            }
            RangeOps.collectCellData(this, false, false);
        }
        this.fireEvent(this, 2097152L);
        this.flush();
        return new Object[] { p, list.toArray() };
    }

    /**
     Inserts copies of the given sheets as sheets of kind 0.
     @param mindex the insert position, -1 for the end
     @param ms the sheets to copy
     @return the last added sheet and the pairs of old and new ids
     */
    public Object[] insertColumns(int mindex, SheetModel[] ms, int selectId, boolean fireChange) {
        if (mindex == -1) {
            mindex = columns != null ? columns.size() : 0;
        }

        SheetModel cs = null;
        IndexList list = new IndexList();
        int count = 0;
        int cell_id = this.isDocumentReady() ? selectId : nextShapeId();
        for (int i = ms.length - 1; i >= 0; i--) {
            SheetModel m = ms[i];
            list.add(m.getId());
            list.add(cell_id);
            cs = registerItem((PivotContainer)m.copyTo(this, cell_id));
            if (columns == null) {
                columns = new Vector();
            }
            count++;
            columns.add(mindex, cs);
            cell_id++;
        }
        if (count > 0) {
            if (fireChange) {
                RangeOps.notifyChanged(this);
            }
            RangeOps.collectCellData(this, false, false);
        }
        this.fireEvent(this, 2097152L);
        this.flush();
        return new Object[] { cs, list.toArray() };
    }

    /**
     Applies the attributes to the selected sheets.
     */
    public void applyToAll(Vector t) {
        this.applyToSelected(t, false);
    }

    /**
     Applies the attributes to the selected sheets.
     */
    public void applyToSelected(Vector t, boolean recursive) {
        int[] selected = getSelectedIndices();
        for (int i = 0; i < selected.length; i++) {
            SheetModel p = getItemAt(selected[i]);
            if (p != null) {
                p.applyAttributes(t, recursive);
            }
        }
    }

    /**
     Returns the ranges of the current sheet.
     */
    public Vector getCurrentList() {
        SheetModel p = this.getCurrent();
        if (p != null) {
            return p.getRanges();
        }
        return null;
    }

    /**
     Returns the ids of the sheets of kind 0.
     */
    public int[] getIds() {
        int tag = columns.size();
        int[] br = new int[tag];
        for (int i = 0; i < br.length; i++) {
            br[i] = ((SheetModel)columns.get(i)).getId();
        }
        return br;
    }

    /**
     Returns the position of the sheet with the given name, or -1.
    */
    public int indexOfName(String name) {
        if (name == null || name.length() == 0) {
            return -1;
        }
        for (int i = columns.size(); i-- > 0;) {
            if (ValueUtil.namesEqual(name, ((SheetModel)columns.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     Returns the sheet shown in the given view area.
    */
    public SheetModel getItemById(int _id) {
        ViewArea pp = findViewArea(_id);
        if (pp != null) {
            return getItem(pp.getSheetId());
        }
        return null;
    }

    /**
     Returns the current sheet, or the first one when none is current.
    */
    public SheetModel getCurrent() {
        activeCell = getItemById(getSheetIndex());
        if (activeCell == null) {
            if (columns != null && columns.size() > 0) {
                activeCell = (SheetModel)columns.get(0);
            }
        }
        return activeCell;
    }


    /**
     Finds a sheet of kind 10 by name.
    */
    public SheetModel findRow(String r) {
        return findByName(auxShapes, r);
    }

    /**
     Finds a sheet of kind 0 by name.
    */
    public SheetModel findColumn(String name) {
        return findByName(columns, name);
    }


    private SheetModel findByName(Vector vector, String name) {
        if (vector == null || name == null || name.length() == 0) {
            return null;
        }
        SheetModel p = null;
        for (int i = vector.size(); i-- > 0;) {
            p = (SheetModel)vector.get(i);
            if (ValueUtil.namesEqual(name, p.getName())) {
                return p;
            }
        }
        return null;
    }

    public Vector getColumns() {
        return this.columns;
    }

    public Vector getExtras() {
        if (cellMap != null) {
            Object[] ps = cellMap.values();
            int size = ps.length;
            Vector v = new Vector(size);
            for (int i = 0; i < size; i++) {
                v.add((SheetModel)ps[i]);
            }
            return v;
        }
        return null;
    }


    public Vector getRows() {
        return auxShapes;
    }

    /**
      Gives the sheet a unique name and registers it.
    */
    public SheetModel registerItem(SheetModel ci) {
        String s = ci.getName();
        String vs = this.document.getContext().getBookManager().uniqueName(this.getModel(), 0, s, ci);
        if (s != vs) {
            ci.setName(vs);
        }
        registerName(ci);
        return ci;
    }


    /**
      Returns the id of the sheet with the given name, or -100.
    */
    public int getIdByName(String name) {
        SheetModel p = findColumn(name);
        if (p == null) {
            return -100;
        }
        return p.getId();
    }


    /**
      Returns the sheet with the given id.
    */
    public SheetModel getItem(int mindex) {
        byte kind = ValueUtil.getKind(mindex);
        if (kind == 0) {
            return findById(columns, mindex);
        } else if (kind == 20) {
            if (cellMap != null) {
                return (SheetModel)cellMap.get(mindex);
            }
            return null;
        } else if (kind == 10) {
            return findById(auxShapes, mindex);
        }
        return null;
    }

    private SheetModel findById(Vector vs, int index) {
        if (vs == null) {
            return null;
        }
        SheetModel p = null;
        for (int i = vs.size(); i-- > 0;) {
            p = (SheetModel)vs.get(i);
            if (p == null) {
                continue;
            }
            if (p.getId() == index) {
                return p;
            }
        }
        return null;
    }
    /**
      Returns the position of the sheet with the given id, or -1.
    */
    public int indexOfId(int index) {
        byte kind = ValueUtil.getKind(index);
        if (kind == 0) {
            return indexOfIdIn(columns, index);
        } else if (kind == 10) {
            return indexOfIdIn(auxShapes, index);
        }
        return -1;
    }

    private int indexOfIdIn(Vector vs, int index) {
        if (vs != null) {
            for (int i = vs.size(); i-- > 0;) {
                if (((SheetModel)vs.get(i)).getId() == index) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
      Returns the position of the given sheet, or -1.
    */
    public int indexOfItem(SheetModel mod) {
        if (mod == null) {
            return -1;
        }
        if (mod.isWorksheet()) {
            return indexOfItemIn(columns, mod);
        } else if (mod.isAuxSheet()) {
            return indexOfItemIn(auxShapes, mod);
        }
        return -1;
    }

    private int indexOfItemIn(Vector vs, SheetModel mod) {
        if (vs != null) {
            for (int j = vs.size(); j-- > 0; ) {
                if (vs.get(j) == mod) {
                    return j;
                }
            }
        }
        return -1;
    }
    /**
      Returns the id of the sheet at the given position, in the list of the current sheet.
    */
    public int getIdAt(int mindex) {
        SheetModel c = this.getCurrent();
        if (this.getCurrent() == null) {
            return -1;
        }
        return getIdOf(ValueUtil.getKind(c.getId()), mindex);
    }

    /**
      Returns the id of the sheet of the given kind at the given position, or -1.
    */
    public int getIdOf(byte kind, int index) {
        SheetModel cs = getItemOf(kind, index);
        return cs != null ? cs.getId() : -1;
    }

    /**
      Returns the sheet at the given position, in the list of the current sheet.
    */
    public SheetModel getItemAt(int index) {
        SheetModel current = this.getCurrent();
        if (current != null) {
            return getItemOf(ValueUtil.getKind(current.getId()), index);
        }
        return null;
    }

    public SheetModel getItemOf(byte kind, int index) {
        if (kind == 0) {
            return itemAt(columns, index);
        } else if (kind == 10) {
            return itemAt(auxShapes, index);
        }
        return null;
    }

    private SheetModel itemAt(Vector vs, int index) {
        if (vs == null) {
            return null;
        }
        return (index >= 0 && index < vs.size()) ? (SheetModel)vs.get(index) : null;
    }


    /**
      Returns the ids of the given sheets.
    */
    public int[] toIds(SheetModel[] vl) {
        if (vl == null) {
            return null;
        }
        int[] pp = new int[vl.length];
        for (int i = 0; i < pp.length; i++) {
            pp[i] = vl[i].getId();
        }
        return pp;
    }

    /**
     Returns the ids of the sheets between the two given sheets, both included.
     @param srcId id of one end
     @param descId id of the other end
    */
    public int[] getIdRange(int srcId, int descId) {
        if (srcId <= 0 || descId <= 0) {
            return new int[0];
        }
        int srcIndex = indexOfId(srcId);
        int descIndex = indexOfId(descId);

        if (srcIndex > descIndex) {
            int tmp = srcIndex;
            srcIndex = descIndex;
            descIndex = tmp;
        }
        int[] ids = new int[descIndex - srcIndex + 1];
        for (int i = srcIndex, j = 0; i <= descIndex; i++, j++) {
            ids[j] = getIdAt(i);
        }
        return ids;
    }

    /**
     Returns the number of sheets of kind 0.
    */
    public int size() {
        return columns != null ? columns.size() : 0;
    }


    /**
      Returns a description of each sheet of kind 0.
    */
    public SheetInfo[] toDescriptors() {
        int size = columns.size();
        SheetInfo[] tips = new SheetInfo[size];
        for (int i = 0; i < size; i++) {
            SheetModel cs = (SheetModel)columns.get(i);
            tips[i] = new SheetInfo(cs.getId(), cs.getName());
            tips[i].setHidden(cs.isHidden());
            tips[i].setState(cs.getState());
            tips[i].setStyle(cs.getStyle());
        }
        return tips;
    }

    /**
     Returns the name of the document.
    */
    public String getSheetName() {
        return document != null ? document.getName() : null;
    }

    public boolean isMarked() {
        return ((FrameContext)document).marked;
    }


    /**
      Sets the row height of the selected sheets.
      @param pv the rows to change
    */
    public Change applyFormat(Vector pv, int wh, boolean fire) {
        int[] ids = toIds(getSelectedCells());
        String s = "";
        s += (char)wh;
        s += (fire ? "1" : "0");
        ShareMessages.notifyChanging(this, String.valueOf('\u0006'), ids, pv, s, null);
        return applyFormatTo(getSelectedCells(), pv, wh, fire, 0x105);
    }

    /**
      Sets the row height of the given sheets; with flag 0x04 the changes are recorded.
    */
    public Change applyFormatTo(SheetModel[] ms, Vector pv, int wh, boolean fire, int flags) {
        if (ms == null) {
            return null;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);

        try {
            Change cc = null;
            ChangeList change = (flags & 0x04) != 0 ? new ChangeList() : null;

            String cellID = "";
            for (int i = 0; i < ms.length; i++) {
                SheetModel p = ms[i];
                ((DocFlags)p.getLayout()).getCache().begin(null);
                cellID += (char)p.getId();
                // the height is scaled by the sheet's scale
                cc = p.setRowHeight(pv, Math.round(wh / (p.getScale() * Math.min(p.getScaleX(), p.getScaleY()))), fire, flags);
                if (change != null) {
                    change.add(cc);
                }
                cc = ((DocFlags)p.getLayout()).getCache().collectFor(pv, true);
                if (change != null) {
                    change.add(cc);
                }
            }
            if (change != null) {
                change.end();
            }
            if ((flags & 0x04) != 0) {
                EmbedSSUtil.addEdit(document.getContext(), change, "设置行高", document.getName(), cellID);
            }
            this.flush();
            RowRefresher.heightChanged(this.getModel().getContext(), pv, wh);
            return change;
        } finally {
            setSuspended(oldSuspended);
        }
    }


    /**
     Sets the row size of the selected sheets.
    */
    public void setRowHeight(int size, int space, boolean refresh) {
        int[] indices = getSelectedIndices();
        setHeightFor(indices, size, space, refresh, 0);
    }

    private Change setHeightFor(int[] indices, int size, int space, boolean refresh, int flags) {
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        try {
            ChangeList area = new ChangeList();
            SheetModel p = null;
            for (int i = 0; i < indices.length; i++) {
                p = getItemAt(indices[i]);
                ((DocFlags)p.getLayout()).getCache().begin(null);
                area.add(p.setRowSize(size, Math.round(space / (p.getScale() * Math.min(p.getScaleX(), p.getScaleY()))), refresh, flags));
                area.add(((DocFlags)p.getLayout()).getCache().collect());
            }
            area.end();
            flush();
            return area;
        } finally {
            setSuspended(oldSuspended);
        }
    }


    /**
     Hides or shows rows of the selected sheets and records the change.
     @param columns the rows; the current sheet's ranges when null
    */
    public void setHidden(Vector columns, boolean value) {
        int[] ids = toIds(getSelectedCells());
        if(columns == null) {
            columns = getCurrentList();
        }
        ShareMessages.notifyChanging(this, String.valueOf('\b'), ids, columns, null, value);
        int flags = 0x4;
        Change cc = applyToItems(getSelectedCells(), columns, value, flags);
        EmbedSSUtil.addTableEdit(cc, this, value ? "设置行隐藏":"取消行隐藏");
        ShareMessages.notifyChanged(this, String.valueOf('\b'), toIds(getSelectedCells()), columns, null, value);
    }

    public Change applyToItem(SheetModel p, Vector cd, boolean recursive) {
        return applyToItems(new SheetModel[] { p }, cd, recursive, 0x104);
    }

    /**
     Hides or shows rows of the given sheets; with flag 0x04 the changes are recorded.
    */
    public Change applyToItems(SheetModel[] ms, Vector cd, boolean recursive, int flags) {
        if ((ms == null) || cd == null) {
            return null;
        }
        if (recursive && !DoorLayoutUtil.canHide(ms, cd, true)) {
            return null;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        Change cc = null;
        try {
            ChangeList change = (flags & 0x04) != 0 ? new ChangeList() : null;
            if (change != null) {
                flags |= 0x100;
            }
            String s = "";
            for (int i = 0; i < ms.length; i++) {
                SheetModel p = ms[i];
                s += (char)p.getId();
                if (!recursive && !AttributeController.canModify(this, p)) {
                    continue;
                }
                ((DocFlags)p.getLayout()).getCache().begin(null);
                cc = p.setRowsHidden(cd, recursive, flags);
                if (change != null) {
                    change.add(cc);
                }
                if (change != null) {
                    change.add(((DocFlags)p.getLayout()).getCache().collect());
                }
            }
            if (change != null) {
                change.end();
            }
            flush();
            RowRefresher.hiddenChanged(document.getContext(), recursive);
            return change;
        } finally {
            setSuspended(oldSuspended);
        }
    }

    public Change applyToVector(Vector vector, boolean recursive) {
        return applyToVectorEx(vector, recursive, false);
    }

    /**
     Hides or shows rows of the selected sheets.
    */
    public Change applyToVectorEx(Vector vector, boolean recursive, boolean test) {
        if (vector == null) {
            return null;
        }
        boolean oldSuspended = isSuspended();
        setSuspended(false);
        try {
            ShareMessages.notifyChanging(this, "\b", getCellIndexArray(), vector, null, recursive);
            ChangeList area = new ChangeList();
            int[] selected = getSelectedIndices();
            for (int i = 0; i < selected.length; i++) {
                SheetModel p = getItemAt(selected[i]);
                if (!recursive && !test && !AttributeController.canModify(this, p)) {
                    continue;
                }
                ((DocFlags)p.getLayout()).getCache().begin(null);
                area.add(p.hideRows(vector, recursive));
                area.add(((DocFlags)p.getLayout()).getCache().collectFor(vector, true));
            }
            area.end();
            flush();
            return area;
        } finally {
            setSuspended(oldSuspended);
        }
    }

}
