package emo.doors.typeregistry;

/**
 * The class type of g.
 */
public class g {
}
