/*
 * Handles crashes from uncaught exceptions. It builds a text report with the time, device, Android
 * version, app version, the exception, its stack trace and one level of cause. The report is
 * logged, appended to a per-day file in the app's private storage, and the exception is then
 * passed on to the default handler captured at construction. The GbrowserActivity is needed both
 * for the version lookup and for openFileOutput.
 */
package com.dradazo.gbrowser.Utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dradazo.gbrowser.activities.GbrowserActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private final static String TAG = TopExceptionHandler.class.getSimpleName();
	private GbrowserActivity app;
	/**
	 * Captured when the instance is created, so it is whatever handler was the default before this
	 * one is installed; uncaughtException ends by delegating to it.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;

	public TopExceptionHandler(GbrowserActivity app) {
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;
	}

	public void uncaughtException(Thread t, Throwable e) {

		StackTraceElement[] arr = e.getStackTrace();
        StringBuilder report = new StringBuilder();
        
        final String LINE_SEPARATOR = "\n";
        
        final String mobileBrand = Build.BRAND;
        final String mobileModel = Build.MODEL;
        final String androidSdk = Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE +")";
        // The version comes from the activity's view holder; if this lookup throws, the report is
        // never written and the previous handler is never reached.
        final String apkVersion = app.getViewHolder().getVersionName(app.getCtx()) + "(" + app.getViewHolder().getVersionCode(app.getCtx()) +")";
        final String curTime = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.getDefault()).format(new Date());
        
        //Report Exception occured time, mobile brand, model, version and app version.
        report.append("--------- " + curTime + " ---------\n\n");
        report.append("--------- Mobile and APP Information ---------\n\n");
        report.append("    Mobile Brand: "                   ).append(mobileBrand).append(LINE_SEPARATOR);
        report.append("    Mobile Model: "                   ).append(mobileModel).append(LINE_SEPARATOR);
        report.append("    Android Sdk: "                    ).append(androidSdk).append(LINE_SEPARATOR);
        report.append("    Apk Project Name: "               ).append("SampleProject").append(LINE_SEPARATOR);
        report.append("    Apk Version: "                    ).append(apkVersion).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        report.append("-------------------------------" + LINE_SEPARATOR).append(LINE_SEPARATOR);
        
        
        //Print detail exception
        report.append("--------- Exception Information ---------\n\n");
        report.append("    ").append(e.toString()).append(LINE_SEPARATOR);
        report.append(LINE_SEPARATOR);
        report.append("-------------------------------" + LINE_SEPARATOR).append(LINE_SEPARATOR);
        
        //Print stack trace
        report.append("--------- Stack trace ---------\n\n");
        for (StackTraceElement e1 : arr) {
        	report.append("    ");
            report.append(e1.toString()).append(LINE_SEPARATOR);
        }
        report.append("-------------------------------" + LINE_SEPARATOR).append(LINE_SEPARATOR);
        
        // If the exception was thrown in a background thread inside
        // AsyncTask, then the actual exception can be found with getCause
        report.append("--------- Cause ---------\n\n");
        // Only the direct cause and its stack trace are reported; causes further down the chain
        // are not followed.
        Throwable cause = e.getCause();
        if (cause != null) {
            report.append(cause.toString()).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
            arr = cause.getStackTrace();
            for (StackTraceElement e1 : arr) {
            	report.append("    ");
                report.append(e1.toString()).append(LINE_SEPARATOR);
            }
        }
        report.append("-------------------------------" + LINE_SEPARATOR).append(LINE_SEPARATOR);
        
        Log.d(TAG, "uncaughtException report: \n" + report);
        
        try {
        	String dateStr = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
			// The file name carries only the date, and MODE_APPEND adds to it, so every crash on
			// one day collects in one file in the app's private files directory; a write failure
			// is only logged.
			FileOutputStream trace = app.openFileOutput(dateStr + "_error.trace", Context.MODE_APPEND);
			trace.write(report.toString().getBytes());
			trace.close();
		} catch (IOException ioe) {
			Log.d(TAG, "Create or update error trace failed!!");
		}
        
        // Delegating last lets the previous handler do its usual work, such as ending the process,
        // only after the report has been saved.
        defaultUEH.uncaughtException(t, e);
    }

}
