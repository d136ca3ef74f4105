/*
 * Performs a blocking HTTP GET and returns the response body as a string. It returns null for an
 * empty URI, a non-200 status or an IOException.
 */
package utils;

import android.net.http.AndroidHttpClient;

import com.netease.y3.Debug;
import com.netease.y3.Y3Application;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HTTPUtil {
	public static String get(String uri) {
		String s = null;
		if (uri.isEmpty()){
			return s;
		}
		Debug.i("Request " + uri);
		// A new client is made for each call and closed in finally, so no connection state is kept
		// between requests.
		AndroidHttpClient client = AndroidHttpClient
				.newInstance("Y3Helper(Android) v" + Y3Application.APP_VERSION);
		try {
			HttpGet req = new HttpGet(uri);
			HttpResponse res = client.execute(req);
			if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode()) {
				s = EntityUtils.toString(res.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		Debug.i("Response " + s);
		return s;
	}

}
