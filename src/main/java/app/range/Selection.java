package app.range;

/**
 * Class selection used by the sheet program.
 */
public class Selection {
}
