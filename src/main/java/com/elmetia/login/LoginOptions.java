package com.elmetia.login;

/**
 * Options of a login page.
 */
public class LoginOptions {
    /** The login page's mode; 0 is the plain login. */
    public int mode;
}
