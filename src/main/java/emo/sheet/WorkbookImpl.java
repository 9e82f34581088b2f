package emo.sheet;

/**
 * The class type of WorkbookImpl.
 */
public class WorkbookImpl {
}
