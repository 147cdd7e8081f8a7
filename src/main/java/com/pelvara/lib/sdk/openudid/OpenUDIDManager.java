/*
 * Resolves a device id into static state. A saved id in private preferences ends init at once;
 * otherwise services answering a fixed intent action are bound one at a time, each asked for its
 * id and unbound before the next. When none remain, the id reported most often wins, else one is
 * generated; it is saved and initialised set, so the id is ready only after the last callback.
 */
package com.pelvara.lib.sdk.openudid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.facebook.common.internal.Objects;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class OpenUDIDManager implements ServiceConnection
{
	private final static String PREF_KEY = "openudid";
	/**
	 * Shared across managers and read by getUDID; null until init loads or resolves an id.
	 */
	private static String udid;

	private static boolean initialised = false;

	private final SharedPreferences prefs;

	private List<ResolveInfo> serviceInfos;
	private final Context context;
	private final Random random;
	private Map<String, Integer> counts;
	private OpenUDIDManager(final Context context) {
		prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		this.context = context;
		random = new Random();
		counts = new HashMap<String, Integer>();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// A nonce: the reply counts only if its first int echoes it.
			data.writeInt(random.nextInt());
			service.transact(1, data, reply, 0);
			// Rewind to read the written nonce back for the comparison.
			data.setDataPosition(0);
			if (data.readInt() == reply.readInt()) {
				final String newUDID = reply.readString();
				if (newUDID != null) {
					if (counts.containsKey(newUDID)) {
						counts.put(newUDID, counts.get(newUDID) + 1);
					} else {
						counts.put(newUDID, 1);
					}
				}
			}
		} catch (RemoteException e) {
		} finally {
			data.recycle();
			reply.recycle();
		}
		// Reached even after a RemoteException, so each service is released before the next is
		// tried.
		context.unbindService(this);
		bindNextService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}



	private void saveUDID() {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_KEY, udid);
		editor.commit();
	}

	private void generateUDID() {
		// ANDROID_ID is replaced by 64 random bits when null, under 15 characters, or equal to the
		// listed value.
		udid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (udid == null || "9774d56d682e549c".equals(udid) || udid.length() < 15) {
			final SecureRandom secureRandom = new SecureRandom();
			// Hex drops leading zeros, so the id may be shorter than 16 characters; 255 gives ff.
			udid = new BigInteger(64, secureRandom).toString(16);
		}
	}

	private void bindNextService() {
		if (serviceInfos.size() > 0) {
			final ServiceInfo servInfo = serviceInfos.get(0).serviceInfo;
			final Intent intent = new Intent();
			intent.setComponent(new ComponentName(servInfo.applicationInfo.packageName, servInfo.name));
			boolean bound = false;
			try {
				bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
			}
			// The head is dropped after each bind attempt, so the list shrinks to empty and the chain
			// ends in the else branch.
			serviceInfos.remove(0);
			// A service that cannot be bound never calls back, so the chain moves on here.
			if (!bound)
				bindNextService();
		}
		else {
			// Reached at once when the query finds no services, making init synchronous then.
			pickMostFrequent();
			if (udid == null)
				generateUDID();
			saveUDID();
			initialised = true;
		}
	}

	private void pickMostFrequent() {
		if (!counts.isEmpty()) {
			final Comparator<String> comparator = new ValueComparator();
			// Keys are ordered by descending count: for a=1, b=3, compare(a, b) is 1, so firstKey
			// is b.
			final TreeMap<String, Integer> sortedCounts = new TreeMap<String, Integer>(comparator);
			sortedCounts.putAll(counts);
			udid = sortedCounts.firstKey();
		}
	}

	//get the udid with this function
	public static String getUDID() {
		// Before initialisation this only logs; the returned udid may still be null.
		if (!initialised)
			PelvaraLog.error("OpenUDID", "Initialisation isn't done");
		return udid;
	}

	public static boolean isInitialised() {
		return initialised;
	}


	public static void init(final Context context) {

		final OpenUDIDManager manager = new OpenUDIDManager(context);
		udid = manager.prefs.getString(PREF_KEY, null);

		if (udid == null) {
			final Intent intent = new Intent("com.weibangong.engineering.openudid.GETUDID");

			manager.serviceInfos = context.getPackageManager().queryIntentServices(intent, 0);

			if (manager.serviceInfos != null) {
				manager.bindNextService();
			}
		}
		else
			initialised = true;
	}

	/**
	 * Equal counts compare as 0, so the sorted map keeps just one of the tied ids.
	 */
	private class ValueComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			return counts.get(arg0) < counts.get(arg1) ? 1 : Objects.equal(counts.get(arg0), counts.get(arg1)) ? 0 : -1;
		}
	}
}
