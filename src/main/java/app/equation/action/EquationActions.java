package app.equation.action;

/**
 * Class equation actions used by the sheet program.
 */
public class EquationActions {
}
