package emo.sheet;

/**
 * The style index of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleIndex {
}
