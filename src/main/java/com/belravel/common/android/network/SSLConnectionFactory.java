package com.belravel.common.android.network;

/**
 * Settings of the HTTPS connections made with the app's own certificate store: where the store is
 * and its password.
 */
public class SSLConnectionFactory
{
	public static String CERTIFICATE_FILE_PATH;
	public static String CERTIFICATE_PASSWORD;
}
