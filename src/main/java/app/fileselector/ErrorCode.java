/*
 * Error codes for file selector failures, with one constant, ILLEGAL_ARGUMENT_EXCEPTION.
 */
package app.fileselector;

public enum ErrorCode {
    ILLEGAL_ARGUMENT_EXCEPTION
}
