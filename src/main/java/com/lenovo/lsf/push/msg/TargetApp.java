package com.lenovo.lsf.push.msg;

/** An app named by a message: the app it is meant for, or the package it needs. */
public final class TargetApp {
	public String packageName;
	/**
	 * 0 when the message leaves it out.
	 */
	public int versionCode;
}
