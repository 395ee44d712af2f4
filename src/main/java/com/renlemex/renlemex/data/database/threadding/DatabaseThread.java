package com.renlemex.renlemex.data.database.threadding;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread for database work, with its own looper once started. It keeps the context and the
 * handler that DatabaseModel hands it, through which results go back to the caller's looper.
 */
public class DatabaseThread extends HandlerThread {

    private Context context;
    private Handler handler;

    public DatabaseThread(Context context, Handler handler) {
        super("DATABASE_THREAD");
        this.context = context;
        this.handler = handler;
    }
}
