// Stand-in for an internal class of Google's Play services library (no registry serves it):
// only the one method this app calls, running the Runnable on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzagr {

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
