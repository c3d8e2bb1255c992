// Stands in for the host: an error with its code, description and details.
package org.fenlario.header.errorcode;

import java.io.Serializable;

public class ErrorCode implements Serializable {
    private String code;
    private String description;
    private String details;
    private ErrorCode cause;

    public ErrorCode() {
    }

    public ErrorCode(String code, String description, String details) {
        this.code = code;
        this.description = description;
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public String getReadableDetails() {
        String own = details == null ? description : details;
        return cause == null ? own : String.format("%s, because %s", own, cause.getReadableDetails());
    }

    public ErrorCode withCause(ErrorCode cause) {
        this.cause = cause;
        return this;
    }

    public OperationFailureException toException() {
        return new OperationFailureException(this);
    }

    @Override
    public String toString() {
        return String.format("ErrorCode [code = %s, description = %s, details = %s]", code, description, details);
    }
}
