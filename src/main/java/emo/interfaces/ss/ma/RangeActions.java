package emo.interfaces.ss.ma;

/**
 * The interface type of RangeActions.
 */
public interface RangeActions {
}
