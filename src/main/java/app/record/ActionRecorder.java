package app.record;

/**
 * Class action recorder used by the sheet program.
 */
public class ActionRecorder {
}
