package emo.sheet;

/**
 * The table aware of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface TableAware {
}
