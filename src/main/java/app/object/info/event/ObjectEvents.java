package app.object.info.event;

/**
 * Class object events used by the sheet program.
 */
public class ObjectEvents {
    public static void chartFloated(Object mainControl) {
    }

    public static void holderFloated(Object mainControl) {
    }
}
