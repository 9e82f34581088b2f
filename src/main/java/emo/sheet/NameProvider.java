package emo.sheet;

/**
 * The interface type of NameProvider.
 */
public interface NameProvider {
}
