package emo.doors;

/**
 * The data model of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DataModel {
}
