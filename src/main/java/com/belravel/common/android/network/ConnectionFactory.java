package com.belravel.common.android.network;

import android.content.Context;
import android.os.Build;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 	This class provides static methods for HTTP file transfers
 */
public class ConnectionFactory
{
	/** The default timeout for HTTP connections in milliseconds */
	public static final int DEFAULT_TIMEOUT = 30000;

	/** Encoding used for query parameters */
	private static final String ENCODING = "UTF-8";

	/** BOOLEAN FOR USING CACHE */
	public static boolean USE_CACHE = true;
	
	/** SETTING FOR USING NEW VERSION OF FUNCTION*/
	public static int CONNECTION_FACTORY_VERSION = 0;
	
	/** PRINT SERVER REQUEST URLS */
	public static boolean PRINT_URLS = false;
	
	/** Deprecated default for adding geolocation parameters; see BaseConfig.SERVER_GEO_REPORTING_ENABLED */
	@Deprecated
	public static boolean USE_GEO_PARAMS = false;
	
	/** OS version */
	public static boolean USE_OS_PARAM = true;
	
	/** GLOBAL HTTP HEADERS FOR ALL REQUESTS */
	public static Map<String, String> DEFAULT_HEADERS = new HashMap<String, String>();
	
	/** GLOBAL PARAMETERS FOR ALL REQUESTS */
	public static Map<String, String> DEFAULT_PARAMETERS = new HashMap<String, String>();

	/** GEOLOCATION PARAMETERS ADDED TO REQUESTS THAT ASK FOR THEM */
	public static Map<String, String> GEO_PARAMETERS = new HashMap<String, String>();
	
	/** ENHANCED DIAGNOSTICS FLAG */
	public static boolean ENHANCED_DIAGNOSTICS = false;
	
	/**
	 * The types of HTTP request supported.
	 */
	public static enum RequestMethod
	{
		/** The GET HTTP request type */
		GET,
	    /** The POST HTTP request type */
	    POST
	};


	/**	Gets a connection with no query parameters
	 *
	 * @param url the url to hit
	 * @return the resultant connection
	 */
	public static Connection getConnectionNoParameters(String url)
	{
		// Sends the url as given: no default, geolocation or OS parameters, an empty parameter
		// map, and the body downloaded.
		return getConnection(url, RequestMethod.GET, null, null, null, false, false, false, true, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/**	Opens a URL
	 *
	 * @param url the url to open
	 * @param method the HTTP request method
	 * @param data the binary data to POST to the server
	 * @param headers additional HTTP headers
	 * @param parameters additional HTTP query parameters
	 * @param addDefaultParameters true if default parameters should be sent
	 * @param downloadData true if data and stream should be populated
	 * @return the resultant connection
	 */
	public static Connection getConnection(String url, RequestMethod method, byte[] data, Map<String, String> headers, Map<String, String> parameters, boolean addDefaultParameters, boolean downloadData)
	{
		// Forwards in the ten-argument order, where the geolocation flag comes before
		// downloadData.
		return getConnection(url, method, data, headers, parameters, addDefaultParameters, USE_GEO_PARAMS, downloadData, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}	
	
	/**	Opens a URL
	 *
	 * @param url the url to open
	 * @param method the HTTP request method
	 * @param data the binary data to POST to the server
	 * @param headers additional HTTP headers
	 * @param parameters additional HTTP query parameters
	 * @param addDefaultParameters true if default parameters should be sent
	 * @param downloadData true if data and stream should be populated
	 * @param addGeoLocationData true if geolocation parameters should be sent and https should be used
	 * @return the resultant connection
	 */
	public static Connection getConnection(String url, RequestMethod method, byte[] data, Map<String, String> headers, Map<String, String> parameters, boolean addDefaultParameters, boolean downloadData, boolean addGeoLocationData)
	{
		// This overload takes downloadData before addGeoLocationData but forwards them in the
		// ten-argument order.
		return getConnection(url, method, data, headers, parameters, addDefaultParameters, addGeoLocationData, downloadData, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/**	Opens a URL with the default parameters
	 *
	 * @param url the url to open
	 * @param method the HTTP request method
	 * @param data the binary data to POST to the server
	 * @param headers additional HTTP headers
	 * @param parameters additional HTTP query parameters
	 * @param downloadData true if data and stream should be populated
	 * @return the resultant connection
	 */
	public static Connection getConnection(String url, RequestMethod method, byte[] data, Map<String, String> headers, Map<String, String> parameters, boolean downloadData)
	{
		DLog.v("Loading","Use Geo Param passed from method 3: "+USE_GEO_PARAMS);
		return getConnection(url, method, data, headers, parameters, true, USE_GEO_PARAMS, downloadData, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}
	
	/**	Opens a URL
	 *
	 * @param url the url to open
	 * @param method the HTTP request method
	 * @param data the binary data to POST to the server
	 * @param headers additional HTTP headers
	 * @param parameters additional HTTP query parameters
	 * @param addDefaultParameters ignored; default parameters are always sent
	 * @param downloadData true if data and stream should be populated
	 * @param connectTimeout HTTP connect timeout
	 * @param readTimeout HTTP read timeout
	 * @return the resultant connection
	 */
	public static Connection getConnection(String url, RequestMethod method, byte[] data, Map<String, String> headers, Map<String, String> parameters, boolean addDefaultParameters, boolean downloadData, int connectTimeout, int readTimeout)
	{
		// addDefaultParameters is not passed on; true is sent in its place.
		return getConnection(url, method, data, headers, parameters, true, USE_GEO_PARAMS, downloadData, connectTimeout, readTimeout);
	}
	
	/**	Opens a URL
	 *
	 * @param url the url to open
	 * @param method the HTTP request method
	 * @param data the binary data to POST to the server
	 * @param headers additional HTTP headers
	 * @param parameters additional HTTP query parameters
	 * @param addDefaultParameters true if default parameters should be sent
	 * @param addGeoLocationData add additional location data to server calls if true
	 * @param downloadData true if data and stream should be populated
	 * @param connectTimeout HTTP connect timeout
	 * @param readTimeout HTTP read timeout
	 * @return the resultant connection
	 */
	public static Connection getConnection(String url, RequestMethod method, byte[] data, Map<String, String> headers, Map<String, String> parameters, boolean addDefaultParameters, boolean addGeoLocationData, boolean downloadData, int connectTimeout, int readTimeout)
	{
		// Whether os_version is added follows the global USE_OS_PARAM at call time.
		return getConnection(url, method, data, headers, parameters, addDefaultParameters, addGeoLocationData, USE_OS_PARAM, downloadData, connectTimeout, readTimeout);
	}
	

	/**	Opens a URL
	 *
	 * @param url the url to open
	 * @param method the HTTP request method
	 * @param data the binary data to POST to the server
	 * @param headers additional HTTP headers
	 * @param parameters additional HTTP query parameters
	 * @param addDefaultParameters true if default parameters should be sent
	 * @param addGeoLocationData true if geo location parameters should be sent
	 * @param addOsVersionParam true if the OS version parameter should be sent
	 * @param downloadData true if data and stream should be populated
	 * @param connectTimeout HTTP connect timeout
	 * @param readTimeout HTTP read timeout
	 * @return the resultant connection
	 */
		public static Connection getConnection(String url, RequestMethod method, byte[] data, Map<String, String> headers, Map<String, String> parameters, boolean addDefaultParameters, boolean addGeoLocationData, boolean addOsVersionParam, boolean downloadData, int connectTimeout, int readTimeout)
	{
		// The caller's parameters and headers maps are written to: defaults, os_version,
		// geolocation values and default headers are put into them and stay there after the call.
		HttpURLConnection connection;
		Connection yinzConnection = new Connection();

		// create the parameter list
		if(parameters == null)
			parameters = new HashMap<String, String>();
		
		// add the default parameters
		if(addDefaultParameters)
		{
			// Put after the caller's entries, so a default parameter replaces a caller value with
			// the same key.
			parameters.putAll(DEFAULT_PARAMETERS);
			// add os version param to the parameter list if enabled
			if (addOsVersionParam){
				try{
					final String os_version = Build.VERSION.RELEASE;
					parameters.put("os_version", os_version);
				} catch (Exception e){
					// the OS version is optional
				}
			}
		}
		// From version 1 on, geolocation also needs BaseConfig.SERVER_GEO_REPORTING_ENABLED; below
		// that the flag alone decides.
		if (CONNECTION_FACTORY_VERSION >=1){
			addGeoLocationData = (BaseConfig.SERVER_GEO_REPORTING_ENABLED && addGeoLocationData);
		}
		// add latest geolocation parameters if included in request
		if (addGeoLocationData){
			DLog.v("GeoCheck|Loading","Adding latest global geolocation paramters to url: a: "+ GEO_PARAMETERS.get("a")+ " b: "+GEO_PARAMETERS.get("b")+" acc: "+GEO_PARAMETERS.get("error") + " for url: "+url);
			// Overwrites any caller values for the keys "a", "b" and "error".
			parameters.putAll(GEO_PARAMETERS);			
		}
			
		// append the query parameters onto the url
		String urlString = addQueryParameters(url, parameters);

		// add use of https if latest geoloc params needed
		if (addGeoLocationData){
			// Done after the query is appended, so the returned string is the full request url
			// with only the scheme changed.
			urlString = urlToHttps(urlString);
		}

		try
		{ 
			if (PRINT_URLS)
				DLog.v("Connecting to (" + urlString + ")");
			
			// open a URL connection
			connection = (HttpURLConnection) (new URL(urlString)).openConnection();
			
			// The finally below disconnects on every path, including each early return.
			try
			{
				// set up the HTTP connection
				connection.setRequestMethod(method.toString());
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				connection.setDoInput(true);
				if(data != null) connection.setDoOutput(true);
				
				// add http headers
				if(headers == null)
					headers = new HashMap<String, String>();
				headers.putAll(DEFAULT_HEADERS);
				addHeaders(connection, headers);
				
				// Declares the body length before connecting, when there is a body.
				if(data != null) connection.setFixedLengthStreamingMode(data.length);

				try
				{
					// Each failure maps to a CODE_ value. The three specific catches must stay
					// ahead of IOException, which they all extend.
					connection.connect();
				}
				catch(UnknownHostException uhe){
					DLog.e("Unknown host connecting to (" + urlString + ")", uhe);
					yinzConnection.setErrorCode(Connection.CODE_UNKNOWN_HOST, uhe);

					return yinzConnection;
				}
				catch(SocketTimeoutException ste){
					DLog.e("Time out connecting to (" + urlString + ")", ste);
					yinzConnection.setErrorCode(Connection.CODE_TIMEOUT, ste);

					return yinzConnection;
				}
				catch(SocketException se){
					DLog.e("Socket exception connecting to (" + urlString + ")", se);
					yinzConnection.setErrorCode(Connection.CODE_SOCKET, se);

					return yinzConnection;
				}
				catch(IOException ie)
				{
					DLog.e("Error connecting to (" + urlString + ")", ie);

					// Any other IOException takes its code from the response when one can be read,
					// else CODE_TIMEOUT or CODE_UNKNOWN, then clears the body fields.
					getStatusCode(connection, yinzConnection);
					yinzConnection.setErrorCode(yinzConnection.code, ie);

					return yinzConnection;
				}

				// write post data, if any
				if(data != null)
				{
					// Write failures are only logged; the request goes on and the status code
					// decides the result.
					try
					{
						OutputStream writer = connection.getOutputStream();
						try
						{
							writer.write(data);
							writer.flush();
						}
						catch(IOException e)
						{
							DLog.e("Error writing data to (" + urlString + ")", e);
						}
					}
					catch(IOException e)
					{
						DLog.e("Error getting output stream for (" + urlString + ")", e);
					}
				}

				// retrieve parameters from http response header
				if (USE_CACHE) retrieveCacheParams(connection, yinzConnection);

				// get the response code
				getStatusCode(connection, yinzConnection);

				// Any status other than 200, including other 2xx codes and CODE_ values from
				// getStatusCode, returns with no stream or data.
				if(yinzConnection.code != HttpURLConnection.HTTP_OK)
				{
					// If reading the message throws, the outer IOException handler replaces the
					// code with CODE_UNKNOWN.
					DLog.v("Response for a NetworkError: "+ connection.getResponseMessage());
					
					return yinzConnection;
				}

				// get the input stream for the response data
				try{
					yinzConnection.stream = connection.getInputStream();
				}
				catch(IOException ie){
					DLog.e("Error getting input stream for (" + urlString + ") at location 2", ie);
					yinzConnection.setErrorCode(Connection.CODE_UNKNOWN, ie);

					return yinzConnection;
				}
				
				// download data if requested
				if(downloadData){
					try{
						if(yinzConnection.code == HttpURLConnection.HTTP_OK){
							yinzConnection.data = downloadData(yinzConnection.stream);
							yinzConnection.dataValid = true;
						}
					}
					catch(SocketTimeoutException e){
						DLog.e("Timed out downloading data", e);
						yinzConnection.setErrorCode(Connection.CODE_TIMEOUT, e);

						return yinzConnection;
					}
					catch(IOException e){
						DLog.e("Error downloading data for (" + urlString + ")  at location 1", e);
						yinzConnection.setErrorCode(Connection.CODE_UNKNOWN, e);

						return yinzConnection;
					}
				}
			}
			finally{
				// close the connection
				connection.disconnect();
			}
		}
		catch(MalformedURLException e)
		{
			// Thrown by new URL, e.g. for an empty url string.
			DLog.e("Malformed url (" + urlString + ") at location 3", e);
			yinzConnection.setErrorCode(Connection.CODE_UNKNOWN, e);
		}
		catch(ProtocolException pe)
		{
			// Thrown by setRequestMethod for a method name it rejects.
			DLog.e("Bad protocol (" + method.toString() + ")  at location 4", pe);
			yinzConnection.setErrorCode(Connection.CODE_UNKNOWN, pe);
		}
		catch(IOException e)
		{
			DLog.e("Error opening connection to (" + urlString + ")  at location 5", e);
			yinzConnection.setErrorCode(Connection.CODE_UNKNOWN, e);
		}

		return yinzConnection;
	}


	/**	Opens a resource from the app bundle
	 *
	 * @param resId the R.id of the resource to open
	 * @return the resultant connection
	 */
	public static Connection openResource(Context context, int resId)
	{
		// connection to return
		Connection conn = new Connection();

		// load the resource
		conn.stream = context.getResources().openRawResource(resId);
		if(conn.stream == null) conn.code = Connection.CODE_UNKNOWN;
		else
		{
			try
			{
				conn.data = downloadData(conn.stream);
				// Marked as HTTP 200 so callers handle a bundled resource like a successful
				// download; the cache times stay 0.
				conn.code = HttpURLConnection.HTTP_OK;
				conn.dataValid = true;
			}
			catch(IOException e)
			{
				DLog.e("Error reading resource [" + resId + "]", e);
				conn.code= Connection.CODE_UNKNOWN;
			}
		}
		return conn;
	}


	/** RETRIEVES PARAMETERS WITHIN THE RESPONSE HEADER
	 *
	 * @param connection the HTTP connection to extract parameters from
	 * @param yinzConnection the cache connection
	 *
	 */
	public static void retrieveCacheParams(HttpURLConnection connection, Connection yinzConnection)
	{
		// make sure it's a GET request
		String requestMethod = connection.getRequestMethod();
		// Only GET responses get cache times; any other method zeroes both.
		if (requestMethod!=null && requestMethod.toUpperCase().equals("GET"))
		{
			// extract the header fields for the date and expiration
			try {
				// Milliseconds since the epoch; getHeaderFieldDate gives the default 0 when the
				// header is missing or cannot be parsed.
				yinzConnection.dateHeaderTime = connection.getHeaderFieldDate("Last-Modified",0);
				yinzConnection.expireHeaderTime = connection.getHeaderFieldDate("Expires",0);
			} catch (Exception e) {
				e.printStackTrace();
				yinzConnection.dateHeaderTime = 0;
				yinzConnection.expireHeaderTime = 0;
			}
		}
		else
		{
			yinzConnection.dateHeaderTime = 0;
			yinzConnection.expireHeaderTime = 0;
		}
	}

	/** Sets the location parameters to be passed on to the server when included for a request
	 *
	 * @param latitude - the latitude
	 * @param longitude - the longitude
	 * @param accuracy - the accuracy of the location
	 *
	 */
	public static void setLocationParameters(double latitude,double longitude, float accuracy)
	{	
		
		DLog.v("Setting latest geolocation values in ConnectionFactory: lat: "+latitude + " long: "+longitude+ " error: "+accuracy);
		
		// Sends the difference and sum rather than the coordinates. For latitude 40.44 and
		// longitude -79.99, a is 120.43 and b is -39.55; latitude is (a+b)/2 and longitude is
		// (b-a)/2.
		double param1_dbl = latitude - longitude;
		double param2_dbl = latitude + longitude;
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		// Forces '.' so a locale that writes decimal commas does not change the sent values.
		symbols.setDecimalSeparator('.');

		// Up to five decimals with trailing zeros dropped, e.g. 120.430000 gives "120.43".
		DecimalFormat df = new DecimalFormat("#.#####", symbols);
		// Rounds accuracy to a whole number, e.g. 12.7 gives "13".
		DecimalFormat df2 = new DecimalFormat("#", symbols);
		
		String param1 = df.format(param1_dbl);
		String param2 = df.format(param2_dbl);

        String accuracy_str = df2.format(accuracy);
	
		GEO_PARAMETERS.put("a",param1);
		GEO_PARAMETERS.put("b",param2);
		GEO_PARAMETERS.put("error",accuracy_str);
	}
	
	/** Checks if location parameters have been set for sending to the server
	 * 
	 *
	 */
	public static boolean hasLocationParameters()
	{	
		// setLocationParameters puts exactly three keys, so size 3 means it has run at least once.
		if (GEO_PARAMETERS != null && GEO_PARAMETERS.size() == 3)
		{
			return true;
		} else{
			return false;
		}
	}
	
	/**	Adds HTTP headers to a connection
	 *
	 * @param connection the HTTP connection to add headers to
	 * @param headers a Map of additional HTTP headers
	 */
	private static void addHeaders(HttpURLConnection connection, Map<String, String> headers)
	{
		if(headers == null) return;
		// addRequestProperty adds to any value already set for the key rather than replacing it.
		for(String key : headers.keySet())
			connection.addRequestProperty(key, headers.get(key));
	}


	/**	Adds query parameters to a URL
	 *
	 * @param url the url to add query parameters to
	 * @param parameters a Map of query parameters
	 * @return the url with query parameters added
	 */
	private static String addQueryParameters(String url, Map<String, String> parameters)
	{
		// A null url with parameters present yields an empty string, which new URL later rejects.
		if(!parameters.isEmpty() && url != null)
		{
			StringBuffer buf = new StringBuffer();
			buf.append(url);
			// Parameter order follows HashMap iteration, not insertion order.
			ArrayList<String> keys = new ArrayList<String>(parameters.keySet());

			if(keys.size() > 0)
			{
				if(url.indexOf('?') == -1) buf.append('?');
				else buf.append('&');
			}

			// Every key except the last is followed by '&', so the query has no trailing
			// separator.
			for(int i = 0; i < keys.size() - 1; i++)
			{
				String key = keys.get(i);
				addEncodedParameter(key, parameters.get(key), buf);
				buf.append('&');
			}

			String key = keys.get(keys.size() - 1);
			addEncodedParameter(key, parameters.get(key), buf);

			url = buf.toString();
		}
		else if(!parameters.isEmpty())
		{
			url = "";
		}
		return url;
	}


	/**	Adds a URL query parameter that maps to the key and value given
	 *
	 * @param key the key of the URL query parameter to add
	 * @param value the value corresponding to the key
	 * @param buf the buffer to add them to
	 */
	private static void addEncodedParameter(String key, String value, StringBuffer buf)
	{
	    try
	    {
	    	// URLEncoder turns spaces into '+' and ':' into "%3A".
	    	buf.append(URLEncoder.encode(key, ENCODING));
	    	buf.append('=');
	    	buf.append(URLEncoder.encode(value, ENCODING));
	    }
	    catch(UnsupportedEncodingException use)
	    {
	    	// UTF-8 is a charset every Java platform must support.
	    	DLog.e("UTF-8 not supported", use);
	    }
	}

	/**	Converts a URL from http to https
	 *
	 * @param url the url to convert
	 * @return the url after conversion to https
	 */
	public static String urlToHttps(String url)
	{
		if(url.startsWith("http:"))
		{
			// String.replace changes every "http:" in the string, not only the scheme. Appended
			// parameters are not affected because their ':' is already encoded.
			url = url.replace("http:", "https:");
		}
		return url;
	}


	/**	Gets the HTTP status code from a response
	 *
	 * @param connection the HTTP connection to get the response from
	 * @param yinzConnection the connection
	 */
	public static void getStatusCode(HttpURLConnection connection, Connection yinzConnection)
	{
		try
        {
            // HttpURLConnection returns -1 when the response is not valid HTTP.
            yinzConnection.code = connection.getResponseCode();
        }
        catch(SocketTimeoutException e)
        {
            DLog.e("Timed out getting status code", e);
            yinzConnection.code = Connection.CODE_TIMEOUT;
        }
        catch(IOException e)
        {
            DLog.e("Error getting status code (" + connection.getURL().toString() + ")", e);
            yinzConnection.code = Connection.CODE_UNKNOWN;
        }
	}

	/**	Gets binary data from a {@link InputStream}
	 *
	 * @param stream the input stream to read and return data from
	 * @return a byte array containing all the data in the input stream
	 * @throws IOException if an error occurs reading from the stream
	 */
	public static byte[] downloadData(InputStream stream) throws IOException
	{
		// The data that was downloaded from the server
		byte[] data = null;

		ArrayList<Integer> sizes = new ArrayList<Integer>();
		ArrayList<byte[]> array = new ArrayList<byte[]>();
		int size;
		int total = 0;

		// read the data
		do
		{
		    // A new buffer on each read, because the list keeps a reference to every chunk and
		    // reusing one buffer would overwrite earlier data.
		    byte[] buffer = new byte[2048];
		    // A read may fill fewer than 2048 bytes, so the actual count is kept per chunk.
		    size = stream.read(buffer);

		    // -1 marks end of stream and ends the loop.
		    if(size >= 0)
		    {
		    	sizes.add(size);
			    total += size;

			    array.add(buffer);
		    }
		} while(size >= 0);

		int j = 0;
		// Sum of actual read counts, e.g. reads of 2048, 2048 and 100 give 4196. An empty stream
		// yields a zero-length array.
		data = new byte[total];
		for(int i = 0; i < array.size(); i++)
		{
			int size2 = sizes.get(i);
			byte[] buffer2 = array.get(i);

			for(int k = 0; j < total && k < size2; k++,j++)
				data[j] = buffer2[k];
		}

		return data;
	}
}
