package emo.interfaces.ss.ma;

/**
 * The interface type of TextFormat.
 */
public interface TextFormat {
}
