package app.draw.group;

/**
 * Group object.
 */
public class GroupObject {


}
