package com.lenovo.lsf.lenovoid.userauth;

/**
 * Base of the ways a user signs in (single user, multi-user SSO).
 */
public class UserAuth {
}
