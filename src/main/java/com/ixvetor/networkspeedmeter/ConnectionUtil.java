/*
 * Fetches the body of a URL as text over HttpURLConnection, wrapping I/O errors in
 * CustomException; the finally block disconnects on every path.
 */
package com.ixvetor.networkspeedmeter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionUtil {

	/** The body of a GET on url, or null when the server answers other than 200. */
	public static String getData(String url) throws CustomException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line breaks, so a body of several lines comes back joined into one.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} catch (IOException e) {
			// Callers must handle two failures: a network error throws, while a reply other than
			// 200 returns null.
			throw new CustomException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
