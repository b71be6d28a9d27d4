package com.cyleto.myexitadd;

import android.graphics.Bitmap;

/** One exit ad: the feed's count, the advertised package, its image URL and the image. */
public class ExitAddVar {

	String config;
	String packagename;
	String iconurl;
	Bitmap icon;

	public ExitAddVar() {
	}

	public ExitAddVar(String config, String packagename, String iconurl, Bitmap icon) {
		this.config = config;
		this.packagename = packagename;
		this.iconurl = iconurl;
		this.icon = icon;
	}

	public String getConfig() {
		return config;
	}

	public String getPackagename() {
		return packagename;
	}

	public Bitmap getIcon() {
		return icon;
	}
}
