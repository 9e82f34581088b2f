package emo.doors.ab;

/**
 * Part a_2 of emo.doors.ab: it keeps the values it is given.
 */
public class a_2 {
}
