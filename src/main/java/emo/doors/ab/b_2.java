package emo.doors.ab;

/**
 * The class type of b_2.
 */
public class b_2 {
}
