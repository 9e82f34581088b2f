package emo.ss1.cell;

/**
 * The class type of CloneableFormat.
 */
public class CloneableFormat {
}
