package com.lenovo.lsf.push.stat;

import android.content.Context;

import com.lenovo.lsf.push.util.PushUtil;

public final class NacUtil {

	private NacUtil() {
	}

	/** Whether the network can be reached: a connected network of any type. */
	public static boolean testNac(Context context) {
		// getNetType gives "" only when no network is connected.
		return !"".equals(PushUtil.getNetType(context));
	}
}
