/*
 * Queues analytics messages and sends each one as an HTTP request from a background worker thread.
 * Calling create reads the browser user agent, the device id and a private preferences store,
 * queues a launch message and starts the worker thread. sendEvent appends further messages and
 * wakes the worker. The worker takes messages from the shared static queue in order. It makes a
 * launch request only when no user key is stored yet, and saves any user key the server returns so
 * that later event requests carry it.
 */
package com.lansavia.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Optimizer implements Runnable {
	private static final String URL = "http://mievents.lansavia.com/";
	/**
	 * Static, so every instance and every worker thread it starts read and remove from this same
	 * list.
	 */
	private static final List<Message> queue = Collections.synchronizedList(new ArrayList<Message>());
	private final String appKey, userAgent, imei;
	/**
	 * Loaded from preferences when the launch message is handled, or set from a server reply;
	 * stays null until then and is sent as the user key header on event requests.
	 */
	private String userid = null;
	private final SharedPreferences sharedPreferences;

	private Optimizer(final Activity activity,
			final String appKey) {
		this.appKey = appKey;
		userAgent = new WebView(activity).getSettings().getUserAgentString();
		imei = ((TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		sharedPreferences = activity.getSharedPreferences("MI-UserKey",
				Context.MODE_PRIVATE);
		// Queued before the thread starts, so the launch message is the first one the worker
		// handles.
		queue.add(new Message("LAUNCH", null, true));
		new Thread(this).start();
	}

	public static Optimizer create(final Activity activity,
			final String appKey) {
		return new Optimizer(activity, appKey);
	}

	public void sendEvent(final String type,
			final String parameters) {
		queue.add(new Message(type, parameters, false));
		// Uses the monitor that run waits on, which ends the worker's timed wait early.
		synchronized (this) {
			notifyAll();
		}
	}

	public String getUserId() {
		return userid;
	}

	@Override
	public final void run() {
		try {
			do {
				if (!queue.isEmpty()) {
					final Message message = queue.remove(0);
					if (message.isLaunch) {
						// When a stored key exists, an OPEN event is sent in place of the launch
						// request.
						userid = sharedPreferences.getString("MI-UserKey",
								null);
						if (userid == null) {
							sendHttp(message);
						} else {
							sendHttp(new Message("OPEN", null, false));
						}
					} else {
						sendHttp(message);
					}
				}
				try {
					synchronized (this) {
						// The empty check happens while holding the lock, so a notifyAll from
						// sendEvent cannot fall between the check and the wait; it blocks until
						// wait releases the monitor.
						if (queue.isEmpty()) {
							// The 10-second bound makes the loop check the queue again even if no
							// notify arrives.
							wait(10000);
						}
					}
				} catch (final InterruptedException e) {
				}
			} while (true);
		} catch (final Throwable t) {
			// On any Throwable, pending messages are dropped and a new thread runs this same
			// Runnable from the start.
			queue.clear();
			new Thread(this).start();
		}
	}

	private void sendHttp(final Message message) {
		// Makes up to three attempts: a 200 reply returns at once, and any other code or exception
		// disconnects, yields and tries again.
		for (int i = 0; i < 3; ++i) {
			HttpURLConnection httpConn = null;
			try {
				final URL connUrl = new URL(URL
						+ (message.isLaunch ? "Launch" : "Event"));
				httpConn = (HttpURLConnection) connUrl
						.openConnection();
				httpConn.setUseCaches(false);
				httpConn.setDoInput(true);
				httpConn.setDoOutput(true);
				httpConn.setRequestProperty("User-Agent", userAgent);
				httpConn.setRequestProperty("X-MI-Version", "1.0");
				if (message.isLaunch) {
					httpConn.setRequestProperty("X-MI-Uid", imei);
					httpConn.setRequestProperty("X-MI-AppKey", appKey);
				} else {
					httpConn.setRequestProperty("X-MI-UserKey", userid);
					httpConn.setRequestProperty("X-MI-Type", "" + message.type);
					if (message.parameters != null) {
						httpConn.setRequestProperty("X-MI-Parameters",
								message.parameters);
					}
				}

				if (httpConn.getResponseCode() == 200) {
					final BufferedReader br = new BufferedReader(
							new InputStreamReader(httpConn.getInputStream()));
					for (String l = br.readLine(); l != null; l = br.readLine()) {
						// Each body line is read as key=value; for example, "X-MI-UserKey=abc"
						// splits into two parts and stores "abc", while a value that contains "="
						// splits into more parts and is ignored.
						final String[] t = l.split("=");
						if (t.length == 2 && t[0].equals("X-MI-UserKey")) {
							final SharedPreferences.Editor e = sharedPreferences
									.edit();
							e.putString("MI-UserKey", t[1]);
							e.commit();
							userid = t[1];
						}
					}
					br.close();
					httpConn.disconnect();
					// success, no retry needed
					return;
				} else {
					httpConn.disconnect();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			Thread.yield();
		}
	}

	private static class Message {
		private final String type, parameters;
		private final boolean isLaunch;

		protected Message(final String type,
				final String parameters, final boolean isLaunch) {
			this.type = type;
			this.parameters = parameters;
			this.isLaunch = isLaunch;
		}
	}
}
