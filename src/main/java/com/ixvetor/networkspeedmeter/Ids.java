package com.ixvetor.networkspeedmeter;

/** Notification icons for the speeds 0 to 999 Kb/s: kb[n] is R.drawable.kbn. */
public class Ids {

	public static final int[] kb = new int[1000];

	static {
		try {
			for (int i = 0; i < kb.length; i++) {
				kb[i] = R.drawable.class.getField("kb" + i).getInt(null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
