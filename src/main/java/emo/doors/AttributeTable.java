package emo.doors;

/**
 * The class type of AttributeTable.
 */
public class AttributeTable {
}
