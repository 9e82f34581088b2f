package emo.doors.ab;

/**
 * The class type of a_2.
 */
public class a_2 {
}
