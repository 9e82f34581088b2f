package app.sheet.data.protect;

/**
 * ProtectFlags of the sheet (app.sheet.data.protect).
 */
public class ProtectFlags {
    public static int sharedMask;
    public static int primaryMask;
}
