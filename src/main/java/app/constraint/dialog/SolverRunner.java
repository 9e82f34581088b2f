package app.constraint.dialog;

/**
 * Runs the Solver for a model and keeps the state of the solver: whether it is ready to run and
 * the slack of each constraint after a run.
 */
public class SolverRunner {

    /** The state of the solver. */
    public static final class Solver {
        private boolean ready = true;
        private double[] slackValues = new double[0];

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public double[] getSlackValues() {
            return slackValues.clone();
        }

        public void setSlackValues(double[] slack) {
            this.slackValues = slack == null ? new double[0] : slack.clone();
        }
    }

    public final Solver solver = new Solver();
    private final SolverModel model;
    private final ValidationPopup popup;

    public SolverRunner(SolverModel model, ValidationPopup popup) {
        this.model = model;
        this.popup = popup;
    }

    public SolverModel getModel() {
        return model;
    }

    public ValidationPopup getPopup() {
        return popup;
    }
}
