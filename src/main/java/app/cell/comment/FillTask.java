package app.cell.comment;

/**
 * Fill task.
 */
public interface FillTask {

    void setAmount(float f);

    void applyAmount(float f);
}
