package app.constraint.dialog;

/**
 * Solver runner.
 */
public class SolverRunner {

    public Object solver;
    private SolverModel solverModel;
    private ValidationPopup validationPopup;

    public SolverRunner(SolverModel solverModel, ValidationPopup validationPopup) {
        this.solverModel = solverModel;
        this.validationPopup = validationPopup;
    }
}
