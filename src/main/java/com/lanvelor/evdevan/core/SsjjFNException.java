package com.lanvelor.evdevan.core;

/**
 * SDK 抛出的异常
 */
public class SsjjFNException extends Exception {

    private static final long serialVersionUID = 475022994858770424L;

    /**
     * -1 means no status code was given.
     */
    private int statusCode = -1;

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public SsjjFNException() {
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public SsjjFNException(String detailMessage) {
        // Constructors without a statusCode argument leave it at -1.
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param exception     the cause of this exception.
     */
    public SsjjFNException(String detailMessage, Exception exception) {
        super(detailMessage, exception);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param exception the cause of this exception.
     */
    public SsjjFNException(Exception exception) {
        super(exception);
    }

    /**
     * Sets the status code for this exception.
     *
     * @param statusCode status code
     */
    public SsjjFNException(int statusCode) {
        // Sets only the status code; the message and cause stay null.
        this.statusCode = statusCode;
    }

    /**
     * Sets the status code for this exception.
     *
     * @param detailMessage the detail message for this exception.
     * @param statusCode    status code
     */
    public SsjjFNException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    /**
     * Sets the status code for this exception.
     *
     * @param detailMessage the detail message for this exception.
     * @param exception     the cause of this exception.
     * @param statusCode    status code
     */
    public SsjjFNException(String detailMessage, Exception exception, int statusCode) {
        super(detailMessage, exception);
        this.statusCode = statusCode;
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param cause         the cause of this exception.
     */
	public SsjjFNException(String detailMessage, Throwable cause) {
		// The Throwable overloads accept any cause type; a plain Exception argument still picks
		// the more specific Exception overload.
		super(detailMessage,cause);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified cause.
	 *
	 * @param cause the cause of this exception.
	 */
	public SsjjFNException(Throwable cause) {
		super(cause);
	}

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The status code can be changed after construction, for example before the exception is
     * rethrown.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
