package com.qualcommlabs.usercontext;

/**
 * Stand-in for the Gimbal context SDK's result callback.
 */
public interface Callback<T>
{
	void success(T responseObject);

	void failure(int httpStatusCode, String message);
}
