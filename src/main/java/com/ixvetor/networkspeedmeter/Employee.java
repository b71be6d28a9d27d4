package com.ixvetor.networkspeedmeter;

import android.graphics.Bitmap;

/** One promo from the promo server: its icon, the three fields of details.php and the install flag. */
public class Employee {

	Bitmap icon;
	String name;
	String description;
	String link;
	String install;

	public Employee(Bitmap icon, String name, String description, String link, String install) {
		this.icon = icon;
		this.name = name;
		this.description = description;
		this.link = link;
		this.install = install;
	}
}
