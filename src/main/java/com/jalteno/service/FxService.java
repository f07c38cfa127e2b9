package com.jalteno.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalteno.application.MyApplication;

/**
 * Shows the floating battery badge while it runs. The badge lives on the application the system
 * created.
 */
public class FxService extends Service {

	@Override
	public void onCreate() {
		// The cast needs the application to be a MyApplication. The badge exists only while this
		// service runs.
		super.onCreate();
		((MyApplication) getApplication()).createView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((MyApplication) getApplication()).removeView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started.
		return null;
	}
}
