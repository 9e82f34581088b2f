package emo.interfaces.ss.ma;

/**
 * The class type of RangeSelector.
 */
public class RangeSelector {
}
