/*
 * A checked exception that only wraps a cause; getData throws it on I/O errors.
 */
package com.ixvetor.networkspeedmeter;

public class CustomException extends Exception {

	public CustomException(Throwable cause) {
		super(cause);
	}
}
