package emo.sheet;

/**
 * The class type of WorkSheet.
 */
public class WorkSheet {
}
