package app.cell.comment;

/**
 * A shape adjustment that can be applied by an amount (for example the corner radius of a
 * rounded rectangle): the amount is set first, then applied.
 */
public interface FillTask {

    void setAmount(float amount);

    void applyAmount(float amount);
}
