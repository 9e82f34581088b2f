package app.event;

/**
 * Class state events used by the sheet program.
 */
public class StateEvents {
}
