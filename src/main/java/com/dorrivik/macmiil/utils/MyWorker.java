/*
 * A WorkManager worker that the framework builds from a context and parameters and whose doWork it
 * runs on a background thread.
 */
package com.dorrivik.macmiil.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";
    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public ListenableWorker.Result doWork() {

        return null;
    }
}
