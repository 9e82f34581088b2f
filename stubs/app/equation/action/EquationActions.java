package app.equation.action;

/**
 * Stand-in for the equation editor, which this project does not hold: EquationActions keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class EquationActions {
    public static void selectAll(Object mainControl) {
    }
}
