/*
 * Plain holder filled by AsyncResultHandler. Nothing is validated, and all fields start null.
 */
package com.bratador.analysis;

/**
 * What an AsyncResultHandler hands to onSuccess/onFailure. sendSuccess fills flag (the server's
 * message) and responseString (its data); sendFailure fills failMsg.
 */
class RequestResult {

    private String flag;

    private String responseString;

    private String failMsg;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    /**
     * The data of a successful reply.
     */
    public String getData() {
        return responseString;
    }

    /**
     * The failure message after sendFailure, else the server's message of a successful reply.
     */
    public String getMessage() {
        // A failure message wins whenever it is set, even if flag was also set. For example,
        // failMsg "timeout" with flag "ok" gives "timeout". If both are null, the result is null.
        return failMsg != null ? failMsg : flag;
    }
}
