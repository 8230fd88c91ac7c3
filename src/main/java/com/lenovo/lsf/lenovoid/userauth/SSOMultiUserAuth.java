/*
 * Subclass of UserAuth that adds no members, so it behaves exactly like UserAuth.
 */
package com.lenovo.lsf.lenovoid.userauth;

public class SSOMultiUserAuth extends UserAuth {
}
