/*
 * Stand-in for the Branch SDK's error type (callers name it io.branch.referral.g).
 */
package io.branch.referral;

public class g {
    private final String message;

    public g(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
