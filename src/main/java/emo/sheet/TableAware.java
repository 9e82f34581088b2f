package emo.sheet;

/**
 * The interface type of TableAware.
 */
public interface TableAware {
}
