package emo.sheet;

/**
 * The named range provider of the spreadsheet: it keeps the values it is given and hands them
 * back.
 */
public interface NamedRangeProvider {
}
