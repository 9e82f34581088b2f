package emo.doors;

/**
 * The doc model of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DocModel {
}
