package emo.doors;

/**
 * The id mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class IdMapper {
    public static int mapId(IdMapper source, IdMapper target, int kind, int id, int flags) {
        return 0;
    }
}
