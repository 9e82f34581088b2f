package app.common.link;

/**
 * Linked value.
 */
public class LinkedValue {


}
