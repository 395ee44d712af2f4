/*
 * Creates a DatabaseThread and starts it from its constructor, handing it a Handler bound to the
 * supplied looper, or to the context's main looper by default.
 */
package com.renlemex.renlemex.data.database.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlemex.renlemex.data.database.threadding.DatabaseThread;

public class DatabaseModel {

    private Handler handler;
    private Context context;
    private DatabaseThread databaseThread;

    public DatabaseModel(Context context) {
        // Defaulting to the main looper makes work posted through the handler run on the UI
        // thread.
        this(context, context.getMainLooper());
    }

    public DatabaseModel(Context context, Looper mainLooper) {
        this.context = context;
        handler = new Handler(mainLooper);
        databaseThread = new DatabaseThread(context, handler);
        // Every new DatabaseModel starts a thread of its own.
        databaseThread.start();
    }

    public DatabaseThread getDatabaseThread() {
        return databaseThread;
    }
}
