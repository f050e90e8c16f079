/*
 * Receives a payment's outcome as an integer code with its order identifier.
 */
package com.vellalia.sdk.interfaces;

public interface PCallback {
	void payResult(int code, String order);
}
