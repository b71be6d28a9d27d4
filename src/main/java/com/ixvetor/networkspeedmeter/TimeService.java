/*
 * Runs a timer task once a day while the service is alive. The task asks a remote switch endpoint
 * whether promotion is on. When the reply is "on", it downloads an icon scaled down to about 512
 * pixels, fetches an "@"-separated detail string and an install value, and stores them as an
 * Employee row through DBhelper. The timer starts in onCreate and is cancelled in onDestroy.
 */
package com.ixvetor.networkspeedmeter;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeService extends Service {
	
	/**
	 * Period of the fixed-rate schedule; the first run happens immediately because the delay is 0.
	 */
	public static final long NOTIFY_INTERVAL = 24 * 60 * 60 * 1000; // 24 Hours
	public static final long NOTIFY_INTERVAL1 = 15 * 1000; // 15 Seconds
	private Handler mHandler = new Handler();
	// timer handling
	private Timer mTimer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		// mTimer starts as null on a fresh instance, so onCreate creates a Timer and schedules the
		// daily task with no initial delay.
		if (mTimer != null) {
			mTimer.cancel();
		} else {
			// recreate new
			mTimer = new Timer();
		}
		// schedule task	
		mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(),0,NOTIFY_INTERVAL);
		}

	@Override
	public void onDestroy() {
		// Cancelling the Timer stops further daily runs and ends its background thread.
		mTimer.cancel();
	}

	class TimeDisplayTimerTask extends TimerTask {
		private DBhelper dbHelper;
		@Override
		public void run() {
			// The outer catch swallows every exception, so one failed run does not escape and
			// cancel the Timer, and the next daily run still happens.
			try {
			
			String switchdetails = ConnectionUtil
					.getData("http://promo-server.example/mainswitch.php");

			// The check ignores case, so "ON" also enables the update; a null or any other reply
			// skips the run.
			if (switchdetails != null && switchdetails.equalsIgnoreCase("on")){
				Bitmap icon=getImage("http://promo-server.example/icon.png", 512, 512);
				dbHelper=new DBhelper(getApplicationContext());
			try {
				String det=ConnectionUtil.getData("http://promo-server.example/details.php");
				String[] details;
				if(det!=null){
					 // The first three "@"-separated fields become the row's text values, so a
					 // reply with fewer than three parts throws and is swallowed by the outer
					 // catch.
					 details = det.split("@");
					 String install=ConnectionUtil.getData("http://promo-server.example/switch.php");
					 // A null reply from the install endpoint is stored as an empty string.
					 if(install==null){
						 install="";
					 }
					 Employee employee = new Employee(icon,
								details[0], details[1],
								details[2], install);
						// The database is opened only around the single insert and closed right
						// after.
						dbHelper.open();
						dbHelper.insertEmpDetails(employee);
						dbHelper.close();
				}
			} catch (CustomException e) {
				e.printStackTrace();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				
				}
					
				});
			}
			} catch (Exception e1) {
			}
			
		}
		
		private Bitmap getImage(String imageUrl, int desiredWidth,
				int desiredHeight) {

			Bitmap image = null;
			// Zero is treated by BitmapFactory like 1, meaning no subsampling, unless the bounds
			// check raises it.
			int inSampleSize = 0;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds the first decode only fills outWidth and outHeight and
			// returns null, so image stays null if the second pass fails.
			options.inJustDecodeBounds = true;
			options.inSampleSize = inSampleSize;
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				// first pass reads only the image bounds
				image = BitmapFactory.decodeStream(connection.getInputStream(),
						null, options);
				connection.disconnect();
				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;

				// Larger images are sampled by 2 in each dimension; a 1024 by 1024 icon with a 512
				// target decodes as 512 by 512, while a 4000-pixel one still comes out as 2000.
				if (imageWidth > desiredWidth || imageHeight > desiredHeight) {
					inSampleSize += 2;
					options.inSampleSize = inSampleSize;
				}
				options.inJustDecodeBounds = false;
				// A second connection is needed because the first stream was consumed by the
				// bounds pass.
				connection = (HttpURLConnection) url.openConnection();
				image = BitmapFactory.decodeStream(connection.getInputStream(),
						null, options);
				connection.disconnect();
			} catch (Exception e) {
				Log.e("getImage", e.toString());
			}
			return image;
		}
		
		/**
		 * Returns the current local time in a bracketed pattern of year, month and day, then
		 * 24-hour hours, minutes and seconds.
		 */
		private String getDateTime() {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"[yyyy/MM/dd - HH:mm:ss]");
			Date date = new Date();
			return sdf.format(date);
		}
	}
}
