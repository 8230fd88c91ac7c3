/*
 * Looks up Android resource IDs by type and name in the calling context's own package.
 * getIdentifier adds the prefix "com_lenovo_lsf_" to the name for every type except "id", while
 * getResource uses the name unchanged; both return -1 when they cannot query.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.util.Log;

public class ResourceProxy {
    private static final String TAG = "ResourceProxy";
    public static int getIdentifier(Context context , String defType , String name){
        if(null == context){
            Log.e(TAG, " getIdentifier : context is null");
            return -1;
        }
        String prefix = "com_lenovo_lsf_";
        // For example, defType "layout" with name "login" looks up "com_lenovo_lsf_login", while
        // defType "id" with name "login" looks up "login" itself.
        if ("id".equals(defType)){
            prefix = "";
        }
        return context.getResources().getIdentifier(prefix + name, defType, context.getPackageName());
    }
    
    public static int getResource(Context context , String defType , String name){
        if(null == context || null == defType){      
            return -1;
        }
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
    
    private ResourceProxy(){
    }
}
