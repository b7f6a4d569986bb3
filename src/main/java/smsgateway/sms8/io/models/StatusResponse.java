/*
 * Gson model of a server reply: a success flag and, for a failed call, an error object with a code
 * and a message. The test's refused login sends only a code.
 */
package smsgateway.sms8.io.models;

public class StatusResponse {

    private boolean success;
    private Error error;

    public boolean isSuccess() {
        return success;
    }

    public Error getError() {
        return error;
    }

    public static class Error {

        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

    }

}
