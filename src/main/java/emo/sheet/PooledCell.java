package emo.sheet;

/**
 * The class type of PooledCell.
 */
public class PooledCell {
}
