package app.view;

/**
 * Class view events used by the sheet program.
 */
public class ViewEvents {
}
