package emo.system;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Connects a component to a drag and drop handler: drags start from the component when the
 * handler allows them, and drops on it go to the handler. The static part is the state of the
 * drag under way: its source and target components, the keys held, whether shapes are dragged,
 * and the answers to the handlers' queries.
 */
public class DragDropSupport {

    /** The flavor of the program's own dragged objects, and the flavors it offers. */
    public static final DataFlavor OBJECT_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
            + ";class=java.lang.Object", "Object");
    public static final DataFlavor[] FLAVORS = {OBJECT_FLAVOR, DataFlavor.stringFlavor};

    /** Query ids: the drag source (4), the dragged data (6). */
    public static final int QUERY_SOURCE = 4;
    public static final int QUERY_DATA = 6;

    /** The modifier keys of the drag under way. */
    public static int modifiers;

    private static Object dragSource;
    private static Object dropTarget;
    private static Transferable dragged;
    private static boolean rejected;
    private static boolean shapeSelected;
    private static final Map<Integer, Object> answers = new HashMap<Integer, Object>();

    private final Component component;
    private final DragDropHandler handler;
    private DropTarget target;
    private DragGestureRecognizer recognizer;

    /** Connects a component (other objects are kept but not connected) to a handler. */
    public DragDropSupport(Object owner, DragDropHandler handler) {
        this.component = owner instanceof Component ? (Component) owner : null;
        this.handler = handler;
        if (component == null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        // Ctrl+Shift drags (the program's insert of a copy) come as the link action
        target = new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent e) {
                dropTarget = DragDropSupport.this.component;
                if (dragSource == null) {
                    // a drag from outside the program: Ctrl is read from its action; the program's
                    // own drags keep the keys of their gesture
                    modifiers = e.getDropAction() == DnDConstants.ACTION_COPY ? java.awt.event.InputEvent.CTRL_DOWN_MASK : 0;
                }
                handler.dragEnter(e);
            }

            @Override
            public void dragOver(DropTargetDragEvent e) {
                handler.dragOver(e);
            }

            @Override
            public void dragExit(DropTargetEvent e) {
                handler.dragExit(e);
            }

            public void drop(DropTargetDropEvent e) {
                // Accepted first, so the handler can read the dropped data.
                e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                rejected = true;
                try {
                    rejected = !handler.drop(e);
                } finally {
                    // a drop that fails still ends, so the next drag can start
                    e.dropComplete(!rejected);
                }
            }
        });
        recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(component,
                DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, (DragGestureEvent e) -> {
                    // Event 271 asks the handler whether this gesture starts a drag: non-null declines.
                    if (!handler.allowsDrag() || handler.handleEvent(271, DragDropSupport.this, e) != null) {
                        return;
                    }
                    Transferable t = handler.createTransferable(e);
                    if (t == null) {
                        return;
                    }
                    dragSource = DragDropSupport.this.component;
                    dragged = t;
                    rejected = false;
                    modifiers = e.getTriggerEvent().getModifiersEx();
                    e.startDrag(null, t, new DragSourceAdapter() {
                        @Override
                        public void dragMouseMoved(DragSourceDragEvent d) {
                            modifiers = d.getGestureModifiersEx();
                            handler.dragMouseMoved(d);
                        }

                        @Override
                        public void dragDropEnd(DragSourceDropEvent d) {
                            handler.dragDropEnd(d);
                            dragSource = null;
                            dragged = null;
                        }
                    });
                });
    }

    /** Disconnects the component from drag and drop. */
    public void release() {
        if (target != null) {
            target.setComponent(null);
            target = null;
        }
        if (recognizer != null) {
            recognizer.setComponent(null);
            recognizer = null;
        }
    }

    public Component getComponent() {
        return component;
    }

    // ---------------------------------------------------------------- the drag under way

    public static Object getDragSource() {
        return dragSource;
    }

    public static void setDragSource(Object source) {
        dragSource = source;
        if (source == null) {
            dragged = null;
        }
    }

    public static Object getDropTarget() {
        return dropTarget;
    }

    /** True when the last drop was refused. */
    public static boolean isRejected() {
        return rejected;
    }

    public static void setShapeSelected(boolean b) {
        shapeSelected = b;
    }

    /** True when the drag under way drags shapes. */
    public static boolean isShapeDrag() {
        return shapeSelected && dragSource != null;
    }

    /** Sets the answer of a query id (a part that drags something of its own sets it). */
    public static void answer(int id, Object value) {
        if (value == null) {
            answers.remove(id);
        } else {
            answers.put(id, value);
        }
    }

    /** Answers a query about the drag: 4 its source, 6 its data, others what was set for them. */
    public static Object query(int id, Object a, Object b) {
        switch (id) {
            case QUERY_SOURCE:
                return dragSource;
            case QUERY_DATA:
                return dragged;
            default:
                return answers.get(id);
        }
    }

    /** The transferable of dragged data in the flavors given. */
    public static Transferable createTransferable(Object data, DataFlavor[] flavors, String name) {
        return new BaseTransferable(data, flavors);
    }
}
