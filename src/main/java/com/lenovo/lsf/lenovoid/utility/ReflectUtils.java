package com.lenovo.lsf.lenovoid.utility;

/**
 * Calls platform methods that only some devices have. Any failure (no such class or method, or
 * the call throwing) gives null.
 */
public class ReflectUtils {

    public static Object invokeClass(String className, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            // Static methods only: a null target makes an instance method throw, which gives null.
            // A method that returns null cannot be told from a failure.
            return Class.forName(className).getMethod(methodName, paramTypes).invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(Object target, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            // Public methods of the runtime class only. A null target gives null.
            return target.getClass().getMethod(methodName, paramTypes).invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    private ReflectUtils() {
    }
}
