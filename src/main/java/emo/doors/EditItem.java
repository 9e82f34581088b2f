package emo.doors;

/**
 * The class type of EditItem.
 */
public class EditItem {
}
