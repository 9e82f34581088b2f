package emo.doors.typeregistry;

/**
 * Part g of emo.doors.typeregistry: it keeps the values it is given.
 */
public class g {
}
