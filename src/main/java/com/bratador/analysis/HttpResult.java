/*
 * Carries the outcome of an HTTP post: a success flag and the response body text that callers
 * parse.
 */
package com.bratador.analysis;

class HttpResult {

    private boolean success;

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
