package emo.doors;

/**
 * The class type of Formats.
 */
public class Formats {
}
