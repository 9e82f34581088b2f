package emo.interfaces.ss.ma;

/**
 * The m range request interface as the scripting and drawing layers see it; it keeps the values it
 * is given.
 */
public interface MRangeRequest {
}
