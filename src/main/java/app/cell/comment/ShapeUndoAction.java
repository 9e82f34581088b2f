/*
 * Undoable edit that records the placement and visibility of every drawing object on a sheet, then
 * swaps that record with the live state on each undo or redo. The constructor fills the snapshot
 * map from the drawing model. restoreSnapshots first snapshots the current state, then writes the
 * stored snapshot back, and then keeps the fresh one. Because of this, undo and redo share one
 * method and alternate between the two states. After the positions are written, updatable shapes
 * are refreshed and an attached sheet fires a change.
 */
package app.cell.comment;

import app.draw.group.GroupShape;
import app.draw.shape.UpdatableShape;
import app.model.sheet.SheetModel;
import app.persist.CellStore;

import emo.doors.CellData;
import emo.doors.edit.BaseEdit;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import java.util.HashMap;

public class ShapeUndoAction extends BaseEdit {

    private SheetModel sheet;

    /**
     * Keyed by the drawing object itself. It stays null when the constructor returns early, and
     * restores then write nothing back, though they still record a new map.
     */
    private HashMap snapshots;

    public ShapeUndoAction(SheetModel sheet) {
        this.sheet = sheet;
      
        if (sheet == null) {
            return;
        }
      
        int n = 1;
        ISolidObject[] objs = (ISolidObject[]) sheet.getDrawingModel().call(n, null);
      
        if (objs == null) {
            return;
        }

        snapshots = new HashMap();
        int len = objs.length;
        for (int i = 0; i < len; i++) {
            snapshots.put(objs[i], new ShapeSnapshot(objs[i]));
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        restoreSnapshots();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        restoreSnapshots();
        return true;
    }

    private void restoreSnapshots() {
      
        if (sheet == null || sheet.getDrawingModel() == null)
            return;
      
        int n = 1;
        ISolidObject[] objs = (ISolidObject[]) sheet.getDrawingModel().call(n, null);
      
        if (objs == null) {
            return;
        }

        HashMap objSs = new HashMap();
        ISolidObject o = null;
        ShapeSnapshot ss = null;
        int len = objs.length;
      
        CellStore store = this.sheet.getBook().getCellStore();
        CellData data = this.sheet.getCellData();

        for (int i = 0; i < len; i++) {
            o = objs[i];

            // The state before the restore is recorded for every object, including objects with no
            // entry in the old map, so that the next undo or redo can return to it.
            objSs.put(o, new ShapeSnapshot(o));
            ss = snapshots == null ? null : (ShapeSnapshot) snapshots.get(o);

            if (ss != null) {
                ShapeHelper.restoreFrom(o, ss, store, data); 
                o.setHide(ss.hide);
                  
                // A group's hide value is pushed to all of its members so that they follow the
                // group.
                if (o.isGroup()) {
                    ShapeHelper.setHideAll(((GroupShape) o).getObjects(), ss.hide);
                }
                  
                o.setSSRC(false);
                o.getShapeByPointer().setChanged(true);
                o.setSSRC(true);
            }
        }
      
        // This pass runs only after every object has been repositioned. Group members are visited
        // from last to first.
        for (int i = 0; i < objs.length; i++) {
            IBaseShape ibs = objs[i].getShapeByPointer();
            if (ibs instanceof UpdatableShape) {
                ShapeHelper.updateShape(ibs);
            }
            else if (objs[i].isGroup()) {
                ISolidObject[] os = ((GroupShape) objs[i]).getObjects();
                IBaseShape bs = null;
                for (int j = os.length - 1; j >= 0; j--) {
                    bs = os[j].getShapeByPointer();
                    if (bs instanceof UpdatableShape) {
                        ShapeHelper.updateShape(bs);
                    }
                }

            }

        }
      
        // Replacing the map here is what lets the following undo or redo swap back.
        snapshots = objSs;
      
        if (sheet.isAttached()) {
            sheet.fireChange(536870912L);
        }

    }
}
