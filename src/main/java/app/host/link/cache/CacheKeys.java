package app.host.link.cache;

import emo.doors.CellData;

/**
 * Class cache keys used by the sheet program.
 */
public class CacheKeys {
    public static CellData LINK_CACHE;

}
