/*
 * Blocking HTTP helpers that return the response body as one string, or an empty string when any
 * exception is thrown. Both set a 6000 ms connect timeout, turn off caching, read the body line by
 * line, and release the streams and the connection in finally. httpPost also streams the parameter
 * string as the request body.
 */
package com.mineto.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {

	public static String httpGet( String urlString ){
		
		URL url = null;
		HttpURLConnection conn = null;
		
		InputStreamReader reader = null;
		BufferedReader in = null;
		// Starts empty, so a successful response with no body also returns "", the same value as a
		// failure.
		String result = "";
		try {
			url = new URL( urlString );
			conn = (HttpURLConnection) url.openConnection(); 
			conn.setRequestProperty("Accept-Encoding", "utf-8");
			conn.setDoInput(true);
			conn.setDoOutput(false);
			// Bounds only the connect phase; reading uses the connection's read timeout, which is
			// not set here.
			conn.setConnectTimeout( 6000 );
			conn.setRequestMethod("GET"); 
			conn.setUseCaches(false);
			conn.connect();
			reader = new InputStreamReader( conn.getInputStream() );
			in = new BufferedReader( reader );
			String line = null;
			while ( ( line = in.readLine() ) != null) {
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
				result += line;
			}
		} 
		catch (MalformedURLException e1) {
			e1.printStackTrace();
			// The return still runs the finally block, so the streams and the connection are
			// closed on failure paths too.
			return "";
		}
		catch (IOException e) {
			e.printStackTrace();
			return "";
		} 
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		finally {
			// Closing the BufferedReader also closes the reader it wraps, so the following close
			// has no further effect.
			if (in != null) {
				try {
					in.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null ) {
				try {
					reader.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static String httpPost( String urlString, String parameters ){
		
		URL url = null;
		HttpURLConnection conn = null;
		
		OutputStreamWriter writer = null;
		InputStreamReader reader = null;
		BufferedReader in = null;
		String result = "";
		try {
			url = new URL( urlString );
			conn = (HttpURLConnection) url.openConnection(); 
			conn.setRequestProperty("Accept-Encoding", "utf-8");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout( 6000 );
			conn.setRequestMethod("POST");
			// A chunk length of 0 selects the default chunk size, so the body is sent chunked
			// without a Content-Length header.
			conn.setChunkedStreamingMode(0);
			conn.setUseCaches(false);
			conn.connect();
			// No charset is given, so the parameters are encoded with the platform default
			// charset.
			writer = new OutputStreamWriter( conn.getOutputStream() );
			writer.write( parameters );
			writer.flush();
			reader = new InputStreamReader( conn.getInputStream() );
			in = new BufferedReader( reader );
			String line = null;
			while ( ( line = in.readLine() ) != null) {
				result += line;
			}
		} 
		catch (MalformedURLException e1) {
			e1.printStackTrace();
			return "";
		} 
		catch (IOException e2) {
			e2.printStackTrace();
			return "";
		} 
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null ) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
