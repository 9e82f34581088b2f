package app.calc;

/**
 * Recalculator.
 */
public class Recalculator {


}
