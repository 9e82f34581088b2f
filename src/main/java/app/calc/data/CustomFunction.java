package app.calc.data;

/**
 * Custom function.
 */
public class CustomFunction {


}
