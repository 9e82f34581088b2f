package app.graphics.shape;

/**
 * Class char span used by the sheet program.
 */
public class CharSpan {
}
