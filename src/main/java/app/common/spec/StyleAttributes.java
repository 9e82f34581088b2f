package app.common.spec;

/**
 * Style attributes.
 */
public interface StyleAttributes {


}
