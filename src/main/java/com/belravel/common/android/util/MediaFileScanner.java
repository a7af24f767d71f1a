package com.belravel.common.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has the media scanner add one file, so a saved image shows in the Gallery. The connection is
 * closed once the scan is done.
 */
public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	private final File file;
	private final MediaScannerConnection connection;

	public MediaFileScanner(Context context, File file)
	{
		this.file = file;
		this.connection = new MediaScannerConnection(context, this);
	}

	/** Connects to the scanner; the scan starts once it is connected */
	public void scanFile()
	{
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		DLog.v("Media scan completed for " + path);
		connection.disconnect();
	}
}
