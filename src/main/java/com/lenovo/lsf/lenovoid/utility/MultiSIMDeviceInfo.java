/*
 * Reads per-SIM subscriber id, device id and SIM state by calling, through reflection, a platform
 * helper obtained from a static getDefault(Context) factory. The private constructor creates the
 * helper once, and the singleton reuses it. When the helper is missing or a call throws, the
 * queries return null or SIM_STATE_ABSENT instead of failing.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MultiSIMDeviceInfo {

    private static final String KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils";
    private static final String KEY_INVOCK_INIT_METHOD = "getDefault";
    private static MultiSIMDeviceInfo instance = null;

    private Object multiSIMUtils;

    private MultiSIMDeviceInfo(Context context) {
        multiSIMUtils = ReflectUtils.invokeClass(KEY_INVOCK_CLASS,
                KEY_INVOCK_INIT_METHOD, new Class[]{Context.class}, context);
    }

    /**
     * The first Context passed is the one used to build the helper; later calls return the same
     * instance whatever context they pass.
     */
    public synchronized static MultiSIMDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSIMDeviceInfo(context);
        }
        return instance;
    }

    public String getSubscriberId(int simId) {
        Object ret = invokeMethod("getSubscriberId", simId);
        return ret != null ? (String) ret : null;
    }

    public String getDeviceId(int simId) {
        Object ret = invokeMethod("getDeviceId", simId);
        return ret != null ? (String) ret : null;
    }

    public int getSimState(int simId) {
        Object ret = invokeMethod("getSimState", simId);
        return ret != null ? (Integer) ret : TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Any exception from the reflective call is swallowed and null comes back, which the public
     * getters turn into their fallback value.
     */
    private Object invokeMethod(String methodName, int simId) {
        Object ret = null;
        if (multiSIMUtils != null) {
            try {
                ret = ReflectUtils.invoke(multiSIMUtils, methodName,
                        new Class[]{int.class}, simId);
            } catch (Exception e) {
                //ignore reflect error
            }
        }
        return ret;
    }
}
