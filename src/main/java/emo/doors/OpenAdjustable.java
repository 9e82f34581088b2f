package emo.doors;

/**
 * The open adjustable of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface OpenAdjustable {
}
