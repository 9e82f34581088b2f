package app.sheet.clip;

/**
 * 定制异常类
 */
class ClipAbortException extends RuntimeException {
}
