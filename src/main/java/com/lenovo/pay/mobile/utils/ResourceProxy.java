/*
 * Looks up resource ids by name at run time in the calling context's own package, so code can
 * reach layouts, strings and other resources without compile-time constants. Each public getter
 * fixes the resource type and passes the name to getResource, and the private constructor keeps
 * the class from being instantiated.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;

public class ResourceProxy {

    /**
     * Resolves the name in the context's own package through getIdentifier, which gives 0 when no
     * such resource exists. -1 is kept for a null context or type, so callers can tell bad input
     * from a missing resource.
     */
    private static int getResource(Context context, String defType, String name) {
        if (context == null || defType == null) {
            return -1;
        }
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        // Each getter checks for a null context or name itself and returns -1 before any lookup
        // happens.
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "id", name));
    }
    
    public static int getString(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "string", name));
    }
    
    public static int getLayout(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "layout", name));
    }
    
    public static int getDrawable(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "drawable", name));
    }
    
    public static int getStyle(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "style", name));
    }
    
    public static int getColor(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "color", name));
    }
    
    public static int getDimen(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "dimen", name));
    }
    
    public static int getArray(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "array", name));
    }
    
    public static int getAnim(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "anim", name));
    }
    
    public static int getRaw(Context context, String name) {
        return context == null ? -1 : ((name == null) ? -1 : getResource(context, "raw", name));
    }
    
    private ResourceProxy() {
    }
}
