package app.calc.data.tools;

/**
 * Consolidate support.
 */
public class ConsolidateSupport {


}
