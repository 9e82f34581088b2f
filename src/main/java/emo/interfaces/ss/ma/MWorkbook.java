package emo.interfaces.ss.ma;

/**
 * The m workbook interface as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public interface MWorkbook {
}
