package emo.doors.typeregistry;

/**
 * Part i of emo.doors.typeregistry: it keeps the values it is given.
 */
public class i {
}
