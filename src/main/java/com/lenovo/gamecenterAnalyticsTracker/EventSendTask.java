/*
 * Posts one analytics event to the tracker URL on the tracker's background looper, retrying up to
 * three times. A 200 reply counts as success when its JSON object has status "success" or when it
 * is a JSON array. A callback task tries only once and hands the result and its listener to the
 * tracker's callbackHandler.
 */
package com.lenovo.gamecenterAnalyticsTracker;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventSendTask
  implements Runnable
{
  public EventSendTask(gmAnalyticsTracker tracker, String category, String action, 
    gmParamMap map, boolean notifyResult)
  {
    this.tracker = tracker;
    this.category = category;
    this.action = action;
    if (map != null) {
      this.params = map.clone();
    }
    this.notifyResult = notifyResult;
    // The listener is captured now, so a later trackEventCallback that replaces tracker.listener
    // does not change who this task notifies.
    this.listener = tracker.listener;
    Log.i(gmAnalyticsTracker.TAG, " runnable"+this);
  }

  @Override
  public final void run()
  {
    // Built once before the loop, so every retry resends the same requestId.
    String body = TrackerUtils.buildCommonParams(this.tracker.mContext) + TrackerUtils.buildEventParams(this.category, this.action, this.params);
    int retry = 0;
    boolean complete = false;
    boolean isSuccess = false;
    // up to three attempts; a callback request stops after the first one
    while (complete == false) {
      retry++;
      // A third failed try still sleeps, then retry reaches 4 and the loop ends: at most three
      // posts and about 3.6 s of pauses.
      if(retry>3){
    	  break;
      }
      Log.i(gmAnalyticsTracker.TAG, " url="+tracker.trackerUrl+" param="+body+" retry="+retry);
      if (!TrackerUtils.isNetworkAvailable(this.tracker.mContext)) {
    	 isSuccess=false;
      } else {
    	  String[] jsonResult = TrackerUtils.postJson(tracker.trackerUrl, body);
          if (jsonResult[0].equals("200")) {
        	String postResult = jsonResult[1];
            boolean parseSuccess = false;
        	
        	// case 1: object 
        	try{
        		new JSONObject(postResult);
        		parseSuccess = true;
        	}catch(JSONException e){
        	}

        	// case 2: array 
        	if(!parseSuccess){
        		try{
                	new JSONArray(postResult);
                	parseSuccess = true;
                }catch(JSONException e){
                }
        	}
        	
        	isSuccess = parseSuccess;
        	if(parseSuccess){
        		try {
                     // An array body throws here and lands in the catch with isSuccess still true,
                     // so it ends as success; an object whose status is not "success" is retried.
                     JSONObject resultObj = new JSONObject(jsonResult[1]);
                     String status = resultObj.optString("status");
                    	 if ("success".equals(status)) {
                    	   complete = true;
                    	   isSuccess = true;
                    	 } else {
                    	   isSuccess = false;
                    	 }
                   } catch (JSONException e) {
                     complete = true;
                     e.printStackTrace();
                   } 
        	}
         }else if(jsonResult[0].equals("500") || jsonResult[0].equals("400")){
       	  isSuccess = false;
       	  complete = true;
         } else {
       	  isSuccess = false;
         }
      }
      if (notifyResult) {
    	  complete = true;
      }
      if (complete == false) {
        try {
	    	// Runs on the tracker's single handler thread, so this pause also holds back any
	    	// queued event tasks.
	    	Thread.sleep(1200);			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
      } else {
        if (notifyResult) {
        	int what = gmAnalyticsTracker.MSG_FAILURE;
          if (isSuccess) {
        	  what = gmAnalyticsTracker.MSG_SUCCESS;
          }
          this.tracker.callbackHandler.obtainMessage(what, listener).sendToTarget();
        }
        break;
      }
    }

  }

  final gmAnalyticsTracker tracker;
  private String category = null;
  private String action = null;
  private gmParamMap params = null;

  private boolean notifyResult = false;
  private final RequestListener listener;
}
