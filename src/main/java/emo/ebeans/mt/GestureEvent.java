package emo.ebeans.mt;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * 定义手势事件及相关信息。
 */
public class GestureEvent extends MouseEvent {

    /**
     * 手势开始。
     */
    public static final int GESTURE_BEGIN        = 4096;
    /**
     * 手势结束事件。
     */
    public static final int GESTURE_END          = 4097;
    /**
     * 触摸移动事件。
     */
    public static final int GESTURE_PAN          = 4098;
    /**
     * 触摸点开始滑动事件。
     */
    public static final int GESTURE_PAN_BEGIN    = 4099;
    /**
     * 触摸点停留等待惯性滑动结束事件。
     */
    public static final int GESTURE_PAN_END      = 4100;
    /**
     * 手势智能放大缩小事件。
     */
    public static final int GESTURE_ZOOM         = 4101;
    /**
     * 手势智能放大开始事件。
     */
    public static final int GESTURE_ZOOM_BEGIN   = 4102;
    /**
     * 手势智能放大结束事件。
     */
    public static final int GESTURE_ZOOM_END     = 4103;
    /**
     * 手势智能旋转事件。
     */
    public static final int GESTURE_ROTATE       = 4104;
    /**
     * 手势智能旋转开始事件。
     */
    public static final int GESTURE_ROTATE_BEGIN = 4105;
    /**
     * 手势智能旋转结束事件。
     */
    public static final int GESTURE_ROTATE_END   = 4106;
    /**
     * 有可能开始惯性滑动事件。
     */
    public static final int GESTURE_INERTIA_CHECK = 4107;

    /**
     * 绝对位置的X分量。
     */
    protected int    ax;
    /**
     * 绝对位置的Y分量。
     */
    protected int    ay;
    /**
     * 平移事件的X位移分量。
     */
    protected int    distanceX;
    /**
     * 平移事件的Y位移分量。
     */
    protected int    distanceY;
    /**
     * 智能旋转的角度。
     */
    protected double rotateAngle;
    /**
     * 智能旋转参照物的原始角度。
     */
    protected double originalAngle;

    /**
     * The absolute-position constructor is tried first, and the plain one on any failure. ax and
     * ay are set in both cases, so the screen getters do not depend on which constructor ran.
     */
    protected static GestureEvent create(Component source, int id, int dx, int dy, int ax, int ay) {
        GestureEvent event = null;
        try {
            event = new GestureEvent(source, id, dx, dy, ax, ay);
        } catch (Throwable ex) {
            event = new GestureEvent(source, id, dx, dy);
        }
        event.ax = ax;
        event.ay = ay;
        return event;
    }

    // target - the Component that originated the event
    // x - the horizontal x position of the event relative to the source component
    // y - the vertical y position of the event relative to the source component
    // xAbs - the absolute horizontal x position of the event relative to the source component
    // yAbs - the absolute vertical y position of the event relative to the source component
    private GestureEvent(Component source, int id, int x, int y, int xAbs, int yAbs) {
        //      source   id   when   modifiers   x   y   xAbs   yAbs   clickCount   popupTrigger   button
        super(source, id, 0,     0x10,         x,  y,  xAbs, yAbs,  0,            false,         MouseEvent.BUTTON1);
    }

    /**
     * This public form reports no modifiers and NOBUTTON. The private one reports button 1 held,
     * since 0x10 equals InputEvent.BUTTON1_MASK.
     */
    public GestureEvent(Component source, int id, int x, int y) {
        //      source   id   when   modifiers   x   y   clickCount   popupTrigger   button
        super(source, id, 0,      0,            x,  y,  0,            false,         MouseEvent.NOBUTTON);
    }

    // 获取绝对位置的屏幕X分量。
    @Override
    public int getXOnScreen() {
        // This returns the stored ax instead of the MouseEvent value. For zoom moves, ax holds the
        // previous zoom distance rather than a screen position.
        return ax;
    }

    // 获取绝对位置的屏幕Y分量。
    @Override
    public int getYOnScreen() {
        return ay;
    }

    /**
     * @see #GESTURE_PAN
     */
    public int getPanDistanceX() {
        // This is the change since the previously reported point, in screen pixels, and it is zero
        // on pan begin.
        return distanceX;
    }

    /**
     * @see #GESTURE_PAN
     */
    public int getPanDistanceY() {
        return distanceY;
    }

    /**
     * @see #GESTURE_ZOOM
     */
    public int getZoomDistance() {
        // The zoom distance shares its field with the pan X distance.
        return distanceX;
    }

    /**
     * @see #GESTURE_ZOOM
     */
    public int getLastZoomDistance() {
        // This is meaningful on zoom moves only. On a zoom begin event, ax still holds the screen
        // X.
        return ax;
    }

    /**
     * @see #GESTURE_ZOOM
     */
    public int getOriginalDistance() {
        return distanceY;
    }

    /**
     * @see #GESTURE_ROTATE
     */
    public double getRotateAngle() {
        return rotateAngle;
    }

    /**
     * @see #GESTURE_ROTATE
     */
    public double getOriginalAngle() {
        return originalAngle;
    }

}
