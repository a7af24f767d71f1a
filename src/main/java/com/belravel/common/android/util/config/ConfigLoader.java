package com.belravel.common.android.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;

/**
 * Downloads config XML in background threads and caches the raw text in SharedPreferences, keyed
 * by full URL. Readers fall back to a bundled raw resource until a download has landed.
 */
public class ConfigLoader {
	private static final String PREFS_FILE = "Config Loader shared prefs file";
	
	private static Context context;
	private static SharedPreferences preferences;
	private static ArrayList<Batch> config_batches = new ArrayList<Batch>();
	
	public static class Batch {
		public String directory;
		public ArrayList<String> files = new ArrayList<String>();
		
		/**
		 * A trailing slash is added if missing, so "cfg" plus file "teams" gives "cfg/teams.xml".
		 * A null file list keeps the empty list.
		 */
		public Batch(String directory, ArrayList<String> files)
		{
			//ensure directory ends with a '/'
			this.directory = directory.endsWith("/") ? directory : directory + "/";
			
			if (files != null)
				this.files = files;
		}
	}

	/**
	 * Initialize ConfigLoader with a context and set of batches.
	 */
	public static void init(Context c, ArrayList<Batch> batches)
	{
		// Must run before loadConfigs or retrieveConfig, since both use the context. A null batch
		// list keeps the existing one.
		context = c;
		if (batches != null)
			ConfigLoader.config_batches = batches;
	}
	
	/**
	 * Load web configuration files for every config batch asynchronously.
	 */
	public static void loadConfigs()
	{
		for (Batch b : config_batches)
		{
			for (String file : b.files)
			{
				final String url = urlForFile(b, file);
				// One thread per file with no ordering or joining. Each result is written whenever
				// its request finishes.
				new Thread() {
					@Override
					public void run() {
						loadConfigSync(url, context);
					}
				}.start();
			}
		}
	}
	
	/**
	 * Retrieve an XML Node from a web configuration file.
	 * Loads config from web cache if available, default config XML otherwise.
	 * 
	 * @param file
	 * @return 	XML Node for URL, or an empty node if no config file was found locally or loaded from the web.
	 */
	public static Node retrieveConfig(String file)
	{
		Node ret_node;
		DLog.v("ConfigLoader", "Retrieving config file: " + file);
		String url = urlForFile(file);
		SharedPreferences prefs = getPreferences();
		String configString = null; 
		// Same lock as the write in loadConfigSync, so reads and writes of the cache do not
		// interleave.
		synchronized (getPreferences()) {
			// A file listed in no batch yields a null URL, which skips the cache and goes straight
			// to the bundled resource.
			if ((url != null) && (url.length() > 0))
				configString = prefs.getString(url, null);
		}
		if (configString != null) {
			DLog.v("ConfigLoader", "Loaded config found in Prefs: " + configString);
			ret_node = NodeFactory.nodeFromString(configString);
		} else {
			DLog.v("ConfigLoader", "No loaded config found for " + file + ". Returning static config");
			//try loading default static config from res/raw
			int res_id = ResourceCache.retrieveRawResourceId(context, file);
			if (res_id != 0 ){
				//static bundled config available
				ret_node = NodeFactory.nodeFromRawXmlResource(context,res_id);
			}
			else
			{
				//no configuration file available either from the web or bundle
				ret_node = new Node(); 
			}
		}
		return ret_node;
	}
	
	// Get the URL from a file name.
	private static String urlForFile(String filename)
	{
		// If several batches list the same file, the first match wins.
		for (Batch b : config_batches)
		{
			for (String file : b.files)
			{
				if (file.equals(filename))
					return urlForFile(b, file);
			}
		}
		
		return null;
	}
	
	//Get the URL for a config file.
	private static String urlForFile(Batch b, String file) {
		return urlForFile(b, file, ".xml");
	}
	
	// Get the URL for a config file.
	private static String urlForFile(Batch b, String file, String extension) {
		return b.directory + file + extension;
	}
	
	private static void loadConfigSync(String url, Context context)
	{
		DLog.v("ConfigLoader", "Loading config file: url: " + url);
		Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true);
		
		// Only a 200 response with valid data replaces the cache. Any failure keeps the previously
		// stored copy.
		if (connection.code == 200) 
		{
			if (connection.dataValid)
			{
				DLog.v("ConfigLoader", "Succesfully loaded " + url + ".  Storing to prefs");
				synchronized (getPreferences()) {
					SharedPreferences prefs = getPreferences();
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(url, new String(connection.data));
					// commit writes synchronously on this background thread.
					edit.commit();
				}
				
			} else {
				DLog.v("ConfigLoader", "Loading " + url + " failed: connection data not valid");
			}
		} else {
			DLog.v("ConfigLoader", "Loading " + url  + " failed: response code: " + connection.code);
		}
	}
	
	// Gets the preferences object, caching it if necessary 
	private static SharedPreferences getPreferences()
	{
		// Created lazily from the context given to init.
		if (preferences == null) {
			//init shared prefs
			preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		}
		
		return preferences;
	}
}
