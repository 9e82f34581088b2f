package app.quick.status.calc;

/**
 * Class status calc used by the sheet program.
 */
public class StatusCalc {
    public static void update() {
    }
}
