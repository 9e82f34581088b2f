package app.editing;

/**
 * Class editors used by the sheet program.
 */
public class Editors {
}
