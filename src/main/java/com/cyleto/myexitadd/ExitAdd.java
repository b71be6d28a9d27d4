/*
 * Shows a full-screen "exit" promotion dialog for another app. Load starts a background task that
 * fetches a JSON feed and compares its "count" with the entry stored through SaveConfigId. The
 * task reuses the stored icon and package when they match, and otherwise downloads the icon and
 * stores a fresh entry. The task leaves its result in the AppIcon and Packge fields, which show
 * reads when it builds the dialog. Both dialog buttons dismiss the dialog and finish the host
 * activity.
 */
package com.cyleto.myexitadd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitAdd {

	Activity context;
	/**
	 * Written on the AsyncTask's worker thread and read by CallDailog; both stay null until the
	 * task succeeds.
	 */
	Bitmap AppIcon;
	Dialog dialog;
	/**
	 * Drawable resource id for the close button image, supplied by the caller.
	 */
	int closeId;
	String Packge;

	public ExitAdd(Activity a, int id) {
		context = a;
		closeId = id;
	}

	public void Load() {
		// On Honeycomb and later the task goes to the thread pool executor, so it is not queued
		// behind other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ExitAddCall("http://ads-feed.example/abc.php")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new ExitAddCall("http://ads-feed.example/abc.php").execute();
		}
	}

	public void CallDailog() {
		RelativeLayout rl = new RelativeLayout(context.getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams paramsI = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(params);
		ImageView install = new ImageView(context.getApplicationContext());
		install.setLayoutParams(paramsI);
		// If the background task has not finished or failed, AppIcon is still null and the image
		// view shows nothing.
		install.setImageBitmap(AppIcon);

		install.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store details page for the stored package, then closes the dialog and
				// the activity, so tapping the ad also leaves the screen.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ Packge)));
				dialog.dismiss();
				context.finish();
			}
		});
		ImageView cl = new ImageView(context.getApplicationContext());
		cl.setMaxWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		cl.setMaxHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		cl.setImageResource(closeId);
		cl.setVisibility(View.VISIBLE);
		// The close image also finishes the activity, so either button ends the exit flow.
		cl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.finish();
			}
		});
		rl.addView(install);
		rl.addView(cl);
		// The dialog is built on the Activity rather than the application context, because a
		// dialog window needs an activity window token.
		dialog = new Dialog(context);
		// A transparent window background leaves only the two image views visible.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(rl);
		// Back press dismisses the dialog through cancel without finishing the activity, unlike
		// the two buttons.
		dialog.setCancelable(true);
		dialog.show();
	}

	public void show() {
		CallDailog();
	}

	class ExitAddCall extends AsyncTask<Void, Void, Void> {

		String url = "";

		public ExitAddCall(String url) {
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpGet httpget = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpget);
				int status = response.getStatusLine().getStatusCode();
				// On any status other than 200 nothing is assigned, and AppIcon and Packge keep
				// their previous values.
				if (status == 200) {
					HttpEntity entity = response.getEntity();
					String data = EntityUtils.toString(entity);
					JSONObject jobj = new JSONObject(data);
					// Expects a "client" object holding "count", "package" and "image"; a missing
					// key throws JSONException and skips the update.
					JSONObject client = jobj.getJSONObject("client");
					String count = client.getString("count");
					SaveConfigId configId = new SaveConfigId();
					ExitAddVar exit = configId
							.RetreiveAdd(context);
					Log.d("Config", ""+exit.getConfig());
					// Three cases: no stored entry, so fetch and insert; stored config equals
					// count, so reuse the cache; otherwise replace it.
					if (configId.Count(context) == 0) {
						// nothing stored yet
						String pack = client.getString("package");
						String iconurl = client.getString("image");
						Bitmap icon = ImageDownloading(iconurl);
						ExitAddVar var = new ExitAddVar(count, pack,
								iconurl, icon);
						configId.insertAdd(var, context);
						AppIcon = icon;
						Packge = pack;
					} else if (exit.getConfig().equals(count)) {
						// stored entry is current
						AppIcon = exit.getIcon();
						Packge = exit.getPackagename();
					} else {
						// stored entry is outdated, replace it
						configId.deleteConfig(context);
						String pack = client.getString("package");
						String iconurl = client.getString("image");
						Bitmap icon = ImageDownloading(iconurl);
						ExitAddVar var = new ExitAddVar(count, pack,
								iconurl, icon);
						configId.insertAdd(var, context);
						AppIcon = icon;
						Packge = pack;
					}
				}
			} catch (ClientProtocolException e) {
				// All three failure types are printed and swallowed, so the caller never learns
				// that loading failed.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Returns null on a non-200 response, a decode failure or any exception, so callers may store
	 * a null icon.
	 */
	public Bitmap ImageDownloading(String imageUrl) {
		Bitmap icon = null;
		HttpURLConnection connection = null;
		try {
			URL iconUri = new URL(imageUrl);
			connection = (HttpURLConnection) iconUri.openConnection();
			if (connection.getResponseCode() == 200) {
				// Download image from url
				InputStream is = connection.getInputStream();
				if (is != null) {
					// Decode image
					icon = BitmapFactory.decodeStream(is);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			// Runs on success and failure alike, releasing the connection once decoding is done.
			if (connection != null) {
				connection.disconnect();

			}
		}
		return icon;
	}
}
