package emo.doors.typeregistry;

/**
 * The class type of i.
 */
public class i {
}
