package com.lenovo.lsf.push.msg;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads pushed system messages. The text is one message or a JSON array of them; a message is
 *
 * <pre>
 * {"fbid": "1001", "title": "New level", "showAnyway": false,
 *  "versionUri": "intent:#Intent;S.packname=com.example.game;S.lastver=5;end",
 *  "intentUri": "intent:#Intent;S.res_uri=http://host/res.zip;S.res_size=2048;end",
 *  "target": {"packageName": "com.example.game", "versionCode": 3},
 *  "pkgInfo": {"packageName": "com.example.needed"},
 *  "policy": {"beginTime": "2024-01-01 08:00", "endTime": "2024-01-31 22:00", "effectTime": "08:00-22:00",
 *             "netModes": "wifi,mobile", "activities": "com.example.game",
 *             "preInstalls": [{"packageName": "com.example.game", "preInstall": true, "minVersion": "1", "maxVersion": "9"}]},
 *  "download": {"url": "http://host/app.apk"}}
 * </pre>
 *
 * Only "fbid" is required, and a policy needs its beginTime and endTime. The body of each message is its own JSON text.
 */
public final class MessageParser {
	/** the shared preferences that hold the shown messages not yet ended, fbid to body */
	public static final String RUNNING = "push_running";

	private static MessageParser instance = null;
	private final Context context;

	private MessageParser(Context context) {
		// The application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first context wins; later ones are ignored.
	 */
	public static synchronized MessageParser getInstance(Context context) {
		if (instance == null) {
			instance = new MessageParser(context);
		}
		return instance;
	}

	/** The messages shown and not yet ended, oldest first. */
	public ArrayList<Message2> getRunningMsgs() {
		ArrayList<Message2> msgs = new ArrayList<Message2>();
		// An empty store reads as "{}" and gives an empty list.
		String running = context.getSharedPreferences(RUNNING, Context.MODE_PRIVATE).getString(RUNNING, "{}");
		try {
			// One unreadable body stops the loop. Messages read before it are still returned.
			JSONObject bodies = new JSONObject(running);
			Iterator<String> fbids = bodies.keys();
			while (fbids.hasNext()) {
				// A body may itself be an array, so one fbid can give several messages.
				msgs.addAll(parse(bodies.getString(fbids.next())));
			}
		} catch (JSONException e) {
			// the store holds only texts that parsed once
		}
		return msgs;
	}

	public static ArrayList<Message2> parse(String text) throws JSONException {
		// text must not be null.
		String trimmed = text.trim();
		// Trimmed first, so " [{...}]" is still read as an array. A single "{...}" becomes a
		// one-element array.
		JSONArray array = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONArray().put(new JSONObject(trimmed));
		ArrayList<Message2> msgs = new ArrayList<Message2>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Message2 msg = new Message2();
			// A message without fbid throws and fails the whole text, not only that message.
			msg.fbid = json.getString("fbid");
			// An absent title gives "", not null, unlike the policy fields.
			msg.title = json.optString("title");
			// The message's own object written back out. From an array, each message gets only its
			// element.
			msg.body = json.toString();
			msg.versionUri = json.optString("versionUri");
			msg.intentUri = json.optString("intentUri");
			msg.showAnyway = json.optBoolean("showAnyway");
			msg.target = parseApp(json.optJSONObject("target"));
			msg.pkgInfo = parseApp(json.optJSONObject("pkgInfo"));
			JSONObject policy = json.optJSONObject("policy");
			if (policy != null) {
				msg.policy = new Message2.Policy();
				msg.policy.item = parsePolicy(policy);
			}
			JSONObject download = json.optJSONObject("download");
			if (download != null) {
				msg.downloadInfo = new Message2.DownloadInfo();
				msg.downloadInfo.url = download.optString("url");
			}
			msgs.add(msg);
		}
		return msgs;
	}

	private static TargetApp parseApp(JSONObject json) {
		TargetApp app = null;
		if (json != null) {
			app = new TargetApp();
			app.packageName = json.optString("packageName");
			// Absent or unreadable gives 0. A numeric string such as "3" is read as 3.
			app.versionCode = json.optInt("versionCode");
		}
		return app;
	}

	private static PolicyItem parsePolicy(JSONObject json) throws JSONException {
		PolicyItem item = new PolicyItem();
		// Null rather than "" when absent, so a missing field can be told from an empty one.
		item.beginTime = json.optString("beginTime", null);
		item.endTime = json.optString("endTime", null);
		item.effectTime = json.optString("effectTime", null);
		item.netModes = json.optString("netModes", null);
		item.activities = json.optString("activities", null);
		JSONArray rules = json.optJSONArray("preInstalls");
		if (rules != null) {
			item.preInstalls = new ArrayList<VersionRule>();
			for (int i = 0; i < rules.length(); i++) {
				// An element that is not an object throws and fails the whole text.
				JSONObject ruleJson = rules.getJSONObject(i);
				VersionRule rule = new VersionRule();
				rule.packageName = ruleJson.optString("packageName");
				rule.preInstall = ruleJson.optBoolean("preInstall");
				// Kept as text, for example "1" and "9".
				rule.minVersion = ruleJson.optString("minVersion", null);
				rule.maxVersion = ruleJson.optString("maxVersion", null);
				item.preInstalls.add(rule);
			}
		}
		return item;
	}
}
