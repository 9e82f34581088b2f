package emo.doors;

/**
 * The region base of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RegionBase {
}
