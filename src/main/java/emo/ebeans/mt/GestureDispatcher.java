/*
 * Routes touch and multi-touch gesture callbacks (pan, zoom, rotate) to Swing components. The
 * lookup finds the deepest visible component under a screen point, searching the windows owned by
 * the active window and then that window. From there it walks up the parents to the first
 * component that accepts the gesture or is a JScrollPane, and builds a GestureEvent for it. A
 * begin call stores its dispatcher in a static field, and each later update or end call builds a
 * new dispatcher from it, so the calls must arrive as begin, updates, then end. Each dispatcher is
 * a Runnable queued on the Swing event thread.
 */
package emo.ebeans.mt;

import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * 手势事件处理任务。
 */
public class GestureDispatcher implements Runnable {

    /**
     * Dispatcher of the gesture in progress: set by a successful begin (gid 0), replaced by each
     * update, and cleared by an end (gid 2) or a failed begin. It is read and written by the
     * static callbacks without synchronization.
     */
    private static GestureDispatcher lastDispatcher;
    /**
     * Cached reflective handle to Container's private child list; it is reset to null when
     * reflective access throws.
     */
    private static Field field;

    private Component source;
    private GestureEvent event;
    /**
     * Point relative to source; translateComp adds the offsets of skipped ancestors so it stays
     * relative to the chosen target.
     */
    private int           dx;
    private int           dy;

    private GestureDispatcher(Component source, int dx, int dy) {
        this.source = source;
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * 响应触摸事件。
     */
    public static boolean touchNotify(int x, int y) {
        // Unlike the gid callbacks, this runs the handler at once on the calling thread instead of
        // queuing it. It returns true only when a target was found and its event was left
        // unconsumed.
        GestureDispatcher last = getGestureDispatcher(x, y);
        if (last != null && last.translateComp(GestureEvent.GESTURE_PAN, x, y, GestureEvent.GESTURE_INERTIA_CHECK)) {
            GestureEvent gestureEvent = last.event;
            Component component = last.source;
            try {
                // A JScrollPane target gets no call, so its event stays unconsumed and the method
                // returns true; any Throwable from the handler yields false.
                if (component instanceof IProcessGesture)
                    ((IProcessGesture) component).processGestureEvent(gestureEvent);
                return !gestureEvent.isConsumed();
            } catch (Throwable e) { }
        }
        return false;
    }

    /**
     * 响应手势开始事件。
     */
    public static boolean gidBegin() {
        return true;
    }

    /**
     * 响应手势结束事件。
     */
    public static boolean gidEnd() {
        return true;
    }

    /**
     * 响应手势平移事件。
     */
    public static boolean gidPan(int gid, int x, int y) {
        GestureDispatcher previous = lastDispatcher;
        GestureDispatcher task = null;
        // gid 2 ends the gesture, gid 0 begins it, and any other value is an update; an end or
        // update with no stored dispatcher does nothing.
        if (gid == 2) {
            if (previous != null) {
                lastDispatcher = null;
                task = new GestureDispatcher(previous.source, 0, 0);
                GestureEvent last = previous.event;
                // The end event repeats the last update's relative point and screen point.
                task.event = GestureEvent.create(previous.source, GestureEvent.GESTURE_PAN_END, previous.dx, previous.dy, last.ax, last.ay);
            }
        } else if (gid == 0) {
            GestureDispatcher candidate = getGestureDispatcher(x, y);
            if (candidate != null && candidate.translateComp(GestureEvent.GESTURE_PAN, x, y, GestureEvent.GESTURE_PAN_BEGIN)) {
                task = candidate;
                lastDispatcher = candidate;
            } else {
                task = lastDispatcher = null;
            }
        } else if (previous != null) {
            GestureEvent last = previous.event;
            // Each update replaces the stored dispatcher, so the next update measures from this
            // one.
            task = lastDispatcher = new GestureDispatcher(previous.source, 0, 0);
            task.translateLocation(x, y);
            GestureEvent current = task.event = GestureEvent.create(previous.source, GestureEvent.GESTURE_PAN, task.dx, task.dy, x, y);
            // Distance is from the previous callback's screen point, not from the begin point: a
            // previous point of (100,200) and a current point of (110,195) give 10 and -5.
            current.distanceX = x - last.ax;
            current.distanceY = y - last.ay;
        }
        if (task != null)
            SwingUtilities.invokeLater(task);
        return true;
    }

    /**
     * 响应手势智能放大事件。
     */
    public static boolean gidZoom(int gid, int x, int y, int zoom) {
        GestureDispatcher previous = lastDispatcher;
        GestureDispatcher task = null;
        if (gid == 2) {
            if (previous != null) {
                lastDispatcher = null;
                task = new GestureDispatcher(previous.source, 0, 0);
                // The zoom end event carries no point or distances, only zeros.
                task.createEvent(GestureEvent.GESTURE_ZOOM_END);
            }
        } else if (gid == 0) {
            GestureDispatcher candidate = getGestureDispatcher(x, y);
            if (candidate != null && candidate.translateComp(GestureEvent.GESTURE_ZOOM, x, y, GestureEvent.GESTURE_ZOOM_BEGIN)) {
                task = candidate;
                lastDispatcher = candidate;
                // The begin zoom value fills both fields; distanceY then keeps it as the original
                // distance for every update.
                task.event.distanceX = task.event.distanceY = zoom;
            } else {
                task = lastDispatcher = null;
            }
        } else if (previous != null) {
            task = lastDispatcher = new GestureDispatcher(previous.source, 0, 0);
            // The previous zoom value goes into ax, which getLastZoomDistance reads. Begin at 100
            // and update to 120 gives ax 100, distanceX 120, distanceY 100; a next update to 130
            // gives ax 120.
            GestureEvent last = task.event = GestureEvent.create(task.source, GestureEvent.GESTURE_ZOOM, 0, 0, previous.event.distanceX, 0);
            last.distanceX = zoom;
            last.distanceY = previous.event.distanceY;
        }
        if (task != null)
            SwingUtilities.invokeLater(task);
        return true;
    }

    /**
     * 响应手势旋转事件。
     */
    public static boolean gidRotate(int gid, int x, int y, double angle) {
        GestureDispatcher previous = lastDispatcher;
        GestureDispatcher task = null;
        if (gid == 2) {
            if (previous != null) {
                lastDispatcher = null;
                task = new GestureDispatcher(previous.source, 0, 0);
                // As with zoom, the rotate end event carries no angles.
                task.createEvent(GestureEvent.GESTURE_ROTATE_END);
            }
        } else if (gid == 0) {
            GestureDispatcher candidate = getGestureDispatcher(x, y);
            if (candidate != null && candidate.translateComp(GestureEvent.GESTURE_ROTATE, x, y, GestureEvent.GESTURE_ROTATE_BEGIN)) {
                task = candidate;
                lastDispatcher = candidate;
                // The begin angle is copied forward into originalAngle at every update, while
                // rotateAngle holds the latest angle.
                task.event.originalAngle = angle;
            } else {
                task = lastDispatcher = null;
            }
        } else if (previous != null) {
            task = lastDispatcher = new GestureDispatcher(previous.source, 0, 0);
            GestureEvent last = task.createEvent(GestureEvent.GESTURE_ROTATE);
            task.event.rotateAngle = angle;
            last.originalAngle = previous.event.originalAngle;
        }
        if (task != null)
            SwingUtilities.invokeLater(task);
        return true;
    }

    /**
     * Owned windows are tried from the last index to the first, before their owner, and the first
     * hit wins; a null active window means no target.
     */
    private static GestureDispatcher getGestureDispatcher(int x, int y) {
        Window owner = EShortcut.activeWindow;
        if (owner != null) {
            Window[] children = owner.getOwnedWindows();
            for (int i = children.length; i-- > 0;) {
                Window window = children[i];
                if (window != null && window.isShowing()) {
                    GestureDispatcher candidate = getGestureDispatcher(window, x, y);
                    if (candidate != null)
                        return candidate;
                }
            }
            GestureDispatcher candidate = getGestureDispatcher(owner, x, y);
            if (candidate != null)
                return candidate;
        }
        return null;
    }

    // 查找包含该坐标的最深层组件。
    private static GestureDispatcher getGestureDispatcher(Container c, int x, int y) {
        // Any Throwable during the lookup makes this level return null, so its parent moves on to
        // later siblings.
        try {
            if (c instanceof Window) {
                // Windows receive screen coordinates, converted here by the window's screen origin.
                // Nested containers receive coordinates already relative to themselves.
                Point p = c.getLocationOnScreen();
                x -= p.x;
                y -= p.y;
                // Points outside the window's size give no target.
                if (x < 0 || y < 0 || x >= c.getWidth() || y >= c.getHeight())
                    return null;
            } else if (!c.contains(x, y)) {
                return null;
            }
            Object test;
            try {
            if (field == null) {
                field = Container.class.getDeclaredField("component");
                field.setAccessible(true);
            }
            test = field.get(c);
            } catch (RuntimeException closed) {
                // java.awt is closed to reflection (Java 9 modules): the public list, same order
                field = null;
                test = c.getComponents();
            }
            // The child list may be an ArrayList or an array; any other type leaves size at 0, so
            // the container itself becomes the target.
            ArrayList<Component> list = null;
            Component[] array = null;
            int size = 0;
            if (test instanceof ArrayList) {
                list = (ArrayList) test;
                size = list.size();
            } else if (test instanceof Component[]) {
                array = (Component[]) test;
                size = array.length;
            }
            // Children are scanned in index order, and the first visible child that yields a
            // target wins.
            for (int i = 0; i < size; i++) {
                Component p = list != null ? list.get(i) : array[i];
                if (p != null && p.isVisible()) {
                    // Converts the point into the child's own coordinates before descending.
                    int dx = x - p.getX();
                    int dy = y - p.getY();
                    if (p instanceof Container) {
                        GestureDispatcher candidate = getGestureDispatcher((Container) p, dx, dy);
                        if (candidate != null)
                            return candidate;
                    } else if (p.contains(dx, dy)) {
                        return new GestureDispatcher(p, dx, dy);
                    }
                }
            }
        } catch (Throwable ex) { return null; }
        // No child took the point, so the container that contains it is the target.
        return new GestureDispatcher(c, x, y);
    }

    public void run() {
        Component c = source;
        // The component may have been hidden between queuing and running, so the event is dropped.
        if (!c.isShowing())
            return;
        EMenuSelectionManager.clearPath(c, 0);
        if (c instanceof IProcessGesture) {
            ((IProcessGesture) c).processGestureEvent(event);
        } else if (event.getID() == GestureEvent.GESTURE_PAN) {
            // A source that reaches here came from translateComp or was copied from one, so it is
            // a JScrollPane; non-pan events on it are ignored.
            JScrollPane sp = (JScrollPane) c;
            JViewport vp = sp.getViewport();
            Rectangle rc = vp.getViewRect();
            rc.x = -event.distanceX;
            rc.y = -event.distanceY;
            vp.scrollRectToVisible(rc);
        }
    }

    // 向父容器转换坐标，直到找到能处理该手势的IProcessGesture接口或JScrollPane。
    private boolean translateComp(int gesutre, int x, int y, int id) {
        // Ancestors that are neither handlers nor scroll panes add their position, so a point
        // (3,4) in a child at (5,7) becomes (8,11) in its parent.
        for (Component c = source; c != null; c = c.getParent()) {
            if (c instanceof IProcessGesture) {
                if (((IProcessGesture) c).canProcessGestureEvent(gesutre)) {
                    source = c;
                    // The event takes the id passed in (a begin or inertia check) and the raw
                    // screen point as its absolute position.
                    event = GestureEvent.create(c, id, dx, dy, x, y);
                    return true;
                }
            } else if (c instanceof JScrollPane) {
                source = c;
                event = GestureEvent.create(c, id, dx, dy, x, y);
                return true;
            } else {
                dx += c.getX();
                dy += c.getY();
            }
        }
        // No handler or scroll pane up to the root, so the caller drops the gesture.
        return false;
    }

    // 将屏幕坐标转换为组件内坐标。
    private void translateLocation(int x, int y) {
        // This subtracts each ancestor's offset up to the window, then the window's screen origin.
        // If that fails, the window origin stays in.
        for (Component c = source; c != null; c = c.getParent()) {
            if (c instanceof Window) {
                try {
                    Point p = c.getLocationOnScreen();
                    x -= p.x;
                    y -= p.y;
                } catch (Throwable e) {
                }
                break;
            } else {
                x -= c.getX();
                y -= c.getY();
            }
        }
        // A screen point (500,300), a window at (100,50) and a source at (20,30) within it give
        // (380,220).
        dx = x;
        dy = y;
    }

    /**
     * Replaces this dispatcher's event with one whose point and screen point are zero.
     */
    private GestureEvent createEvent(int id) {
        return event = GestureEvent.create(source, id, 0, 0, 0, 0);
    }

}
