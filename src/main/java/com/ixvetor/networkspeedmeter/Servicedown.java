/*
 * Runs a background loop that samples the device's traffic counters once per second and shows the
 * combined receive and send rate in an ongoing notification. Each tick is handed to
 * zzagr.runOnUiThread. A tick measures the byte delta since the previous tick, scales it with
 * showSpeed and passes it to refresh_notification for every connected WIFI or MOBILE network. The
 * first refresh sets up the builder, and later ones under 1000 fill the custom RemoteViews. The
 * service cancels the notification and stops itself when the connection is lost or the preference
 * is off.
 */
package com.ixvetor.networkspeedmeter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.internal.zzagr;

import java.text.DecimalFormat;

public class Servicedown extends Service{
	
	
	NotificationManager notificationmanager;
	NotificationCompat.Builder builder;
	ConnectionDetector detect_connection;
	SaveSettingsPreference mPreference;
	RemoteViews remoteView;
	private DecimalFormat showFloatFormat = new DecimalFormat("0.00");
	/**
	 * Counter values saved at the previous tick; each tick subtracts them from the current totals
	 * to get the bytes moved in that interval.
	 */
	private long rxtxTotal = 0;  
	private long mobileRecvSum = 0, mobileSendSum = 0, wlanRecvSum = 0, wlanSendSum = 0;
	/**
	 * Assumed interval between samples; it matches the one-second sleep in the loop, so each delta
	 * divided by TIME_SPAN gives bytes per second.
	 */
	double TIME_SPAN = 1000;//millisecond
	int id=0;
	boolean enabled;
	boolean upload;
	/**
	 * True only until the first refresh_notification call, which builds the builder and remoteView
	 * that later calls update.
	 */
	boolean check=true;
	
	String  running;
	/**
	 * Set by showSpeed and read by refresh_notification; showSpeed runs first as the argument
	 * expression, so the unit always matches the speed passed in.
	 */
	String unit;
	Thread t;
	int smallIcon = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			// START_STICKY asks the system to recreate the service after it is killed, which runs
			// onCreate and starts a new sampling thread.
			return START_STICKY;	
	}		
	@Override
	public void onCreate(){			
		super.onCreate();	
		
		detect_connection=new ConnectionDetector(this);
		
		notificationmanager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		builder=new NotificationCompat.Builder(this);
		mPreference = new SaveSettingsPreference(this);
		
		// The loop ends when onDestroy interrupts the thread: the sleep throws
		// InterruptedException and the empty catch lets run return.
		t=new Thread(){
			@Override
			public void run(){
				try{
				while(!isInterrupted()){
						Thread.sleep(1000);
						zzagr.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// When ConnectionDetector reports no connection, the notification is
							// removed and the service stops, which in turn interrupts this thread.
							if(detect_connection.isConnectingToInternet())
							{
									
							long temp = TrafficStats.getTotalRxBytes()+ TrafficStats.getTotalTxBytes();
					    	long rxtxLast = temp - rxtxTotal;
					    	// With TIME_SPAN at 1000 this equals the raw delta, so 51200 bytes in
					    	// one tick gives 51200.0 bytes per second, shown as 50.00 Kb/s.
					    	double totalSpeed = rxtxLast * 1000 / TIME_SPAN;
					    	rxtxTotal = temp;
					    
					    	long tempMobileRx = TrafficStats.getMobileRxBytes();
					    	long tempMobileTx = TrafficStats.getMobileTxBytes();
					    	long tempWlanRx = TrafficStats.getTotalRxBytes() - tempMobileRx;
					    	long tempWlanTx = TrafficStats.getTotalTxBytes() - tempMobileTx;
					    	long mobileLastRecv = tempMobileRx - mobileRecvSum;
					    	long mobileLastSend = tempMobileTx - mobileSendSum;
					    	long wlanLastRecv = tempWlanRx - wlanRecvSum;
					    	long wlanLastSend = tempWlanTx - wlanSendSum;
					    	double mobileRecvSpeed = mobileLastRecv * 1000 / TIME_SPAN;  
					    	double mobileSendSpeed = mobileLastSend * 1000 / TIME_SPAN;  
					    	double wlanRecvSpeed = wlanLastRecv * 1000 / TIME_SPAN;  
					    	double wlanSendSpeed = wlanLastSend * 1000 / TIME_SPAN;  
							mobileRecvSum = tempMobileRx;  
							mobileSendSum = tempMobileTx;  
					    	wlanRecvSum = tempWlanRx;  
					    	wlanSendSum = tempWlanTx;  
					    	
					    	// Re-read on every tick so a settings change takes effect within a
					    	// second; refresh_notification consults it.
					    	enabled=mPreference.returnChecked();
					    	
					    	ConnectivityManager connectivitymanager= (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo[]=connectivitymanager.getAllNetworkInfo();
							// refresh_notification is called once for each connected WIFI or
							// MOBILE entry, so with both connected it runs twice per tick.
							for(NetworkInfo netInfo:networkInfo) {
								
								if(netInfo.getTypeName().equalsIgnoreCase("WIFI"))
								if(netInfo.isConnected()){
								
								    if(!upload){   						    	   refresh_notification(showSpeed(totalSpeed));
								}
								else	{		
									refresh_notification(showSpeed(totalSpeed));
								}	
								}
								if(netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
								if(netInfo.isConnected()){
								
									if(!upload){
								refresh_notification(showSpeed(totalSpeed));
									}
							else		{
							
								refresh_notification(showSpeed(totalSpeed));
							
							            }
					
						 }
							}
							
							Log.i("bytes recvd", ""+TrafficStats.getMobileRxBytes());
							Log.i("Total","Bytes received"+ TrafficStats.getTotalRxBytes());
						}	
							else { 		
							notificationmanager.cancel(id);
							stopSelf();	
					}
						
					  }
				});
				}
				}
				catch(InterruptedException e){
				
				}
			}
		};
		t.start();
	}	
	@Override
	public void onDestroy() {
		// Interrupting ends the sampling loop; without this the thread keeps posting updates after
		// the service is gone.
		t.interrupt();
		super.onDestroy();
	}
	
	/**
	 * Builds or updates the notification from an already scaled speed, then posts it or, if the
	 * preference is off, cancels it and stops the service.
	 */
	private void refresh_notification(double speed) {
		
		Log.i("test","speed is "+ speed);
		String strtitle="Network Speed Meter";		
		 // The first call only sets the title, ticker, text, ongoing flag and a tap intent to
		 // NextActivity; the custom layout is not attached yet.
		 if(check) {
					
		remoteView = new RemoteViews(getPackageName(), R.layout.custom_notification);
		Intent intent= new Intent(Servicedown.this, NextActivity.class);
	    // FLAG_UPDATE_CURRENT reuses the same PendingIntent slot and refreshes its extras on every
	    // build.
	    PendingIntent pIntent= PendingIntent.getActivity(Servicedown.this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				   
		builder.setSmallIcon(R.drawable.ic_la).setTicker(String.valueOf(speed)).setContentTitle(strtitle)
	     .setContentText(String.valueOf(speed)+unit).setOngoing(true)
		.setContentIntent(pIntent);	
		check = false;
		}
		  else{
			
				 // Later calls update the custom view only when the scaled value is below 1000;
				 // otherwise the builder keeps its previous content.
				 if(!check && speed <1000){
					 ConnectivityManager connectivitymanager= (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
					 NetworkInfo networkInfo[]=connectivitymanager.getAllNetworkInfo();
		 			 for(NetworkInfo netInfo:networkInfo) { 
		 
						 if(netInfo.getTypeName().equalsIgnoreCase("WIFI"))
								 if(netInfo.isConnected()) {
					 
							   remoteView.setTextViewText(R.id.Conn,"Type : WIFI");
								 }
							 
						 
								 if(netInfo.getTypeName().equalsIgnoreCase("MOBILE"))  
										 if(netInfo.isConnected()){
										 
											remoteView.setTextViewText(R.id.Conn,"Type : MOBILE"); 
										 }
								 
								 	
								 
										
				}
			 remoteView.setImageViewResource(R.id.imagenotileft  , R.drawable.ic_launcher);
				remoteView.setTextViewText(R.id.title, strtitle);
				remoteView.setTextViewText(R.id.text, "Download : "+String.valueOf(speed)+" "+unit);
						
				// The small icon is picked from Ids.kb by the integer part of the speed, for
				// example index 50 for 50.37, so a numeric icon tracks the value.
				builder.setSmallIcon(Ids.kb[(int)speed]).setContentText(String.valueOf(speed)+unit).setContent(remoteView);
				
				}
			 			
		  }
		// The notification id is always 0, so each notify replaces the same notification instead
		// of adding a new one.
		if(enabled){
		 			 
		notificationmanager.notify(id, builder.build());
		}
		else	{
		
		notificationmanager.cancel(id);
			
		stopSelf();
				
		}
		
	}
	/**
	 * Divides bytes per second by 1024, or by 1024² from 1048576 up, then rounds to two decimals
	 * through the format; 2097152 gives 2.00 Mb/s and 512000 gives 500.00 Kb/s.
	 */
	private double showSpeed(double speed){
    	double scaledSpeed;
    	unit = "Kb/s";
    	if (speed >= 1024*1024){
    		unit = "Mb/s";
    		scaledSpeed = Double.parseDouble(showFloatFormat.format(speed / (1024 * 1024))) ;
    	} else {
    		scaledSpeed = Double.parseDouble(showFloatFormat.format(speed / 1024));
    	}    	
    	return scaledSpeed;  
    }	
}
