package emo.interfaces.ss.ma;

/**
 * The class type of MWorksheet.
 */
public class MWorksheet {
}
