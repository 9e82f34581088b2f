package app.util.base;

/**
 * Class evaluation exception used by the sheet program.
 */
public class EvaluationException extends RuntimeException {
}
