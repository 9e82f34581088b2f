package emo.doors;

/**
 * The door index mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DoorIndexMapper {
}
