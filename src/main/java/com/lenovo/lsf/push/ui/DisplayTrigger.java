/*
 * Decides when pushed messages may be shown as notifications, and handles the downloads,
 * forwarding and alarms around that decision. One lazily created instance holds the application
 * context, a single-thread executor, a download-complete receiver and a map of waiting messages
 * keyed by int id. Init, refresh, new-message and download-complete work is queued on that one
 * executor, so these tasks run one after another. canDo chains the checks (package, last version,
 * begin/end dates, daily effect window, preinstall rule, network mode, resources, activities) and
 * yields a status string such as TO_RUN, TO_WAIT or an ERROR_ code. updateTrigger then sets an RTC
 * alarm for the next daily window start among the waiting messages.
 */
package com.lenovo.lsf.push.ui;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.lsf.push.log.Log2;
import com.lenovo.lsf.push.msg.Message2;
import com.lenovo.lsf.push.msg.MessageParser;
import com.lenovo.lsf.push.msg.PolicyItem;
import com.lenovo.lsf.push.msg.TargetApp;
import com.lenovo.lsf.push.msg.VersionRule;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.stat.FeedBackDataImpl;
import com.lenovo.lsf.push.stat.NacUtil;
import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.push.ui.download.DownloadHelper;
import com.lenovo.lsf.push.ui.download.DownloadRegistry;
import com.lenovo.lsf.push.ui.download.DownloadTask;
import com.lenovo.lsf.push.util.PrefStore;
import com.lenovo.lsf.push.util.PushUtil;
import com.lenovo.lsf.push.util.RegUtil;
import com.lenovo.lsf.push.util.SystemUtil;
import com.lenovo.lsf.push.util.ZipUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class DisplayTrigger {
	/**
	 * Created on the first getInstance call and never reset in this class.
	 */
	private static DisplayTrigger instance = null;
	final Context appContext;
	public final double earthRadius;
	/**
	 * Used to show notifications, check whether notifications are enabled, and report message
	 * statuses.
	 */
	DownloadReporter msgCache;
	DownloadManager downloadManager;
	private BroadcastReceiver downloadReceiver;
	/**
	 * Persistent counterpart of waitingMsgs; removeWaitingMsg deletes an id from both.
	 */
	WaitingStore waitingStore;

	/** the msgs waiting to be triggered */
	SparseArray<ArrayList<Message2>> waitingMsgs;
	/**
	 * Single thread, so queued tasks never overlap and run in submission order.
	 */
	ExecutorService executor;

	static void logDisplay(Context context, String msg) {
		Log2.debug(context, "DisplayTrigger", msg);
	}

	/**
	 * Synchronized so that two threads calling at once still get a single instance.
	 */
	public static synchronized DisplayTrigger getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayTrigger(context);
		}
		return instance;
	}

	private DisplayTrigger(Context context) {
		msgCache = DownloadReporter.getInstance(context);
		downloadReceiver = new DownloadReceiver(this);
		executor = Executors.newSingleThreadExecutor();
		earthRadius = 6.378137E06;
		appContext = context.getApplicationContext();
		waitingMsgs = new SparseArray<ArrayList<Message2>>();
		waitingStore = new WaitingStoreImpl(appContext);
		// Because the executor runs tasks in order, this init task finishes before any later
		// refresh, handleMsg or download-complete task starts.
		executor.execute(new InitTask(this));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.setPriority(1000);
		appContext.registerReceiver(downloadReceiver, intentFilter);
		downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Returns null when the message is exempt, carries no pkgInfo, or its package is found and the
	 * NAC test passes; otherwise returns the matching error status.
	 */
	private String checkPackage(Message2 msg) {
		String status = null;
		if (!MsgChecker.isExempt(msg)) {
			if (msg.pkgInfo != null) {
				if (MsgChecker.findPackage(appContext, msg) == null) {
					status = "ERROR_FAKE_PKG_NOT_FOUND";
				} else {
					if (!NacUtil.testNac(appContext)) {
						status = "ERROR_NAC_NOT_WORK";
					}
				}
			}
		}
		return status;
	}

	/**
	 * Any non-null status from checkPackage is returned unchanged, because every later step runs
	 * only on null or TO_RUN.
	 */
	String canDo(Message2 msg) {
		String fbid = msg.fbid;
		PolicyItem item = null;
		String status = checkPackage(msg);
		if (status == null) {
			// Fails when the message's lastver is not newer than the installed version of its
			// package.
			if (!matchLastVersion(msg.versionUri)) {
				logDisplay(appContext, "canDo : matchLastVersion=false");
				status = "ERROR_NOT_MATCH_LASTVERSION";
			} else if (msg.policy != null && msg.policy.item != null) {
				item = msg.policy.item;
				status = checkTime(msg);
				// ERROR_INVALID_TIME and ERROR_EXPIRED_TIME from checkTime fall through both
				// branches and are returned as they are.
				if (status.equals("TO_WAIT")) {
					logDisplay(appContext, "canDo : wait for Time, fbid=" + fbid);
				} else if (status.equals("TO_RUN")) {
					String effectTime = item.effectTime;
					long currentMillis = System.currentTimeMillis();
					// Example: "10:00-12:00" at 11:30 is in effect; "22:00-06:00" gives begin >=
					// end and counts as always in effect, as does a missing or invalid window,
					// since it parses to {-1, -1}.
					long[] effect = parseEffectTime(effectTime, currentMillis);
					long begin = effect[0];
					long end = effect[1];
					boolean inEffect;
					if (begin >= end) {
						logDisplay(appContext, "matchEffectTime >>> illegal begin>=end, return true. " + effectTime);
						inEffect = true;
					} else {
						inEffect = currentMillis >= begin && currentMillis <= end;
					}
					if (!inEffect) {
						logDisplay(appContext, "canDo : wait for EffectTime, fbid=" + fbid);
						status = "TO_WAIT";
					} else {
						if (!checkPreInstall(item.preInstalls)) {
							logDisplay(appContext, "canDo : wait for PreInstall, fbid=" + fbid);
							status = "TO_WAIT";
						} else {
							String netModes = item.netModes;
							boolean netMatch;
							if (netModes != null && netModes.length() > 0) {
								String modes = netModes.toLowerCase(Locale.getDefault());
								String netType = PushUtil.getNetType(appContext);
								logDisplay(appContext, "netType:" + netType);
								// Substring match on the lowercased list, e.g. "WIFI,mobile"
								// matches netType "wifi"; an empty netType never matches.
								netMatch = "".equals(netType) ? false : modes.contains(netType);
							} else {
								netMatch = true;
							}
							if (!netMatch) {
								logDisplay(appContext, "canDo : wait for NetModes, fbid=" + fbid);
								status = "TO_WAIT";
							}
						}
					}
				}
			} else {
				status = "TO_RUN";
			}
		}
		// Resources are checked only after every other check gave TO_RUN, and only for messages
		// that carry an intentUri.
		if ("TO_RUN".equals(status) && !TextUtils.isEmpty(msg.intentUri)) {
			status = getResStatus(msg);
		}
		// Checked last; null activities always match.
		if ("TO_RUN".equals(status) && item != null && !isInActivities(item.activities)) {
			logDisplay(appContext, "canDo : wait for activities, fbid=" + fbid + ", activities=" + item.activities);
			status = "TO_WAIT";
		}
		return status;
	}

	void removeWaitingMsg(int id) {
		waitingMsgs.remove(id);
		waitingStore.delete(id);
		logDisplay(appContext, "delete waiting msg >> id=" + id + ", count=1");
	}

	/**
	 * The intent is handled on the executor thread, not on the thread that delivered the
	 * broadcast.
	 */
	void onDownloadComplete(Intent intent) {
		executor.execute(new IntentTask(this, intent));
	}

	void preDownloadIfNeed(Message2 msg, DownloadRegistry downloadRegistry) {
		String url;
		if (msg.downloadInfo == null) {
			url = "";
		} else {
			url = msg.downloadInfo.url;
		}
		// Skips messages with no download URL, messages that already have a registered task for
		// their fbid, and messages failing the package check.
		if (!TextUtils.isEmpty(url) && downloadRegistry.getTask(msg.fbid) == null && checkPackage(msg) == null) {
			if (!matchLastVersion(msg.versionUri)) {
				logDisplay(appContext, "preDownloadIfNeed: matchLastVersion=false, return");
			} else if (!msgCache.isNotificationEnabled(msg)) {
				logDisplay(appContext, "Do not start predownload since notification is disabled.");
			} else if (msg.policy != null && msg.policy.item != null ? checkPreInstall(msg.policy.item.preInstalls) : true) {
				ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Wi-Fi is tested first, so a device connected to both counts as "wifi";
				// pre-downloading starts only then.
				String netType = wifiInfo != null && wifiInfo.isConnected() ? "wifi"
						: mobileInfo != null && mobileInfo.isConnected() ? "mobile" : "other";
				if ("wifi".equalsIgnoreCase(netType)) {
					logDisplay(appContext, "predownload app >>> fbid=" + msg.fbid + ", title=" + msg.title);
					Intent intent = DownloadHelper.buildDownloadIntent(appContext, msg.fbid, url, msg.title, "(pre_download)(wifi_only)");
					appContext.startService(intent);
				}
			}
		}
	}

	/** Keeps the newest 10 running msgs, drops expired ones and reports installed apps. */
	void checkRunningMsgs(DownloadRegistry downloadRegistry) {
		ArrayList<Message2> runningMsgs = MessageParser.getInstance(appContext).getRunningMsgs();
		int size = runningMsgs.size();
		logDisplay(appContext, "Running msg list size : " + size);
		// With 13 running msgs firstKept is 3, so indices 0-2 are marked ERROR_EXPIRED_COUNT; with
		// 10 or fewer it is zero or negative and none are.
		int firstKept = size - 10;
		for (int i = size - 1; i >= 0; i--) {
			Message2 msg = runningMsgs.get(i);
			if (i < firstKept) {
				msg.status = "ERROR_EXPIRED_COUNT";
				recordStatus(downloadRegistry, msg);
			} else if ("ERROR_EXPIRED_TIME".equals(checkTime(msg))) {
				msg.status = "ERROR_EXPIRED_TIME";
				recordStatus(downloadRegistry, msg);
			} else {
				String fbid = msg.fbid;
				DownloadTask task = downloadRegistry.getTask(fbid);
				// The install report needs a successful download and an installed version code at
				// least equal to targetVersion.
				if (task != null && task.status.equals("STATUS_SUCCESSFUL")) {
					AppInstall appData = AbstractData.getAppData(appContext, fbid);
					if (appData != null) {
						try {
							int targetVersion = Integer.parseInt(appData.targetVersion);
							if (SystemUtil.getVersionCode(appContext, appData.packageName) >= targetVersion) {
								DownloadReporter.getInstance(appContext).reportInstalled(appData);
							}
						} catch (RuntimeException e) {
							logDisplay(appContext, "checkApp : " + e);
						}
					}
				}
			}
		}
	}

	/**
	 * Drops messages whose preinstall list does not hold exactly one rule, whose single rule is
	 * preInstall=true without both min and max versions, or preInstall=false with either one set.
	 * Null messages and messages without a policy item or preinstall list stay.
	 */
	void validate(ArrayList<Message2> msgs) {
		if (msgs != null) {
			Iterator<Message2> iterator = msgs.iterator();
			while (iterator.hasNext()) {
				Message2 msg = iterator.next();
				if (msg != null && msg.policy != null && msg.policy.item != null && msg.policy.item.preInstalls != null) {
					List<VersionRule> rules = msg.policy.item.preInstalls;
					// An empty list also has a size other than 1 and is removed.
					if (msg.policy.item.preInstalls.size() != 1) {
						iterator.remove();
						Log2.debug(appContext, "DisplayTrigger.validate", "Remove SystemMsg, more than one preinstall-tag");
						continue;
					}
					VersionRule rule = rules.get(0);
					if (rule.preInstall) {
						if (!TextUtils.isEmpty(rule.minVersion) && !TextUtils.isEmpty(rule.maxVersion)) {
							continue;
						}
						iterator.remove();
						Log2.debug(appContext, "DisplayTrigger.validate",
								"Remove SystemMsg, required version info when preinstall is true");
						continue;
					}
					if (TextUtils.isEmpty(rule.minVersion) && TextUtils.isEmpty(rule.maxVersion)) {
						continue;
					}
					iterator.remove();
					Log2.debug(appContext, "DisplayTrigger.validate",
							"Remove SystemMsg, forbidden version info when preinstall is false");
				}
			}
		}
	}

	/** Returns the msgs to show here; msgs targeting another installed app are passed to it. */
	ArrayList<Message2> passToAppIfNeeded(ArrayList<Message2> msgs) {
		// Returns null for null input.
		ArrayList<Message2> result = null;
		if (msgs != null) {
			result = new ArrayList<Message2>();
			for (Message2 msg : msgs) {
				TargetApp target = msg.target;
				if (target != null) {
					// The target counts as present when its installed version code reaches
					// target.versionCode.
					if (SystemUtil.getVersionCode(appContext, target.packageName) >= target.versionCode) {
						boolean isMyself = appContext != null && appContext.getPackageName().equals(target.packageName);
						if (!isMyself) {
							Log2.verbose(appContext, "DisplayTrigger.passToAppifNeeded", "pass to app : " + target.packageName);
							String targetPkg = msg.target.packageName;
							if (!TextUtils.isEmpty(targetPkg)) {
								// Forwarded as the raw body to DisplayService in the target
								// package; the message is not added to result.
								Intent intent = new Intent("com.lenovo.lsf.intent.action.SYSTEM_MSG");
								intent.setClassName(targetPkg, DisplayService.class.getName());
								intent.putExtra("packageName", targetPkg);
								intent.putExtra("body", msg.body);
								appContext.startService(intent);
							}
							continue;
						}
						Log2.verbose(appContext, "DisplayTrigger.passToAppifNeeded", "pass to myself");
						result.add(msg);
						continue;
					}
					Log2.verbose(appContext, "DisplayTrigger.passToAppifNeeded", "target does not exist");
					// When the target is missing or too old, the message is kept only if
					// showAnyway is set.
					if (msg.showAnyway) {
						Log2.verbose(appContext, "DisplayTrigger.passToAppifNeeded", "show it anyway");
						result.add(msg);
					}
					continue;
				}
				result.add(msg);
			}
		}
		return result;
	}

	void showMsg(Message2 msg) {
		logDisplay(appContext, "showMsg >> id=" + msg.fbid);
		try {
			msgCache.showNotification(msg);
			String packageName = appContext.getPackageName();
			// The broadcast goes out only from non-service packages, with the registered sid as
			// action and the package name as category.
			if (!SystemUtil.isServicePackage(packageName)) {
				String fbid = msg.fbid;
				String title = msg.title;
				JSONObject regInfo = RegUtil.getRegInfo(appContext, packageName);
				if (regInfo == null) {
					Log2.info(appContext, "keyPushLog", "sendMsgBroadcast : no reg of " + packageName);
				} else {
					String sid = regInfo.optString("sid");
					if (TextUtils.isEmpty(sid)) {
						Log2.info(appContext, "keyPushLog", "sendMsgBroadcast : empty appid of " + packageName);
					} else {
						Intent intent = new Intent(sid);
						intent.putExtra("messagefbid", fbid);
						intent.putExtra("title", title);
						intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						intent.addCategory(packageName);
						PushUtil.sendBroadcast(appContext, intent, regInfo.optInt("engine_code"));
						Log2.info(appContext, "keyPushLog", "sendMsgBroadcast to " + packageName);
					}
				}
			}
		} catch (RuntimeException e) {
			logDisplay(appContext, "showMsg : " + e);
			FeedBackDataImpl.getInstance(appContext).displayError(msg, "ERROR_SHOW_MSG_EXCEPTION");
			msgCache.reportStatus(msg.fbid, null);
		}
	}

	/** Sets the alarm to the next effect begin time of the waiting msgs. */
	void updateTrigger() {
		// Only future starts compete for comingBegin. Starts already passed today (begin > 0, or
		// exactly now) compete for passedBegin; -1 from an invalid window is ignored. Example: at
		// 14:00 with windows starting 09:00 and 16:00 the alarm is 16:00; with only 09:00 it is
		// 09:00 tomorrow. With no candidates no alarm is set.
		long currentMillis = System.currentTimeMillis();
		long passedBegin = Long.MAX_VALUE;
		long comingBegin = Long.MAX_VALUE;
		for (int i = 0; i < waitingMsgs.size(); i++) {
			ArrayList<Message2> msgs = waitingMsgs.valueAt(i);
			// Id entries that hold more than one message are skipped.
			if (msgs.size() == 1) {
				Message2 msg = msgs.get(0);
				if (msg != null && msg.policy != null && msg.policy.item != null) {
					long begin = parseEffectTime(msg.policy.item.effectTime, currentMillis)[0];
					if (begin > currentMillis && begin < comingBegin) {
						comingBegin = begin;
					} else if (begin > 0L && begin < passedBegin) {
						passedBegin = begin;
					}
				}
			}
		}
		if (comingBegin != Long.MAX_VALUE) {
			updateTriggerAlarm(comingBegin);
		} else if (passedBegin != Long.MAX_VALUE) {
			// begin time already passed today, trigger at the same time tomorrow
			updateTriggerAlarm(AlarmManager.INTERVAL_DAY + passedBegin);
		}
	}

	/**
	 * preInstall=true needs the package installed with a version in range; preInstall=false needs
	 * a negative version code. A null list, or one without exactly one rule, passes.
	 */
	private boolean checkPreInstall(List<VersionRule> preInstalls) {
		boolean preInstallOk;
		if (preInstalls != null && preInstalls.size() == 1) {
			VersionRule rule = preInstalls.get(0);
			int versionCode = SystemUtil.getVersionCode(appContext, rule.packageName);
			boolean isInRange = isVersionInRange(rule, versionCode);
			preInstallOk = rule.preInstall && isInRange || !rule.preInstall && versionCode < 0;
		} else {
			preInstallOk = true;
		}
		return preInstallOk;
	}

	/**
	 * Example: min "100", max "200" and version 150 give true. A missing or non-numeric bound
	 * makes any installed version count as in range, while a negative version code is always out
	 * of range.
	 */
	private static boolean isVersionInRange(VersionRule rule, int versionCode) {
		boolean isInRange;
		if (versionCode >= 0) {
			try {
				int minVersion = Integer.parseInt(rule.minVersion);
				int maxVersion = Integer.parseInt(rule.maxVersion);
				isInRange = versionCode >= minVersion && versionCode <= maxVersion;
			} catch (NumberFormatException e) {
				isInRange = true;
			}
		} else {
			isInRange = false;
		}
		return isInRange;
	}

	/** parse "HH:mm-HH:mm" to today's begin and end millis, {-1, -1} if invalid */
	private static long[] parseEffectTime(String timeStr, long currentMillis) {
		long[] timeNum = { -1, -1 };

		if (!TextUtils.isEmpty(timeStr)) {
			// Hours 0-23 and minutes 0-59, each written with one or two digits, e.g. "9:05-18:30".
			String efmt = "^([0-9]|([0-1][0-9])|2[0-3]):([0-9]|[0-5][0-9])-([0-9]|([0-1][0-9])|2[0-3]):([0-9]|[0-5][0-9])$";
			if (Pattern.compile(efmt).matcher(timeStr).matches()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				// Keeps "yyyy-MM-dd " with its trailing space, so the concatenation below reads as
				// today's date plus the given time.
				String currentDate = sdf.format(new Date(currentMillis)).substring(0, 11);
				String[] timeArray = timeStr.split("-");
				try {
					Date beginDate = sdf.parse(currentDate + timeArray[0]);
					Date endDate = sdf.parse(currentDate + timeArray[1]);
					timeNum[0] = beginDate.getTime();
					timeNum[1] = endDate.getTime();
				} catch (ParseException e) {
				}
			}
		}

		return timeNum;
	}

	public final void refresh() {
		executor.execute(new RefreshTask(this));
	}

	public final void handleMsg(String msg) {
		executor.execute(new SetMsgTask(this, msg));
	}

	/**
	 * Number of resource download attempts made for fbid, kept in the "res_download" prefs;
	 * getResStatus stops at 5.
	 */
	int getResDownloadCount(String fbid) {
		PrefStore ps = new PrefStore(appContext, "res_download");
		return ps.getInt(fbid);
	}

	/**
	 * The status is stamped on the registered task if there is one, but it is reported to msgCache
	 * either way.
	 */
	void recordStatus(DownloadRegistry downloadRegistry, Message2 msg) {
		DownloadTask task = downloadRegistry.getTask(msg.fbid);
		if (task != null) {
			task.setStatus(msg.status);
			AbstractData.addAppDownload(appContext, "", "", msg.fbid, task.apkPath);
		}
		msgCache.reportStatus(msg.fbid, msg.status);
	}

	/**
	 * True when the file length equals the res_size extra, e.g. "1048576" and a 1048576-byte file.
	 * The zip is unpacked when a resDir exists, and the result is still true without one. A
	 * missing or non-numeric res_size throws NumberFormatException and gives false.
	 */
	private boolean resDownloaded(String fbid, Intent intent) {
		boolean resDownloaded = false;
		try {
			String lengthStr = intent.getStringExtra("res_size");
			int expectLength = Integer.parseInt(lengthStr);
			String resPath = DownloadReporter.getResPath(fbid, intent);
			if (!TextUtils.isEmpty(resPath)) {
				long resDownloadLength = new File(resPath).length();
				logDisplay(appContext, "File length=" + resDownloadLength + ",expectLength=" + expectLength);
				if (resDownloadLength == expectLength) {
					String resDir = DownloadReporter.getResDir(fbid);
					if (TextUtils.isEmpty(resDir)) {
						logDisplay(appContext, "Empty resDir, return.");
					} else {
						ZipUtil.unzip(appContext, resPath, resDir);
					}
					resDownloaded = true;
				}
			}
		} catch (RuntimeException e) {
			logDisplay(appContext, "resDownloaded : " + e);
		}
		return resDownloaded;
	}

	/**
	 * TO_RUN only strictly between begin and end. After end gives ERROR_EXPIRED_TIME; before
	 * begin, or exactly at begin or end, gives TO_WAIT. Missing or unparsable times give
	 * ERROR_INVALID_TIME.
	 */
	private static String checkTime(Message2 msg) {
		String checkTmStatus = "ERROR_INVALID_TIME";
		if (msg != null && msg.policy != null && msg.policy.item != null) {
			String begintime = msg.policy.item.beginTime;
			String endtime = msg.policy.item.endTime;
			if (begintime != null && endtime != null) {
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					Date beginDate = format.parse(begintime);
					Date endDate = format.parse(endtime);
					Date currentDate = new Date();
					if (currentDate.after(beginDate) && currentDate.before(endDate)) {
						checkTmStatus = "TO_RUN";
					} else if (currentDate.after(endDate)) {
						checkTmStatus = "ERROR_EXPIRED_TIME";
					} else {
						checkTmStatus = "TO_WAIT";
					}
				} catch (ParseException e) {
				}
			}
		}
		return checkTmStatus;
	}

	private String getResStatus(Message2 msg) {
		String canDoRes = null;
		try {
			Intent resIntent = Intent.parseUri(msg.intentUri, Intent.URI_INTENT_SCHEME);
			if (!resDownloaded(msg.fbid, resIntent)) {
				boolean doRes = false;
				long freeSpace = DownloadHelper.getFreeSpace();
				// 20971520 bytes is 20 * 1024 * 1024, i.e. 20 MB.
				long limitation = 20971520L;
				if (freeSpace < limitation) {
					logDisplay(appContext, "space in the filesystem is below 20MB availability. return.");
				} else {
					// The description fbid + "_res" is the key queryStatus uses to find an earlier
					// DownloadManager entry for this message.
					String desc = msg.fbid + "_res";
					int[] statusInfo = DownloadHelper.queryStatus(appContext, desc);
					int status = statusInfo[0];
					// A download still in progress means waiting, without enqueueing another one.
					if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
						doRes = true;
					} else {
						if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) {
							// Finished or failed entries are removed by their id (statusInfo[1])
							// before a retry is enqueued.
							downloadManager.remove(statusInfo[1]);
						}
						int times = getResDownloadCount(msg.fbid);
						if (times >= 5) {
							logDisplay(appContext, "res download time exceeds. return false.");
						} else {
							PrefStore resStore = new PrefStore(appContext, "res_download");
							// The counter is incremented before enqueueing, so an attempt that
							// finds no resZip also counts toward the limit of 5.
							resStore.putInt(msg.fbid, resStore.getInt(msg.fbid) + 1);
							String resUri = resIntent.getStringExtra("res_uri");
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(resUri));
							request.setTitle(msg.title);
							String netType = null;
							if (msg.policy != null && msg.policy.item != null) {
								netType = msg.policy.item.netModes;
								// Only a netModes of exactly "wifi" (trimmed, any case) limits the
								// download to Wi-Fi; "wifi,mobile" does not.
								if (netType != null && netType.trim().equalsIgnoreCase("wifi")) {
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
								}
							}
							request.setShowRunningNotification(false);
							request.setVisibleInDownloadsUi(false);
							String resZip = DownloadReporter.getResPath(msg.fbid, resIntent);
							if (TextUtils.isEmpty(resZip)) {
								logDisplay(appContext, "addResToDownload : resZip is empty");
							} else {
								request.setDestinationUri(Uri.parse("file://" + resZip));
								// Any earlier file at the destination is deleted before the new
								// download is enqueued.
								new File(resZip).delete();
								request.setDescription(desc);
								long id = downloadManager.enqueue(request);
								logDisplay(appContext, "start download res. id=" + id + ", filePath=" + resZip + ", title=" + msg.title + ", uri=" + resUri);
								doRes = true;
							}
						}
					}
				}
				// TO_WAIT while a download is running or was just started; otherwise the message
				// is given an error status.
				if (doRes) {
					logDisplay(appContext, "canDo : wait for ResDownload, fbid=" + msg.fbid);
					canDoRes = "TO_WAIT";
				} else {
					logDisplay(appContext, "res can not be downloaded, to be removed.");
					canDoRes = "ERROR_BIG_NOTIF_RES_DOWNLOAD_FAILED";
				}
			} else {
				canDoRes = "TO_RUN";
			}
		} catch (URISyntaxException e) {
			logDisplay(appContext, "getResStatus : " + e);
			canDoRes = "ERROR_BIG_NOTIF_URI_SYNTAX_EXCEPTION";
		}

		return canDoRes;
	}

	/**
	 * Example: installed version 30 with lastver "31" matches, while lastver "30" does not.
	 * Missing extras, a bad URI or any runtime error, such as a non-numeric lastver, count as a
	 * match.
	 */
	private boolean matchLastVersion(String uri) {
		boolean match;
		try {
			Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			String lastVer = intent.getStringExtra("lastver");
			String packname = intent.getStringExtra("packname");
			if (TextUtils.isEmpty(lastVer) || TextUtils.isEmpty(packname)) {
				match = true;
			} else {
				int oldVer = SystemUtil.getVersionCode(appContext, packname);
				int newVer = Integer.valueOf(lastVer);
				match = oldVer < newVer;
				Log2.debug(appContext, "DisplayTrigger.matchLastVersion", "match:" + match + ",old version:" + oldVer + ", new version:" + newVer);
			}
		} catch (URISyntaxException e) {
			match = true;
			Log2.error(appContext, "DisplayTrigger.matchLastVersion", "URISyntaxException =" + e + ". return match.");
		} catch (RuntimeException e) {
			match = true;
			Log2.error(appContext, "DisplayTrigger.matchLastVersion", "RuntimeException =" + e + ". return match.");
		}
		return match;
	}

	/**
	 * Example: "com.a, com.b" matches when the own package is com.b, since entries are trimmed and
	 * compared exactly; null matches any package.
	 */
	final boolean isInActivities(String activities) {
		boolean match = true;
		if (activities != null) {
			match = false;
			String pkgname = SystemUtil.getPackageName(appContext);
			String[] acs = activities.split(",");
			for (String ac : acs) {
				if (pkgname.equals(ac.trim())) {
					match = true;
					break;
				}
			}
		}
		return match;
	}

	/**
	 * Any parse exception is logged and yields null.
	 */
	final ArrayList<Message2> parseMsgs(String str) {
		ArrayList<Message2> msgs = null;
		try {
			msgs = MessageParser.parse(str);
		} catch (Exception e) {
			Log2.error(appContext, "DisplayTrigger", "parseMsg : " + e);
		}
		return msgs;
	}

	private void updateTriggerAlarm(long triggerAtMillis) {
		AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = SystemUtil.buildIntent(appContext, "com.lenovo.lsf.intent.internal.CHECK_SYSTEM_MSG");
		// A fixed request code with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so each set
		// replaces the previous alarm; RTC does not wake the device.
		PendingIntent pi = PendingIntent.getService(appContext, 987654321, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.set(AlarmManager.RTC, triggerAtMillis, pi);
		logDisplay(appContext, "updateTriggerAlarm : " + new Date(triggerAtMillis).toString());
	}

	/**
	 * Returns the live map, not a copy, so callers share state with this instance.
	 */
	public final SparseArray<ArrayList<Message2>> getWaitingMsgs() {
		return waitingMsgs;
	}
}
