package emo.interfaces.ss.ma;

/**
 * The interface type of CellSet.
 */
public interface CellSet {
}
