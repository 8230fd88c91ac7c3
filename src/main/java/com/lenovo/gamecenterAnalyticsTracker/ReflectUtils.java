package com.lenovo.gamecenterAnalyticsTracker;

/** Calls methods that only some devices' classes have, by name. */
public final class ReflectUtils {
	/**
	 * getMethod finds public methods only, inherited ones included; a missing one throws
	 * NoSuchMethodException, and an exception thrown inside comes wrapped in
	 * InvocationTargetException.
	 */
	public static Object invoke(Object target, String methodName, Class<?>[] paramTypes, Object[] args)
			throws Exception {
		return target.getClass().getMethod(methodName, paramTypes).invoke(target, args);
	}

	/** Calls a static method of the class named className. */
	public static Object invoke(String className, String methodName, Class<?>[] paramTypes, Object[] args)
			throws Exception {
		return Class.forName(className).getMethod(methodName, paramTypes).invoke(null, args);
	}
}
