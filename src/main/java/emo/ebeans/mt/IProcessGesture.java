package emo.ebeans.mt;

/** A component that takes touch gestures. */
public interface IProcessGesture {

    /** True when the component takes gestures of this kind. */
    boolean canProcessGestureEvent(int gesture);

    void processGestureEvent(GestureEvent event);
}
