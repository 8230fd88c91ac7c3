/*
 * Sends text messages and reads SIM and operator details, trying standard TelephonyManager and
 * SmsManager calls first and falling back to vendor dual-SIM classes reached through reflection.
 * The SmsOneKeyInfo overloads take the body and the first send number and pass them to the string
 * overloads, which attach a broadcast PendingIntent carrying SMS_ACTION as the sent-status
 * callback. getIMSI tries several subscriber-ID methods in turn for each slot. isSimReady and
 * getSO rely on those IDs or on the vendor MultiSIMUtils object when the platform reports nothing.
 * getSimString reduces a comma-separated operator list, or an IMSI, to a single operator code.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SMSUtility {
    
    /**
     * Class name and static factory method handed to ReflectUtils.invokeClass with a Context
     * argument, in both getSO and isSimReady.
     */
    private static final String KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils";
    private static final String KEY_INVOCK_INIT_METHOD = "getDefault";
    
    private static final String TAG = "SMSUtility";
    
    /**
     * Action of the broadcast Intent wrapped in the sent-status PendingIntent; a receiver has to
     * register for this action to be told the send result.
     */
    public static final String SMS_ACTION = "SMS_SEND_ACTION";
    
    private static final int REQUEST_CODE = 1;
    
    /**
     * Reads the airplane-mode setting with a default of 0, so it returns false when the setting is
     * absent.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
    
    /**
     * Only the first number in the send list is used; onekeyinfo must be non-null and its send
     * list must hold at least one entry.
     */
    public static void sendMessage(Context context , SmsOneKeyInfo onekeyinfo) {
      
        String msg = onekeyinfo.getSendBody();
        String number = onekeyinfo.getNumberSendList().get(0);   
        sendMessage(context, number, msg);  
    }
    
    public static void sendMessage(Context context , String number , String msg){
        // A null or empty number or message is logged and nothing is sent.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msg)) {
            LogUtil.d(TAG, "number or message is empty");
            return;
        }

        LogUtil.d(TAG, "send message");
        SmsManager smsManager = SmsManager.getDefault();

        // Only the sent-status callback is supplied. The service-center argument below is null, so
        // the default one is used, and the delivery callback is null.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                REQUEST_CODE, new Intent(SMS_ACTION), 0);

        smsManager.sendTextMessage(number, null, msg, pendingIntent, null);
    }
   
    /**
     * Unlike sendMessage, a null onekeyinfo is ignored here, though the send list must still hold
     * at least one number.
     */
    public static void sendMultiSimSms(Context context , SmsOneKeyInfo onekeyinfo) {
        if (onekeyinfo == null) {
            return;
        }
        String msg = onekeyinfo.getSendBody();
        String number = onekeyinfo.getNumberSendList().get(0);
        sendMultiSimSms(context, number, msg);
    }
    
    public static void sendMultiSimSms(Context context , String number , String msg){
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msg)) {
            LogUtil.d(TAG, "number or message is empty");
            return;
        }

        LogUtil.d(TAG, "send message");

        // On devices without android.telephony.MSimSmsManager, or without its six-argument
        // sendTextMessage, the exception is caught and logged and no message is sent.
        try {
            Class<?> clazz = Class.forName("android.telephony.MSimSmsManager");
            Method method = clazz.getMethod("getDefault");
            // getDefault is static, so the receiver given to invoke is ignored and the returned
            // instance is used for the send.
            Object msimsmsmanager = method.invoke(clazz);
            
            // getMethod only finds the method when these types match exactly, in this order: three
            // Strings, two PendingIntents and a trailing int.
            Class<?>[] args = new Class[6];
            args[0] = String.class;
            args[1] = String.class;
            args[2] = String.class;
            args[3] = PendingIntent.class;
            args[4] = PendingIntent.class;
            args[5] = int.class;
            
            method = clazz.getMethod("sendTextMessage", args);
            
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    REQUEST_CODE, new Intent(SMS_ACTION), 0);

            
            // The arguments are, in order, destination, null service center, text, sent callback,
            // null delivery callback and the fixed int 1.
            method.invoke(msimsmsmanager, number, null, msg, pendingIntent, null, 1);
            
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, e.toString());
        }
        
    }
    
    /**
     * Returns the network operator after getSimString reduces it. For example, "31026,46002"
     * yields "46002" because only the second entry contains "46".
     */
    public static String getNO(Context context,String imsi) {
        String NO = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NO = telephonyManager.getNetworkOperator();
        
        NO=getSimString(imsi,NO);  
        LogUtil.d(TAG, "networkOperator  ======= " + NO);
        
        // A blank result is returned as null, so null is the only empty value callers see.
        if(NO==null||NO.trim().equals("")){
           NO = null;
        }
        return NO;
   }
    
    /**
     * Works like getNO but on the SIM operator. When that is blank, it uses the first five
     * characters of the IMSI from vendor slot 0, or from slot 1 if slot 0 has none.
     */
    public static String getSO(Context context,String imsi) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String SO = telephonyManager.getSimOperator(); // Get SIM operator number
        
        SO=getSimString(imsi,SO);       
        LogUtil.d(TAG, "simOperator  ======= " + SO);
         
        if(SO==null||SO.trim().equals("")){
            SO = null;
            // fall back to the vendor dual-SIM API and derive the operator from an IMSI prefix
            Object multiSIMUtils = ReflectUtils.invokeClass(KEY_INVOCK_CLASS, KEY_INVOCK_INIT_METHOD,
                    new Class[] {Context.class}, context);
            LogUtil.i(TAG, "multiSIMUtils inside:::" + multiSIMUtils);
            
            // Slot 1 is asked only when slot 0 gives no IMSI longer than five characters; if
            // neither does, or the vendor object is missing, SO stays null.
            if (multiSIMUtils != null) {
                String imsi1 = null;
                Object obj = ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
                        new Class[] {int.class}, 0);
                if (obj != null) {
                    imsi1 = (String)obj;
                }
                if (imsi1 != null && imsi1.length() > 5) {
                   SO = imsi1.substring(0,5);
                } else {
                    String imsi2=null;
                    obj = ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
                            new Class[] {int.class}, 1);
                    if (obj != null) {
                        imsi2 = (String)obj;
                    }
                    
                    if (imsi2 != null && imsi2.length() > 5) {
                        SO = imsi2.substring(0,5);
                    }                    
                } 
            }
        }
        return SO;  
    }
    
    /**
     * Both slots are always queried. Slot 0's IMSI wins when it is non-empty, and null is returned
     * when both are null or empty.
     */
    public static String getIMSI(Context context) {
        String imsi1 = getIMSI(context, 0);
        String imsi2 = getIMSI(context, 1);
        String imsi = null;

        if (imsi1 != null && !imsi1.equals("")) {
            imsi = imsi1;
        } else if (imsi2 != null && !imsi2.equals("")) {
            imsi = imsi2;
        }
        return imsi;
    }
    
    /**
     * Tries four lookups in order and keeps the first non-empty result: getSubscriberId(int),
     * getSubscriberIdGemini(int), getSubscriberId(long) and the plain getSubscriberId. Each
     * failure is swallowed, so the result is null or empty only after all four give nothing.
     */
    public static String getIMSI(Context context, int simId) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        try {
            imsi = (String) getTelephonyManagerInvoke(tm, "getSubscriberId",
                    simId);
        } catch (Exception ex) {
            // ignore
        }

        if (imsi == null || imsi.length() == 0) {
            try {
                imsi = (String) getTelephonyManagerInvoke(tm,
                        "getSubscriberIdGemini", simId);
            } catch (Exception ex) {
                // ignore
            }
        }

        if (imsi == null || imsi.length() == 0) {
            try {
                imsi = (String) getTelephonyManagerInvoke(tm,
                        "getSubscriberId", (long)simId);
            } catch (Exception ex) {
                // ignore
            }
        }

        if (imsi == null || imsi.length() == 0) {
            try {
                // This call ignores simId, so when every reflective lookup fails, slots 0 and 1
                // both get the same subscriber ID.
                imsi = tm.getSubscriberId();
            } catch (Exception ex) {
                // ignore
            }
        }

        return imsi;

    }
    
    /**
     * Returns true when the platform reports SIM_STATE_READY, or otherwise when either slot yields
     * an IMSI through getIMSI. Failing both, it asks the vendor object for each slot's state.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager mgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean bready = true;
        if (mgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
            String imsi1 = SMSUtility.getIMSI(context, 0);
            String imsi2 = SMSUtility.getIMSI(context, 1);
            if (!TextUtils.isEmpty(imsi1) || !TextUtils.isEmpty(imsi2)) {
                return true;
            }
            // SIM is absent unless the vendor dual-SIM API reports a ready card
            bready = false;
            
            // Without the vendor MultiSIMUtils object the result stays false.
            Object multiSIMUtils  = ReflectUtils.invokeClass(KEY_INVOCK_CLASS, KEY_INVOCK_INIT_METHOD,
                    new Class[] {Context.class}, context);
            if (multiSIMUtils == null) {
                return bready;
            } else {
                try {
                    int simState1 = -1;
                    Object obj = ReflectUtils.invoke(multiSIMUtils, "getSimState",
                            new Class[] {int.class}, 0);
                    if(obj != null){
                        // A state the vendor call cannot supply stays -1, which never equals
                        // SIM_STATE_READY.
                        simState1 = (Integer)obj;
                    }
                    int simState2 = -1;
                    obj = ReflectUtils.invoke(multiSIMUtils, "getSimState",
                            new Class[] {int.class}, 1);
                    if(obj != null){
                        simState2 = (Integer)obj;
                    }
                    
                    LogUtil.i(TAG, "SimState:::::" + simState1 + "------" + simState2);
                    String imsi = null;
                    // Only the first ready slot is examined: if slot 0 is ready but has no IMSI,
                    // slot 1 is not tried, and the result stays false.
                    if (simState1 == TelephonyManager.SIM_STATE_READY) {
                        imsi = (String)ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
                                new Class[] {int.class}, 0);
                        if (!TextUtils.isEmpty(imsi)) {
                            LogUtil.i(TAG, "imsi1----->" + imsi);
                            bready = true;
                        }
                    } else if (simState2 == TelephonyManager.SIM_STATE_READY) {
                        imsi = (String)ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
                                new Class[] {int.class}, 1);
                        if (imsi != null && !imsi.equals("")) {
                            LogUtil.i(TAG, "imsi2----->" + imsi);
                            bready = true;
                        }
                    }
                    
                } catch (Exception ex) {
                    //ignore
                }
            }
        
        }
        return bready;
        }
    
    /**
     * Reduces an operator string to one code. For a comma-separated value it picks whichever of
     * the first two entries first contains "46". Otherwise, or when sim is null or blank, it
     * returns the first five IMSI characters if the IMSI is longer than five, and null if not. For
     * example, sim "31026,31041" with imsi "310410123456789" gives "31041".
     */
    public static String getSimString(String imsi,String sim){
        LogUtil.d(TAG, "getSimString  sim  ======= " + sim);
        if (sim != null && sim.trim().length() > 0) {
            if(sim.contains(",")){  // multi-SIM: comma-separated operators, prefer the one containing "46"
            String[] operators = sim.split(",") ;
            if(operators.length>0){
                if(operators[0].contains("46")){
                    sim=  operators[0];                            
                    return sim;               
                }else if(operators.length>1 && operators[1].contains("46")){
                    sim=  operators[1];
                    return sim;
                }
                
            }
            // Reached when neither of the first two entries contains "46", or when split
            // returns no elements, as for a string made only of commas.
            if(imsi!=null&&imsi.length()>5){
                
                return imsi.substring(0,5);
            }
            
        }else{  // no comma means a single SIM
            // Returned untrimmed, so any surrounding spaces are kept.
            return sim;
        }
        }else{
            if(imsi!=null&&imsi.length()>5){
                return imsi.substring(0,5);
            }
        }
        return null;
    }
  
    /**
     * Calls a TelephonyManager method by name with one int argument. It returns null when
     * TelephonyManager declares no method of that name, when no public int overload exists, or
     * when the call throws.
     */
    private static Object getTelephonyManagerInvoke(TelephonyManager telephonyManager,
            String methodName, int simId) {
        try {
            if (SMSUtility.getMethodDeclaration(TelephonyManager.class, methodName)) {
                Method method = telephonyManager.getClass().getMethod(methodName, int.class);
                return method.invoke(telephonyManager, simId);
            }
           
        } catch (Exception ex) {
            // ignore
        }
        return null;
    }
    
    /**
     * Same as the int version but looks up a long parameter; Java picks this overload from the
     * argument's static type, so the caller casts simId to long.
     */
    private static Object getTelephonyManagerInvoke(TelephonyManager telephonyManager,
            String methodName, long simId) {
        try {
            if (SMSUtility.getMethodDeclaration(TelephonyManager.class, methodName)) {
                Method method = telephonyManager.getClass().getMethod(methodName,  long.class);
                return method.invoke(telephonyManager, simId);
            }
        } catch (Exception ex) {
            // ignore
        }
        return null;
    }
    
    /**
     * Matches only the name among methods declared directly on the class, of any access or
     * parameter list, so true does not promise the public overload that getMethod is then asked
     * for.
     */
    private static boolean getMethodDeclaration(Class<?> clazz, String methodName) {

        try {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (methodName.equals(method.getName())) {
                    return true;
                }

            }
        } catch (Exception ex) {

        }
        return false;
    }
    
    private SMSUtility() {

    }

  
}
