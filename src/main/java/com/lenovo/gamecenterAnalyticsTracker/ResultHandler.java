/*
 * Delivers send results on the main thread: MSG_SUCCESS and MSG_FAILURE call onFinish(true) or
 * onFinish(false) on the listener carried in msg.obj.
 */
package com.lenovo.gamecenterAnalyticsTracker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ResultHandler extends Handler
 {
   ResultHandler(gmAnalyticsTracker tracker) {
     super(Looper.getMainLooper());
     this.tracker = tracker;
   }

   @Override
   public final void handleMessage(Message msg) {
     switch (msg.what) {
     case gmAnalyticsTracker.MSG_SUCCESS:
    	 // Skipped once destroy() has cleared tracker.listener, so late results are dropped.
    	 if(tracker.listener!=null)
    		 ((RequestListener) msg.obj).onFinish(true);
       break;
     case gmAnalyticsTracker.MSG_FAILURE:
    	 if(tracker.listener!=null)
    		 ((RequestListener) msg.obj).onFinish(false);
       break;
     default:
       super.handleMessage(msg);
     }
   }

   final gmAnalyticsTracker tracker;
 }
