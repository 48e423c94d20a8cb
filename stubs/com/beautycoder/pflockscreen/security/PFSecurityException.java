// Stand-in for the PIN lock-screen library's security exception.
package com.beautycoder.pflockscreen.security;

public class PFSecurityException extends Exception {
    public PFSecurityException(String message) {
        super(message);
    }
}
