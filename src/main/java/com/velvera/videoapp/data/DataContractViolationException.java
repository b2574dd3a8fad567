/*
 * Unchecked exception with no state of its own; its four constructors pass the message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.velvera.videoapp.data;

public class DataContractViolationException extends RuntimeException
{
    public DataContractViolationException()
    {
    }

    public DataContractViolationException(String detailMessage)
    {
        super(detailMessage);
    }

    public DataContractViolationException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public DataContractViolationException(Throwable throwable)
    {
        super(throwable);
    }
}
