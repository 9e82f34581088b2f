package emo.sheet;

/**
 * The interface type of NamedRangeProvider.
 */
public interface NamedRangeProvider {
}
