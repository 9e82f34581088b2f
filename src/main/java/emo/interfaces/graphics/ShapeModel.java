package emo.interfaces.graphics;

import app.cell.comment.CellEditView;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import java.util.ArrayList;
import java.util.List;

/**
 * The model of the drawing objects of a sheet: the objects, in layer order, the views that
 * listen to its state, the last state event sent and the undoable edits it reported.
 */
public class ShapeModel {
    private final List<ISolidObject> objects = new ArrayList<>();
    private final List<CellEditView> listeners = new ArrayList<>();
    private final List<Object> edits = new ArrayList<>();
    private Object lastEvent;
    private int lastCommand = -1;
    private int[] lastArguments;

    /** Adds the object on top; returns the change that takes it out again. */
    public Change addObject(final ISolidObject object) {
        if (object != null && !objects.contains(object)) {
            objects.add(object);
        }
        return new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                objects.remove(object);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                if (object != null && !objects.contains(object)) {
                    objects.add(object);
                }
                return true;
            }
        };
    }

    public void removeObject(ISolidObject object) {
        objects.remove(object);
    }

    /** Takes the object out (flags are the caller's options); returns the change that puts it back. */
    public Change removeObject(final ISolidObject object, int flags) {
        final int at = objects.indexOf(object);
        objects.remove(object);
        return new Change() {
            @Override
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                if (at >= 0 && !objects.contains(object)) {
                    objects.add(Math.min(at, objects.size()), object);
                }
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                objects.remove(object);
                return true;
            }
        };
    }

    /** The objects of the model, back to front. */
    public ISolidObject[] getCurrentObjects() {
        return objects.toArray(new ISolidObject[0]);
    }

    public void addStateChangeListener(CellEditView view) {
        if (view != null && !listeners.contains(view)) {
            listeners.add(view);
        }
    }

    public void removeStateChangeListener(CellEditView view) {
        listeners.remove(view);
    }

    public List<CellEditView> getStateChangeListeners() {
        return listeners;
    }

    /** Sends a state event (a selection or change of objects); the last one is kept. */
    public void fireStateChangeEvent(Object event) {
        this.lastEvent = event;
    }

    public Object getLastEvent() {
        return lastEvent;
    }

    /** Reports an undoable edit under a name; the edits are kept in order. */
    public void fireUndoableEditUpdate(Object edit, String name) {
        if (edit != null) {
            edits.add(edit);
        }
    }

    public List<Object> getEdits() {
        return edits;
    }

    /**
     * Runs a model command with its arguments and returns its undo record. The base model keeps
     * the last command asked for and changes nothing, so its record is empty.
     */
    public Change call(int command, int[] arguments) {
        this.lastCommand = command;
        this.lastArguments = arguments;
        ChangeList record = new ChangeList();
        record.end();
        return record;
    }

    public int getLastCommand() {
        return lastCommand;
    }

    public int[] getLastArguments() {
        return lastArguments;
    }
}
