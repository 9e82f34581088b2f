package emo.sheet;

/**
 * The name provider of the spreadsheet: it keeps the values it is given and hands them back.
 */
public interface NameProvider {
}
