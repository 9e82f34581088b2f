package app.common;

/**
 * Object filter.
 */
public class ObjectFilter {


}
