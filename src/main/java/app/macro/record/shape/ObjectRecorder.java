package app.macro.record.shape;

/**
 * Class object recorder used by the sheet program.
 */
public class ObjectRecorder {
}
