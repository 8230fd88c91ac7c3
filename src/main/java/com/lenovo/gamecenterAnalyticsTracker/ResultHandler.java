package com.lenovo.gamecenterAnalyticsTracker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ResultHandler extends Handler
 {
   ResultHandler(gmAnalyticsTracker t) {
     super(Looper.getMainLooper());
     this.tracker = t;
   }

   @Override
   public final void handleMessage(Message msg) {
     switch (msg.what) {
     case 1:
    	 if(tracker.listener!=null)
    		 ((RequestListener) msg.obj).onFinish(true);
       break;
     case 2:
    	 if(tracker.listener!=null)
    		 ((RequestListener) msg.obj).onFinish(false);
       break;
     default:
       super.handleMessage(msg);
     }
   }

   final gmAnalyticsTracker tracker;
 }
