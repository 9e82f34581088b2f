package emo.interfaces.ss.ma;

/**
 * The interface type of CellEntryInfo.
 */
public interface CellEntryInfo {
}
