package emo.doors;

/**
 * The class type of DocModel.
 */
public class DocModel {
}
