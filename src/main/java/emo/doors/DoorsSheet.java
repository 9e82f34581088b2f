package emo.doors;

/**
 * The class type of DoorsSheet.
 */
public class DoorsSheet {
}
