package app.autofill;

/**
 * Reverse fill.
 */
public class ReverseFill {


}
