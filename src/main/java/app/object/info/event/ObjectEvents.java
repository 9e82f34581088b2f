package app.object.info.event;

/**
 * Class object events used by the sheet program.
 */
public class ObjectEvents {
}
