package emo.doors;

/**
 * The class type of DataModel.
 */
public class DataModel {
}
