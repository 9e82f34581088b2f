package app.objects.drawing;

/**
 * Class selection target used by the sheet program.
 */
public class SelectionTarget {
}
