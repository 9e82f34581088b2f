package app.base;

/**
 * Array formula.
 */
public class ArrayFormula {


}
