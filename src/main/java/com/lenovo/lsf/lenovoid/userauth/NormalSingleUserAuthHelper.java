/*
 * Signs users in to the account server and keeps their tickets in DataCache. Login paths send
 * credentials, a token or a third-party binding to LenovoIdServerApi and parse a reply shaped
 * "tgt:ttl:userid[:username]". saveLoginInfo then stores these values per user. The service-token
 * paths read that stored ticket and its fetch time, renew it once half its ttl has passed, and
 * then ask the server for a token for the calling package. They share static flags: isLogoutting
 * blocks token requests, isRenewTgting stops a second renewal, and islock with stData hands a
 * result back from the authorization web page.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.HttpUtil;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.ui.WebViewActivity;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class NormalSingleUserAuthHelper {
	private static final String TAG = "NormalSingleUserAuthHelper";
	private static final String USS_103 = "USS-0103";
	private static final String USS_101 = "USS-0101";
	private static final String USS_202 = "USS-0202";
	private static final String USS_998 = "USS-998";
	private static final String USS_200 = "USS-0200";
	/**
	 * Push-setting provider table; delAllValue deletes every row in it whose sid matches.
	 */
	private static final Uri USERDATA_URI = Uri.parse("content://com.android.provider.pushsetting/userdata");
	/**
	 * Read by renewTgtData, getStData and newStData, which answer "USS-0x0202" while it is true;
	 * removeLenovoAccount and its removal callback reset it to false.
	 */
	public static boolean isLogoutting = false;
	/**
	 * Set under the class lock by getStData/newStData before a renewal, so a concurrent caller
	 * skips its own renewal; renewTgtData clears it once the server replies.
	 */
	private static boolean isRenewTgting = false;
	/**
	 * Volatile because handleGetStRequest polls it on one thread while the web page listener
	 * clears it on another.
	 */
	private static volatile boolean islock = true;
	/**
	 * Reply delivered by the web page listener; getStData and newStData reset it to null first, so
	 * an old reply is never reused.
	 */
	private static String stData = null;

	/**
	 * Set by setLoginUsername; true unless the name was already in the login history.
	 */
	private static boolean isFirstLogin = true;
	/**
	 * @param context
	 * @param username
	 * @param password
	 * @param captcha_id 
	 * @param captcha  
	 * @param countrycode
	 * @return result
	 */
	public static int registerAccountNew(Context context, String username,
			String password,String captcha_id, String captcha, String countrycode) {
		// Forwards straight to the server API; the int result code comes from there unchanged.
		return LenovoIdServerApi.registerAccount(context,
				username,
				password,
				captcha_id,
				captcha,
				countrycode);
	}
	
	/*
	 * @param context
	 * @param username
	 * @param password
	 * @return result
	 */
	public static int getVerifyInfo(Context context, String username,
			String password) {
		return LenovoIdServerApi.getVerifyInfo(context, username, password);
	}

	/*
	 *  for NewUser Activation
	 * @param context
	 * @param username
	 * @return result
	 */
	public static String getverificationstatus(Context context, String username) {
		return LenovoIdServerApi.getverificationstatus(context, username);
	}

	/**
	 * Synchronized on the class, so only one login runs at a time; it always passes addAccount
	 * true, so a login also records LoginTime.
	 */
	public static synchronized LoginResultInfo loginUser(Context context,
			final String username, final String password,boolean istest,boolean onekey,String rid){
		return refreshTgt(context, username, password,true,onekey,rid);
	}

	public static boolean isFirstLogin(){
		return isFirstLogin;
	}

	/**
	 * Checks against history before refreshTgt adds the name. The first successful login of
	 * "alice" leaves isFirstLogin true, and her next login sets it false.
	 */
	public static void setLoginUsername(Context context, String username){
		String[] usernames = DataCache.getInstance().getHistories(context);
		isFirstLogin = true;
		if (usernames == null || usernames.length == 0){
			return;
		}
		for(String name : usernames){
			if (name.equals(username)){
				isFirstLogin = false;
				return;
			}
		}
	}

	/**
	 * for login & refreshTgt
	 * @param context
	 * @param username
	 * @param password
	 * @param addAccount
	 * @return resultInfo,including userid username
	 */
	public static LoginResultInfo refreshTgt(Context context, String username,
			String password, boolean addAccount,boolean onekey,String rid) {
		LoginResultInfo loginResult = new LoginResultInfo();
		loginResult.errFlag = true;
		// Empty input is rejected locally: no username gives "USS-0x0103" and no password gives
		// "USS-0x0101", with no server call.
		if (TextUtils.isEmpty(username)) {
			loginResult.setResultData("USS-0x0103");
		} else if (TextUtils.isEmpty(password)) {
			loginResult.setResultData("USS-0x0101");
		} else {
			String result = LenovoIdServerApi.getTgtData(context, username,
					password,onekey);
			// Any reply starting with "USS" (any case) is an error code passed through as is;
			// anything else is parsed as colon-separated fields.
			if (result.substring(0, 3).equalsIgnoreCase("USS")) {
				loginResult.setResultData(result);
			} else {
				// For example "T1:7200:42:alice" gives tgt T1, ttl 7200, user id 42 and name
				// alice, and the result data becomes "T1".
				String[] values = result.split(":");
				if (values[0] != null && values[1] != null && values[2] != null) {
					String loginUserame = null;
					// The fourth field is optional; without it the name the user typed is stored.
					if(values.length < 4 || values[3]==null){
						loginUserame=username;
					}else{
						loginUserame=values[3];//userName val
					}
					if(addAccount){
						addAccountToAccountManager(context, rid, values[2], loginUserame, password, values[0], values[1]);
							
					}
					saveLoginInfo(context, loginUserame, values[0], values[1], values[2],addAccount);
					loginResult.setResultData(values[0]);
					loginResult.setUsername(loginUserame);
					loginResult.errFlag = false;
					// Must run before addHistory, or the name would already be in history and
					// isFirstLogin would always end up false.
					setLoginUsername(context, username);

					DataCache.getInstance().addHistory(context, username);
					
					
				}  else{
					loginResult.setResultData("USS-0x0200");
				}
			}
		}
		return loginResult;
	}
	
	/**
	 * for login & refreshTgt
	 * @param context
	 * @param username
	 * @param password
	 * @param addAccount
	 */
	public static void refreshTgt(Context context, String username,
			String password, boolean addAccount) {
		
		// Overload for renewal-style calls: not one-key, no app type, and the result is discarded.
		refreshTgt(context, username, password,addAccount,false,null);
	}
	
	/**
	 * for login & register
	 * @param context
	 * @param username
	 * @param verifyCode
	 * @param areacode
	 * @return ResultInfo,including userid username
	 */
	public static LoginResultInfo regLogin(Context context, String username,
			String verifyCode, String areacode) {
		LoginResultInfo loginResult = new LoginResultInfo();
		loginResult.errFlag = true;
		if (TextUtils.isEmpty(username)) {
			loginResult.setResultData("USS-0x0103");
		} else if (TextUtils.isEmpty(verifyCode)) {
			loginResult.setResultData("USS-0x0101");
		} else {
			String result = LenovoIdServerApi.regLogin(context, username,
					verifyCode, areacode);
			if (Utility.isFailed(result)) {
				loginResult.setResultData(result);
			} else {
				String[] values = result.split(":");
				if (values[0] != null && values[1] != null && values[2] != null) {
					String loginUserame = null;
					if(values.length < 4 || values[3]==null){
						loginUserame=username;
					}else{
						loginUserame=values[3];//userName val
					}
					// Always true here, so LoginTime is recorded for every registration login.
					boolean addAccount = true;
					if(addAccount){
						addAccountToAccountManager(context, "", values[2], loginUserame, verifyCode, values[0], values[1]);
					}
					saveLoginInfo(context, loginUserame, values[0], values[1], values[2],addAccount);
					loginResult.setResultData(values[0]);
					loginResult.setUsername(loginUserame);
					loginResult.errFlag = false;
				} else{
					loginResult.setResultData("USS-0x0200");
				}
			}
		}
		return loginResult;
	}

	/**
	 * Stores the ticket under the user's name in DataCache. TgtDatatime is taken in UTC seconds,
	 * the unit isTgtValid compares against, while LoginTime is in milliseconds and written only
	 * when addAccount is true.
	 */
	public static void saveLoginInfo(Context context, String username,
			String tgt, String ttl, String userid,boolean addAccount) {
		DataCache.getInstance().addAccount(context,username);
		DataCache.getInstance().setUserData(context, "Userid", userid, username);
		DataCache.getInstance().setUserData(context, "UserName", username, username);
		DataCache.getInstance().setUserData(context, "IsLogon", "1", username);
		DataCache.getInstance().setUserData(context, "TgtData", tgt, username);
		DataCache.getInstance().setUserData(context, "TgtDatattl", ttl, username);
		DataCache.getInstance().setUserData(context, "TgtDatatime",String.valueOf(getUTCCurrentSeconds()), username);
		if(addAccount){
			DataCache.getInstance().setUserData(context, "LoginTime",String.valueOf(System.currentTimeMillis()), username);
		}
		// Global system setting marking that some login has happened on the device.
		Settings.System.putInt(context.getContentResolver(),
				"lenovoid_has_login", 1);
		// Inside the APK the same values are also mirrored under the "LenovoUser" group for the
		// system Account, and an online status broadcast follows.
		if(Utility.isCalledByAPK(context)){
			Account account = UserAuthHelper.getAccountByName(context, username);
			DataCache.getInstance().setValue(context, "LenovoUser", "Userid", userid, account);
			DataCache.getInstance().setValue(context, "LenovoUser", "UserName", username, account);
			DataCache.getInstance().setValue(context, "LenovoUser", "IsLogon", "1", account);
			DataCache.getInstance().setValue(context, "LenovoUser", "TgtData", tgt, account);
			DataCache.getInstance().setValue(context, "LenovoUser", "TgtDatattl", ttl, account);
			DataCache.getInstance().setValue(context, "LenovoUser", "TgtDatatime",String.valueOf(getUTCCurrentSeconds()), account);
			if(addAccount){
				DataCache.getInstance().setValue(context, "LenovoUser", "LoginTime",String.valueOf(System.currentTimeMillis()), account);
			}
			LogUtil.d(TAG," login broadcast");
			sendStatusIntent(context,Constants.LENOVOUSER_ONLINE);
		}
	}

	public static void addAccountToAccountManager(Context context,
			String appType, String userId, String userName, String pwd,
			String tgtData, String TgtDatattl) {
	}

	/**
	 * Returns the user name on success, the server's USS code on a USS reply, or USS_200 when the
	 * reply lacks all four fields. The follow-up getStData server call's result is not used.
	 */
	public static String addAccountByToken(Context context,
			final String packagename, final String token) {
		String result = null;
		result = LenovoIdServerApi.addAccountByToken(context, packagename,
				token);
		
		if (result.substring(0, 3).equalsIgnoreCase("USS")) {
			return result;
		} else {
			String[] values = result.split(":");
			// Unlike refreshTgt, the user name field is required here.
			if (values[0] != null && values[1] != null && values[2] != null&&values.length > 3&&values[3] !=null) {
				String userName = values[3];
				String tgtData = values[0];
				String ttlData = values[1];
				String userID  = values[2];
				NormalSingleUserAuthHelper.addAccountToAccountManager(context,
						packagename, userID, userName, null, tgtData, ttlData);
				saveLoginInfo(context, userName, tgtData, ttlData, userID,true);
				LenovoIdServerApi.getStData(context, packagename, userName);
				return userName;
				
			}  else{
				return USS_200;
			}
		}
	}
	
	/**
	 * Empty or null app_id gives "USS-0x0103" without a server call. On success the result is
	 * rewritten to "tgt:username", and failures keep the server's code.
	 */
	public static String bindingThirdPartyAccount(Context context,String app_id,String app_signkey,String oauth_id,String oauth_token,
			String oauth_token_secret,String oauth_version,String tname,String tdes,boolean pwd,int privince){
		String result;
		if(app_id == null || app_id.isEmpty()){
			result = "USS-0x0103";
		} else {
			result = LenovoIdServerApi.bindingThirdPartyAccount(context, app_id, app_signkey, oauth_id, oauth_token, oauth_token_secret, oauth_version, tname, tdes, pwd, privince);
			if(!Utility.isFailed(result)){
				String userName, tgtData, ttl, userID;
				String[] temp = result.split(":");
				if(temp[0] != null && temp[1] != null && temp[2] != null && temp.length > 3 && temp[3] != null){
					userName = temp[3];
					tgtData = temp[0];
					ttl = temp[1];
					userID = temp[2];
					addAccountToAccountManager(context, null, userID, userName, null, tgtData, ttl);
					saveLoginInfo(context, userName, tgtData, ttl, userID, true);
					result = tgtData + ":" + userName;
				} else {
					result = USS_200;
				}
			}
		}
		return result;
	}

	/**
	 * The ticket counts as fresh only for the first half of its ttl. Fetched at 1000 with ttl
	 * 7200, it is valid until 4600 and renewed after that. A clock earlier than the fetch time, or
	 * a missing or non-numeric time or ttl (Long.valueOf throws NumberFormatException on null
	 * too), also counts as invalid.
	 */
	private static boolean isTgtValid(Context context,final String username){
		String oldtgt = DataCache.getInstance().getUserData(context,
				"TgtData",username);
		String oldtime = null;
		String oldttl = null;
		LogUtil.i(TAG,"isTgtValid()");
		if (oldtgt != null) {
			oldtime = DataCache.getInstance().getUserData(context,
					"TgtDatatime",username);
			oldttl = DataCache.getInstance().getUserData(context,
					"TgtDatattl",username);
			try {
				long starttime = Long.valueOf(oldtime);
				long ttltime = starttime + Long.valueOf(oldttl) / 2;
				long curtime = getUTCCurrentSeconds();
				if (curtime < starttime) {
					LogUtil.d(TAG,"system changed, tgt invalid");
					return false;
				} else if (curtime < ttltime) {
					LogUtil.i(TAG,"oldtgt is valid, use it");
					return true;
				}

			} catch (NumberFormatException e) {
				return false;
			}

		}
		return false;
	}
	
	/**
	 * Wall-clock time as whole seconds since the epoch, used for every stored fetch time.
	 */
	private static long getUTCCurrentSeconds(){
		Time newtime = new Time();
		newtime.setToNow();
		return newtime.toMillis(false)/1000;
	} 

	/**
	 * Renews the TGT for username. On success it stores the new tgt, ttl, fetch time and user id and
	 * returns the tgt. On failure it returns the USS error code.
	 */
	private static String renewTgtData(Context context, String username) {
		String result = null;
		String[] accounts = DataCache.getInstance().getAccounts(context);
		// Without any cached account, or during logout, the server is not contacted.
		if (accounts == null || accounts.length == 0 || isLogoutting) {
			result = "USS-0x0202";
			return result;
		}

		result = LenovoIdServerApi.getNewTgtData(context, username);
		// Cleared whatever the outcome, so the next expired check may renew again.
		isRenewTgting = false;
		if (result.substring(0, 3).equalsIgnoreCase("USS")) {
			// USS-0120 triggers a logout, unless one is already in progress.
			if (result.equalsIgnoreCase("USS-0120") && !isLogoutting) {
				LogUtil.d(TAG,"renewTgtData USS-0120 logout");
				logout(context, username);
			}
		} else {
			String[] values = result.split(":");
			if (values[0] != null && values[1] != null && values[2] != null) {
				DataCache.getInstance().setUserData(context, "TgtData", values[0], username);
				DataCache.getInstance().setUserData(context, "TgtDatattl", values[1], username);
				DataCache.getInstance().setUserData(context, "TgtDatatime",String.valueOf(getUTCCurrentSeconds()), username);
				DataCache.getInstance().setUserData(context, "Userid", values[2], username);
				return values[0];
			} else {
				result = "USS-0x0200";
			}
		}
		return result;
	}
	
	/**
	 * A cached token is reused until two hours before it expires. Fetched at 1000 with ttl 86400,
	 * it is returned until 80200. It returns null when the token, its time or its ttl is missing,
	 * when expired, or when the clock is earlier than the fetch time.
	 */
	private static String checkStValidAndReturn(Context context, String rid, String username){
		String st = DataCache.getInstance().getAuthTokenByColumName(context, username, rid,"authtoken");
		if (st != null) {
			String time = DataCache.getInstance().getAuthTokenByColumName(context, username, rid,"authtokenTime");
			String ttl = DataCache.getInstance().getAuthTokenByColumName(context, username, rid,"authtokenTtl");
			
			long curtime;
			if (time != null && ttl != null) {
				long fetchtime = Long.valueOf(time);
				long ttltime = fetchtime + Long.valueOf(ttl) - 7200;
				curtime = getUTCCurrentSeconds();
				if (curtime < fetchtime) {
					LogUtil.d(TAG,"system changed, st invalid");
					st = null;
				} else if (curtime < ttltime) {
					return st;
				}
			}
		}
		return null;
	}

	/**
	 * Fills in defaults for the calling package: its own name, a key from its first signing
	 * certificate, and its label. Then it requests a token with the stored ticket. A failed
	 * package lookup returns "USS-0x1000".
	 */
	public static String handleGetStRequest(Context context, String rid,
			String username, String appname, String packagename, String key) {
		PackageInfo packageInfo = null;
		byte[] sign = null;
		if (packagename == null) {
			packagename = context.getPackageName();
		}
		PackageManager pm = context.getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "USS-0x1000";
		} catch (Exception e) {
			e.printStackTrace();
			return "USS-0x1000";
		}
		if (key == null && packageInfo != null) {
			sign = packageInfo.signatures[0].toByteArray();
			key = Utility.getPublicKey(sign);
		}
		if (appname == null && packageInfo != null) {
			appname = packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
		}

		String tgtData = DataCache.getInstance().getUserData(context, "TgtData", username);
		String results = LenovoIdServerApi.getStCredentialByServer(
				context, rid, username, tgtData, packagename, key, appname);
		if (results.substring(0, 3).equalsIgnoreCase("USS")) {
			
			// Reply form is "USS-0701#url"; the page URL gets the ticket, realm, package, app
			// name, key, language and SDK version appended as a query string.
			if (results.startsWith("USS-0701")) {
				String mUrl = null;
				String[] resulttemp = results.split("#");
				if (resulttemp.length > 1) {
					mUrl = resulttemp[1];
				}
				String lang = DeviceInfoUtil.getLanguage(context);
				String version = "gamesdkV2.6.020151224";
				String[] params = { "ticket", tgtData, "realm", rid,
						"style", "1", "app_pkg", packagename,
						"app_name", appname, "sign", key, "lang",
						lang, "lsf_version", version };
				String endurl = HttpUtil.urlencode(params);
				mUrl = mUrl+"?"+endurl;
				// The APK hands the URL back to its caller, prefixed with "USS-0701". Otherwise
				// the page is opened here and this thread blocks. So context must be an Activity
				// (stcallback casts it), and the call must not run on the UI thread that has to
				// launch the page.
				if (Utility.isCalledByAPK(context)) {
					results = "USS-0701"+mUrl;
				} else {
					// Reset before launching so the loop below waits for this page's answer.
					islock = true;
					OnAuthenListener listener = new OnAuthenListener(){
						@Override
						public void onFinished(boolean success, String data) {
							islock = false;
							stData = data;
						}};
					stcallback(context, mUrl, listener);
					// wait until the authorization page reports back
					while(islock){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// If the page gave no data, the USS-0701 reply is returned unchanged.
					if(stData != null){
						results = stData;
					}
				}
			} else if (results.equalsIgnoreCase("USS-0120")) {
				LogUtil.d(TAG,"handleGetStRequest USS-0120 logout");
				logout(context, username);
			}
		}
		return results;
	}
	
	/**
	 * for GetST
	 * @param context
	 * @param rid
	 * @param username
	 * @param appname
	 * @param packagename
	 * @param key
	 * @return st
	 */
	public static String getStData(Context context, String rid, String username,
			String appname, String packagename, String key) {
		stData = null;
		String result;
		String[] accounts = DataCache.getInstance().getAccounts(context);
		if (accounts == null || accounts.length == 0 || isLogoutting) {
			result = "USS-0x0202";
			return result;
		}
		result = checkStValidAndReturn(context, rid, username);
		
		if (result != null) {
			return result;
		}
		
		// The class lock plus isRenewTgting lets only one thread renew; others go on with the
		// ticket already stored.
		synchronized (NormalSingleUserAuthHelper.class) {
			if (!isTgtValid(context, username) && !isRenewTgting) {
				isRenewTgting = true;
				renewTgtData(context, username);
			}
		}
		
		String retData = handleGetStRequest(context, rid, username, appname, packagename, key);
		String[] value;
		if (Utility.isFailed(retData)) {
			return retData;
		}
		// Success reply is "st:ttl" or "st:ttl:tgt:tgtttl". For "S1:86400:T2:7200" it caches S1
		// with the current time, replaces the ticket with T2 and ttl 7200, and returns S1.
		value = retData.split(":");
		DataCache.getInstance().setAuthToken(context, username, rid, value[0],value[1],String.valueOf(getUTCCurrentSeconds()));
		if (value.length == 4){
			DataCache.getInstance().setUserData(context, "TgtData",value[2], username);
			DataCache.getInstance().setUserData(context, "TgtDatattl",value[3], username);
			DataCache.getInstance().setUserData(context, "TgtDatatime",String.valueOf(getUTCCurrentSeconds()), username);
		}	
		return value[0];
	}
	
	/**
	 * Registers the listener on WebViewActivity before posting the launch to the UI thread, so the
	 * page can report back.
	 */
	private static void stcallback(Context context, String url, OnAuthenListener callback){
		WebViewActivity.setCallBack(callback);
		
		Runnable mAction = new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass( context, WebViewActivity.class ); 
				intent.putExtra("url", url); 
				context.startActivity(intent);
			}};
		((Activity)context).runOnUiThread(mAction);
	}
	
	/**
	 * Same flow as getStData but always requests a fresh token from the server, ignoring the
	 * cached one.
	 */
	public static String newStData(Context context, String rid, String username,
			String appname, String packagename, String key) {
		stData = null;
		String result = null;
		String[] accounts = DataCache.getInstance().getAccounts(context);
		if (accounts == null || accounts.length == 0 || isLogoutting) {
			result = "USS-0x0202";
			return result;
		}
		synchronized (NormalSingleUserAuthHelper.class) {
			if (!isTgtValid(context, username) && !isRenewTgting) {
				isRenewTgting = true;
				renewTgtData(context, username);
			}
		}
		
		String retData = handleGetStRequest(context, rid, username, appname, packagename, key);
		String[] value;
		if (Utility.isFailed(retData)) {
			return retData;
		}
		value = retData.split(":");
		DataCache.getInstance().setAuthToken(context, username, rid, value[0],value[1],String.valueOf(getUTCCurrentSeconds()));
		if (value.length == 4){
			DataCache.getInstance().setUserData(context, "TgtData",value[2], username);
			DataCache.getInstance().setUserData(context, "TgtDatattl",value[3], username);
			DataCache.getInstance().setUserData(context, "TgtDatatime",String.valueOf(getUTCCurrentSeconds()), username);
		}	
		return value[0];
	}
	
	/**
	 * True when any input is null or less than an hour of validity remains. Fetched at 1000 with
	 * ttl 7200, it turns true from 4600.
	 */
	static boolean shouldGetNewToken(String token, String ttlDataString,
			String getTime) {
		boolean shouldGet = true;
		if(token!=null&& getTime!=null&& ttlDataString!=null){
			long tokengetTimeL = Long.valueOf(getTime);
			long ttlDataL= Long.valueOf(ttlDataString);
			long ttltime = tokengetTimeL+ttlDataL-3600;
			long curtime = getUTCCurrentSeconds();
			shouldGet = false;
			if (curtime<ttltime) {
				shouldGet = false;
			} else{
				shouldGet = true;
			}
		}
		return shouldGet;
	}

	/**
	 * for changePassword
	 * 
	 * @param context
	 * @param oldPasswd
	 * @param newPasswd
	 * @param username
	 * @return
	 */
	public static int setPasswdInfo(Context context, String oldPasswd,
			String newPasswd, String username) {
		return LenovoIdServerApi.setPasswdInfo(context, oldPasswd, newPasswd,username);
	}

	/**
	 * for retrievePassword
	 * 
	 * @param context
	 * @param loginName
	 * @param verifyCode
	 * @param password
	 * @return
	 */
	public static int forgetPassword(Context context, String loginName,
			String verifyCode, String password) {
		return LenovoIdServerApi.forgetPassword(context, loginName,
				verifyCode, password);
	}

	/**
	 * for Logout
	 * @param context
	 * @param username
	 * @return
	 */
	public static synchronized int logout(Context context, String username) {
		String tgtData = DataCache.getInstance().getUserData(context,
				"TgtData",username);
		String usernamefrom = DataCache.getInstance().getCommenData(context,
				"login_in_username_from");
		if(usernamefrom != null && usernamefrom.equalsIgnoreCase("login_in_username_from_local")){
			LogUtil.d(TAG, " logout user from local");
			LenovoIdServerApi.logout(context, username, tgtData);
		}
		if(Utility.isCalledByAPK(context)){
			LogUtil.d(TAG, " logout broadcast");
			sendStatusIntent(context, Constants.LENOVOUSER_OFFLINE);
		}
		
		if(context instanceof Activity){
			try{
				((Activity)context).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						UserAuthManager.getInstance().onLogout();
					}});
			}catch(Exception e){
				LogUtil.d(TAG,e.toString());
            }
		}

		return 0;
	}
	
	/**
	 * The status code is sent as a string extra on a broadcast intent.
	 */
	public static void sendStatusIntent(Context context,int status){
		Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
		intent.putExtra("status", String.valueOf(status));
		context.sendBroadcast(intent); 
	}

	/**
	 * Removes the cached account. In the APK, it also removes the first system account whose name
	 * matches username, ignoring case. It clears shared push-engine data when a push engine is
	 * installed.
	 */
	public static void removeLenovoAccount(Context context,final String username) {
		DataCache.getInstance().removeAccount(context,username);
		if (Utility.isCalledByAPK(context)){
			try {
				AccountManager accountManager = AccountManager.get(context);
				Account[] accounts = accountManager
						.getAccountsByType("com.lenovo.lsf.account");
				// Only the first matching account is removed.
				for (Account maccount : accounts) {
					if (maccount.name.equalsIgnoreCase(username)) {
						removeLenovoAccount(context, maccount);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With a push engine present, the shared "LenovoUser" rows in the push-setting provider
		// are cleared as well.
		if (Utility.isPushEngineInstalled(context)
				|| Utility.isOldPushEngineInstalled(context)) {
			delAllValue(context, "LenovoUser");
		}
		isLogoutting = false;
	}

	/**
	 * Deletes rows whose sid equals the given value; returns true when at least one row went.
	 */
	private static boolean delAllValue(Context context, String sid) {
		String where = "(" + "sid" + "=\"" + sid + "\")";
		ContentResolver resolver = context.getContentResolver();
		int deletedRows = resolver.delete(USERDATA_URI, where, null);
		if (deletedRows > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Removal is asynchronous: isLogoutting is reset only in the callback, after the account
	 * manager finishes. A null account does nothing.
	 */
	public static void removeLenovoAccount(Context context, Account account) {
		try {
			final AccountManager mAccountManager = AccountManager.get(context);
			if(account!=null){
				LogUtil.i(TAG,"removeLenovoAccount:" + account.name);
				mAccountManager.removeAccount(account,
								new AccountManagerCallback<Boolean>() {
							@Override
							public void run(AccountManagerFuture<Boolean> future){
							try {
									LogUtil.i(TAG," Logout AccountManagerCallback:"+String.valueOf(future.getResult()));
									isLogoutting = false;
							    } catch (Exception e) {

								}
							}
						}, null);
			
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Writes to the first account of the Lenovo type. Any exception, including from a missing
	 * account, is caught and reported as false.
	 */
	static boolean setUserDataTOAccount(Context context, String key,
			String value) {
		try {
			Account account = getAccount(context);
			AccountManager accountManager = AccountManager.get(context);
			accountManager.setUserData(account, key, value);
			return true;
		} catch (Exception e) {
		    e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the first account of the type, or null when there is none.
	 */
	private static Account getAccount(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] account = accountManager
				.getAccountsByType("com.lenovo.lsf.account");
		if (account != null && account.length > 0) {
			return account[0];
		}
		return null;
	}
	
	/**
	 * Only static members, so no instances are created.
	 */
	private NormalSingleUserAuthHelper(){
		
	}
}
