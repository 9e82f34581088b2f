package app.formula.fill;

/**
 * Class validation worker used by the sheet program.
 */
public class ValidationWorker {
}
