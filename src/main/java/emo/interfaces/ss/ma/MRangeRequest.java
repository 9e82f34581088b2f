package emo.interfaces.ss.ma;

/**
 * The interface type of MRangeRequest.
 */
public interface MRangeRequest {
}
