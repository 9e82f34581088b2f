package emo.doors;

/**
 * The cloneable object of the spreadsheet: it keeps the values it is given and hands them back;
 * its clone() copies it (Object.clone is allowed on it).
 */
public interface CloneableObject extends Cloneable {
}
