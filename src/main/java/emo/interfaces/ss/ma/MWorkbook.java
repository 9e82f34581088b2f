package emo.interfaces.ss.ma;

/**
 * The interface type of MWorkbook.
 */
public interface MWorkbook {
}
