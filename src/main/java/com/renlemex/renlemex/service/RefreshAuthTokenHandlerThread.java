/*
 * Runs posted tasks one at a time on a dedicated background thread named after the class. Call
 * start, then prepareHandler, before postTask, because workerHandler stays null until
 * prepareHandler builds it on this thread's looper.
 */
package com.renlemex.renlemex.service;

import android.os.Handler;
import android.os.HandlerThread;

public class RefreshAuthTokenHandlerThread extends HandlerThread {

  private static final String TAG = RefreshAuthTokenHandlerThread.class.getSimpleName();
  private Handler workerHandler;

  public RefreshAuthTokenHandlerThread() {
    super(TAG);
  }

  public void postTask(Runnable task){
    workerHandler.post(task);
  }

  public void prepareHandler(){
    workerHandler = new Handler(getLooper());
  }
}
