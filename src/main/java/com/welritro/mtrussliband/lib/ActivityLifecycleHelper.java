/*
 * Provides shared helpers for a small key-value persistence layer, HTTP and HTTPS requests, string
 * splitting and Android network checks. storeData, loadData and clearData wrap one TextValue
 * record per named ObjectStore, and getOrCreateId and loadDataOrDefault build on loadData.
 * requestUrl and requestSecureUrl hand off to each other by URL scheme, gate on
 * isNetworkReachable, read bodies through readStream and follow redirects by recursing.
 * isNetworkReachable and restoreNetworkPreference share the static mobileDataForced flag, so each
 * request method calls restoreNetworkPreference before returning to undo any switch to mobile
 * data.
 */
package com.welritro.mtrussliband.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welritro.mtrussliband.core.Logger;
import com.welritro.mtrussliband.widget.Styles;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ActivityLifecycleHelper {

	/**
	 * Lazily created by getInstance on first call and reused for every later call.
	 */
	private static ActivityLifecycleHelper instance;
	/**
	 * Set only by isNetworkReachable when it switches the preferred network to mobile, and cleared
	 * by restoreNetworkPreference when it switches back to Wi-Fi.
	 */
	private static boolean mobileDataForced = false;
	
	public static ActivityLifecycleHelper getInstance() {
		if (instance == null) 
			instance = new ActivityLifecycleHelper();
		return instance;
	}
	
	/**
	 * Returns false when opening the store or writing throws; each store holds a single record
	 * under key "15", so a second call replaces the earlier text.
	 */
	public boolean storeData (String sStoreName, String sData)  {
		
		boolean doSucc = true;
        try {
        	
        	System.out.println("sStoreName::" +sStoreName);
        	System.out.println("sData::" +sData);
        	
            ObjectStore myStore = ObjectStore.open(sStoreName);
            myStore.put(new TextValue("15", sData));
        } catch (Exception srex) {
        	System.out.println("ERR:bStoreOptions:" +srex.getMessage());
            doSucc = false;
        }
        return doSucc;
    }
	
	/**
	 * Returns "" both when the store has no record under key "15" and when opening or reading
	 * throws, so callers cannot tell a missing value from an error.
	 */
	public String loadData (String sStoreName)  {
		
		TextValue sRecord = null;
		String sData = "";
		
		try {
			
			ObjectStore objectStore = ObjectStore.open(sStoreName);
			sRecord = (TextValue)objectStore.get("15");

			if (sRecord != null) {
				sData = sRecord.text;
			}
			
		} catch (Exception gsex) {
			System.out.println("ERR:bGetStoredOptions:" +gsex.getMessage());
        }
		
		return sData;
	}
	
	/**
	 * A missing record makes loadData return "", which fails Integer.parseInt and triggers
	 * creation of a new id; a stored value that parses, including "0", is returned as is.
	 */
	public int getOrCreateId() {
		
		int bOverCanned = 1;
		
		int nIDValue = 0;
		try {
			nIDValue = Integer.parseInt(loadData("MTRS87MS8ID"));
			bOverCanned = 1;
		} 
		catch (Exception gnidex) {
			bOverCanned = 0;
		}
		
		if (bOverCanned == 0) {
			
			Random rand = new Random();
			// nextInt(90) yields 0 to 89, so the id is always in 10 to 99; for example a draw of
			// 37 stores and returns 47.
			nIDValue = rand.nextInt(90) + 10;
			storeData("MTRS87MS8ID", String.valueOf(nIDValue));
		}
		
		return nIDValue;
	}

	/**
	 * Any stored text shorter than five characters counts as absent, so both "" and "abcd" give
	 * sDefault, while "abcde" is returned unchanged.
	 */
	public String loadDataOrDefault (String sStoreName, String sDefault) {
		
		String sResult;
		try {
			sResult = loadData(sStoreName);
			try {
				if (sResult.length() < 5)
					sResult = sDefault;
			}
			catch (Exception e) {
			}
		} 
		catch (Exception ilsex) {
			sResult = sDefault;
		}
		
		return sResult;
	}
	
	/**
	 * Returns true whenever the store opens and reading succeeds, even if there was no record to
	 * remove; false only when something throws.
	 */
	public boolean	clearData(String sStoreName) {
		
		boolean bValue = false;
		
		try {
        	
            ObjectStore myStore = ObjectStore.open(sStoreName);
            
            TextValue sRecord = null;
            sRecord = (TextValue)myStore.get("15");
            if (sRecord != null) {
            	myStore.remove("15");
            }
            bValue = true;
            
        } catch (Exception srex) {
        	bValue = false;
        }
		
		return bValue;
	}
	
	/**
	 * Yields 0 for null, empty or non-numeric input such as "12a", so 0 cannot be told apart from
	 * a real stored zero.
	 */
	public static int parseIntSafe (String sValue) {
		
		int nIntValue = 0;
		
		try {
			nIntValue = Integer.parseInt(sValue);
		} 
		catch (Exception nfeex) {
			System.out.println(nfeex.getStackTrace());
		}
		
		return nIntValue;
	}

	/**
	 * Parses the SDK's version id constant, giving 0 if it is not a plain integer.
	 */
	public int getVersion() {
		return parseIntSafe(com.welritro.mtrussliband.core.MTrussSDK.GLO_APP_APPVERID);
	}
	
	
	/**
	 * Sends a GET, or a form POST for license or server URLs, and returns the trimmed body of a
	 * 200 response; any other status, no network or an IOException gives "".
	 */
	public static String requestUrl (String sUrl, String sLicenseUrlBase, List<NameValuePair> params, Context context, int nLevel) {
		
		if (sUrl.startsWith("https:"))
			return requestSecureUrl (sUrl, sLicenseUrlBase, params, context, nLevel);
		
		String sHttpResult = "";
		
		// Each redirect recurses with nLevel + 1, so a chain that starts at 0 follows at most five
		// redirects before giving up with "".
		if (nLevel > 5)
			return "";
		
		
		try {
			
			if (isNetworkReachable(context)) {
			
				boolean bAbort = false;
				String sTempUrl;
				
				// The URL without its query string is used only to decide whether the target is
				// the license base or the fixed server host.
				if (sUrl.indexOf("?") > -1) {
					sTempUrl = sUrl.substring(0, sUrl.indexOf("?"));
				}
				else {
					sTempUrl = sUrl;
				}
				
				URL rUrl = null;
				rUrl = new URL(sUrl);
	            HttpURLConnection conn = (HttpURLConnection) rUrl.openConnection();
	            conn.setReadTimeout(10000 /* milliseconds */);
	            conn.setConnectTimeout(15000 /* milliseconds */);
	            // Redirects are handled by the switch below so that the Location target passes
	            // through the same POST/GET choice and depth limit.
	            conn.setInstanceFollowRedirects(false);
	          
	            // The license base match is case-sensitive, while the fixed server host is matched
	            // against a lower-cased URL.
	            if ((sTempUrl.indexOf(sLicenseUrlBase) > -1) || 
	            		(sTempUrl.toLowerCase().indexOf("mtserver.example") > -1)) {
	            	
	            	// Send the query parameter as form data
	            	if (sUrl.indexOf("?") > -1) {
	            		
	            		// Only the text after "?" split on "=" is used, taking the first two
	            		// pieces; "?id=42" adds the pair ("id", "42") to the caller's params list,
	            		// which is also handed on to any redirect call.
	            		String sTemp = sUrl.substring(sUrl.indexOf("?") + 1);
	            		sTempUrl = sUrl.substring(0, sUrl.indexOf("?"));
	            		String[] param1 = null;
	            		try {
	            			param1 = sTemp.split("=");
	            			if (param1.length > 1)
	            				params.add(new BasicNameValuePair(param1[0].trim(), param1[1].trim()));
	            		}
	            		catch (Exception ruexx) {
	            			sHttpResult = null;
	            		}
	            	}
	            	
	            	UrlEncodedFormEntity entity = null;
	            	try {
	            		entity = new UrlEncodedFormEntity(params);
	            	} 
	            	catch (UnsupportedEncodingException uee) {
	            		uee.printStackTrace();
	            	}
	            	
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8" );
	                // Writing the form body opens the output stream, so it has to happen after the
	                // method, doOutput and content type are set.
	                entity.writeTo(new DataOutputStream(conn.getOutputStream()));
	            }
	            else {
	            	conn.setRequestMethod("GET");
	                conn.setDoInput(true);
	            }
				
	            // Starts the query
	            int nRespCode = conn.getResponseCode();
	            // 301, 302 and 307 mark a redirect; 200 reads the body and falls through to break;
	            // every other code leaves sHttpResult as "".
	            switch (nRespCode) {
	            
	            case HttpURLConnection.HTTP_MOVED_TEMP:
	            case HttpURLConnection.HTTP_MOVED_PERM:
	            case 307:
	            	bAbort = true;
	            	break;
	            case HttpURLConnection.HTTP_OK:
	            	sHttpResult = readStream (conn.getInputStream());
	            case HttpURLConnection.HTTP_NOT_FOUND:
	            default:
	            	break;
	            }
	            
	            //Chang url per redirect!!!
	            if (bAbort) {
	            	// The Location header is requested again by scheme through requestUrl, which
	            	// hands https targets to requestSecureUrl.
	            	sTempUrl = conn.getHeaderField("location");
	            	sHttpResult = requestUrl(sTempUrl, sLicenseUrlBase, params, context, nLevel+1);
	            }
        	}
        } 
        catch (IOException e) {
        	Logger.getInstance().logError("Error executing HTTP get request: " + e);
        	sHttpResult = "";
        } 
        // Runs on every path past the early returns so that a mobile network forced by
        // isNetworkReachable is switched back.
        restoreNetworkPreference (context);
        return sHttpResult.trim();
    }
	

	/**
	 * Mirrors requestUrl but pins trust to a CA certificate bundled as an app asset; if that setup
	 * fails the connection keeps the platform's default socket factory.
	 */
	public static String requestSecureUrl (String sUrl, String sLicenseUrlBase, List<NameValuePair> params, Context context, int nLevel) {
		
		if (sUrl.startsWith("http:"))
			return requestUrl (sUrl, sLicenseUrlBase, params, context, nLevel);
		
		String sHttpResult = "";
		String sTemp = "";
		
		if (nLevel > 5)
			return "";
		
		
		try {
			
			if (isNetworkReachable(context)) {
			
				boolean bAbort = false;
				String sTempUrl;
				
				SSLContext sslCtx = null;
				SSLSocketFactory mySslFactory = null;
				
		    	try {
		    		
	    			// Load CAs from an InputStream
	    			CertificateFactory cf = CertificateFactory.getInstance("X.509");
	    			
	    			// The asset is parsed as one X.509 certificate and placed alone in an empty
	    			// in-memory KeyStore, so the resulting TrustManagers accept only chains
	    			// leading to that CA.
	    			AssetManager assetMgr = context.getApplicationContext().getAssets();
	    			InputStream caInput = new BufferedInputStream(assetMgr.open("venca.pem"));
	    			Certificate ca;
	    			try {
	    			    ca = cf.generateCertificate(caInput);
	    			    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
	    			} finally {
	    			    caInput.close();
	    			}

	    			// Create a KeyStore containing our trusted CAs
	    			String keyStoreType = KeyStore.getDefaultType();
	    			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
	    			keyStore.load(null, null);
	    			keyStore.setCertificateEntry("ca", ca);

	    			// Create a TrustManager that trusts the CAs in our KeyStore
	    			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	    			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	    			tmf.init(keyStore);
					
					// Create an SSLContext that uses our TrustManager
					sslCtx = SSLContext.getInstance("TLS");
					// A null key manager means no client certificate is offered; only the server
					// is checked.
					sslCtx.init(null, tmf.getTrustManagers(), null);
					mySslFactory = sslCtx.getSocketFactory();
		    	}
		    	catch (Exception sslex) {
		    		Logger.getInstance().logError("Error setting Secure Cert: " + sslex);
		    		// Leaving the factory null makes the check further down skip
		    		// setSSLSocketFactory.
		    		mySslFactory = null;
		    	}
		    	
				if (sUrl.indexOf("?") > -1) {
					sTempUrl = sUrl.substring(0, sUrl.indexOf("?"));
				}
				else {
					sTempUrl = sUrl;
				}
				
				URL rUrl = null;
				rUrl = new URL(sUrl);
	            HttpsURLConnection conn = (HttpsURLConnection) rUrl.openConnection();
	            conn.setReadTimeout(10000 /* milliseconds */);
	            conn.setConnectTimeout(15000 /* milliseconds */);
	            
	            // Use the bundled CA certificate
	            if (mySslFactory != null)
	            	conn.setSSLSocketFactory(mySslFactory);
	            
	            conn.setInstanceFollowRedirects(false);
	          
	            if ((sTempUrl.indexOf(sLicenseUrlBase) > -1) || 
	            		(sTempUrl.toLowerCase().indexOf("mtserver.example") > -1)) {
	            	
	            	// Send the query parameter as form data
	            	if (sUrl.indexOf("?") > -1) {
	            		
	            		sTemp = sUrl.substring(sUrl.indexOf("?") + 1);
	            		sTempUrl = sUrl.substring(0, sUrl.indexOf("?"));
	            		String[] param1 = null;
	            		try {
	            			param1 = sTemp.split("=");
	            			if (param1.length > 1)
	            				params.add(new BasicNameValuePair(param1[0].trim(), param1[1].trim()));
	            		}
	            		catch (Exception ruexx) {
	            			sHttpResult = null;
	            		}
	            	}
	            	
	            	UrlEncodedFormEntity entity = null;
	            	try {
	            		entity = new UrlEncodedFormEntity(params);
	            	} 
	            	catch (UnsupportedEncodingException uee) {
	            		uee.printStackTrace();
	            	}
	            	
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8" );
	                entity.writeTo(new DataOutputStream(conn.getOutputStream()));
	            }
	            else {
	            	conn.setRequestMethod("GET");
	                conn.setDoInput(true);
	            }
				
	            // Starts the query
	            int nRespCode = conn.getResponseCode();
	            switch (nRespCode) {
	            
	            case HttpsURLConnection.HTTP_MOVED_TEMP:
	            case HttpsURLConnection.HTTP_MOVED_PERM:
	            case 307:
	            	bAbort = true;
	            	break;
	            case HttpsURLConnection.HTTP_OK:
	            	sHttpResult = readStream (conn.getInputStream());
	            case HttpsURLConnection.HTTP_NOT_FOUND:
	            default:
	            	break;
	            }
	            
	            //Chang url per redirect!!! (only to another https location)
	            if (bAbort) {
	            	sTempUrl = conn.getHeaderField("location");
	            	// regionMatches with ignoreCase true also accepts "HTTPS:"; a null Location
	            	// header gives "" instead of recursing.
	            	if (sTempUrl != null && sTempUrl.regionMatches(true, 0, "https:", 0, 6))
	            		sHttpResult = requestSecureUrl(sTempUrl, sLicenseUrlBase, params, context, nLevel+1);
	            	else
	            		sHttpResult = "";
	            }
        	}
        } 
        catch (IOException e) {
        	Logger.getInstance().logError("Error executing HTTP get request: " + e);
        	sHttpResult = "";
        } 
        restoreNetworkPreference (context);
        return sHttpResult.trim();
    }
	
	/**
	 * Joins all lines with no separator, so "a\nb" comes back as "ab"; the reader uses the
	 * platform default charset, and whatever was read before an IOException is still returned.
	 */
	public static String readStream (InputStream iStream) {
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
		String line;
		StringBuilder buffer = new StringBuilder(); 
		
		try {
			// readLine strips line terminators, which is why the lines are appended back to back.
			while((line = reader.readLine()) != null) {	
				buffer.append(line);
			}
		} 
		catch (IOException ioe) {
			Logger.getInstance().logError("Error reading response result. " + ioe);
		} 
		finally {
			
			try {
				iStream.close();
			} 
			catch (IOException ioe) {
				Logger.getInstance().logError("Error closing the input stream while reading the response result. " + ioe);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Returns null when the response has no entity or anything throws. Bodies whose
	 * Content-Encoding contains "gzip" are wrapped in GzipDecompressingEntity before being read.
	 */
	public static String entityToString(HttpResponse response) {
		
		String result = null;

		try {

			HttpEntity entity = response.getEntity();
			if (null == entity) { return null; }

			Header header = entity.getContentEncoding();
			 
			if (null != header && header.getValue().contains("gzip")) { entity = new GzipDecompressingEntity(entity); }
			
			result = EntityUtils.toString(entity);
		} 
		catch (Exception je) {
		}

		return result;
	}
	
	
	public static byte[] toBytes(String hex) {	
		return null;
	}
	
	/**
	 * Passes the char to String.split as a one-character regex, so trailing empty pieces are
	 * dropped: "a,b,," with ',' gives ["a", "b"].
	 */
	public static String[] splitByChar(String str, char delim) {
		
		if (str == null) {
			return null;
		}
		
		return str.split(String.valueOf(delim));
	}
	
	
	/**
	 * Splits on the literal delimiter and keeps empty pieces, for example "a,,b," with "," gives
	 * ["a", "", "b", ""]; a string without the delimiter gives a one-element array.
	 */
	public static String[] splitByString(String str, String delim) {
		
		String sTemp = str;
		ArrayList <String> arrStr = new ArrayList <String>();
		int nIndex = str.indexOf(delim);
		
		while (nIndex >= 0) {
			arrStr.add(sTemp.substring(0, nIndex));
			// Cuts past the delimiter so the next search starts after it, and what is left after
			// the last match is added after the loop.
			sTemp = sTemp.substring(nIndex + delim.length());
			nIndex = sTemp.indexOf(delim);
		}
		arrStr.add(sTemp);
		
		return arrStr.toArray(new String[arrStr.size()]);
	}
		
	/**
	 * Builds a new DefaultHttpClient for each call and returns the raw response, or null after
	 * logging an IOException.
	 */
	public static HttpResponse httpGet(String url) {
		
		final HttpGet get = new HttpGet(url);
        final HttpClient httpClient = new DefaultHttpClient();

        try {
            return httpClient.execute(get);
        } catch (final IOException ex) { 
        	Logger.getInstance().logError("Error executing HTTP get request: " + ex);
        }
        return null;
	}
	
	/**
	 * True when the active network is connected or connecting; unlike isNetworkReachable it never
	 * changes the network preference.
	 */
	public static boolean isConnected2(Context context) {
		
		boolean bResult = false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		if (info != null) {
			if (info.isConnectedOrConnecting()) {
				bResult = true; 
			}
		}
		return bResult;
	}
	
	/**
	 * Prefers Wi-Fi and returns whether an active network is connected or connecting afterwards;
	 * when the style flag asks for data and Wi-Fi is up, it switches the preference to mobile if
	 * mobile data is enabled and available.
	 */
	public static boolean isNetworkReachable(Context context) {
		
		try {
			
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Each check starts from the Wi-Fi preference, so a leftover mobile preference from an
			// earlier call is reset here.
			cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
			NetworkInfo info = cm.getActiveNetworkInfo();
			
			try { 
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
				NetworkInfo networkInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 

				// Returning here skips both the mobile switch and restoreNetworkPreference.
				if (info == null || !info.isConnectedOrConnecting()) {
					return false;
				}
									
				if (Styles.ANDROID_CONNECTION_FORCE_DATA && networkInfo.isConnected()) {
		    		
					boolean result = false;
					try {
						Object iInstance = cm;
					    // getMobileDataEnabled is looked up reflectively on the manager's runtime
					    // class; any failure counts as mobile data disabled.
					    Class<?> c = Class.forName(iInstance.getClass().getName());
					    Method m = c.getDeclaredMethod("getMobileDataEnabled");
					    m.setAccessible(true);
					    result = (Boolean)m.invoke(iInstance);
					} catch (Exception egge) {
					    result = false;
					}
		    		// The flag is set before the preference changes so that
		    		// restoreNetworkPreference will undo it even if the wait below ends early.
		    		if (result && networkInfo2.isAvailable()) {
		    			
		    			mobileDataForced = true;
		    			
		    			cm.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
		    			
		    			// Wait up to 8 seconds for the mobile connection
		    			int nTimer = 0;
		    			// Polls the mobile network once a second for up to eight tries; setting
		    			// nTimer to 20 leaves the loop as soon as mobile reports connected.
		    			while (nTimer < 8) {
		    				nTimer++;
					    	if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
					    		nTimer = 20;
					    	}
					    	else {
					    		try {
					    			Thread.sleep(1000L);
					    		}
					    		catch (Exception sleepex) {
					    		}
					    	}
					    }
		    		}
				}
			}  
			catch (Exception eex) {} 
			
			// Reads the active network again because the preference may have changed above.
			info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				return true; 
			}
			// A forced mobile switch that did not give a usable network is undone before reporting
			// false.
			restoreNetworkPreference (context);
			return false;
		}
		catch (Exception e) {} // Just in case!!
		return false;
		
	}
	
	/**
	 * Does nothing unless isNetworkReachable forced mobile data, so Wi-Fi preference is set back
	 * at most once per forced switch.
	 */
	public static void restoreNetworkPreference(Context context) {
		
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				if (mobileDataForced) {
					cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
					mobileDataForced = false;
				}
			}
		}
		catch (Exception cmex) {}
	}

}
