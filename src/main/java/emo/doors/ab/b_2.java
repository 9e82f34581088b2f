package emo.doors.ab;

/**
 * Part b_2 of emo.doors.ab: it keeps the values it is given.
 */
public class b_2 {
}
