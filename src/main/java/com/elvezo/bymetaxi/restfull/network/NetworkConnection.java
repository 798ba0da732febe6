/*
 * Builds one HttpURLConnection per call. The parameters are form-encoded once, then appended to
 * the url for GET or written as the body for POST and PUT, and the response status decides between
 * returning a NetworkConnectionResult and throwing a checked exception. The two shorter overloads
 * pass no parameters and the default 20-second timeouts. The connection is always disconnected in
 * a finally block, whether a result is returned or an exception is thrown.
 */
package com.elvezo.bymetaxi.restfull.network;

import com.elvezo.bymetaxi.restfull.exception.RequestParameterException;
import com.elvezo.bymetaxi.restfull.exception.ResponseNullException;
import com.elvezo.bymetaxi.restfull.exception.RestClientException;
import com.elvezo.bymetaxi.restfull.exception.ServiceRefuseException;
import com.elvezo.bymetaxi.restfull.exception.UserPermissionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the web service and returns its answer.
 * Methods: 0 GET (parameters in the query string), 1 POST and 2 PUT (parameters as a form body).
 * 200 gives the body ("" when empty) and 400 is given back with its status; the other statuses
 * are thrown as the exception that tells the caller what went wrong.
 */
public class NetworkConnection {

	private static final int METHOD_GET = 0;
	private static final int METHOD_POST = 1;
	private static final int METHOD_PUT = 2;

	/**
	 * Both values are in milliseconds: the first is the connect timeout and the second the read
	 * timeout.
	 */
	private static final int DEFAULT_CONN_TIMEOUT = 20000;
	private static final int DEFAULT_SO_TIMEOUT = 20000;

	/**
	 * wsResponse holds the body decoded as UTF-8. status is only ever 200 or 400, the two statuses
	 * that are returned rather than thrown.
	 */
	public static class NetworkConnectionResult {
		public String wsResponse;
		public int status;
	}

	public static NetworkConnectionResult retrieveResponseFromService(String url, int method)
			throws IllegalStateException, IOException, URISyntaxException, RestClientException,
			UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {
		return retrieveResponseFromService(url, method, null);
	}

	public static NetworkConnectionResult retrieveResponseFromService(String url, int method,
			Map<String, String> parameters) throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, UserPermissionException, ServiceRefuseException, ResponseNullException,
			RequestParameterException {
		return retrieveResponseFromService(url, method, parameters, DEFAULT_CONN_TIMEOUT, DEFAULT_SO_TIMEOUT);
	}

	public static NetworkConnectionResult retrieveResponseFromService(String url, int method,
			Map<String, String> parameters, int connTimeout, int soTimeout) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException, UserPermissionException,
			ServiceRefuseException, ResponseNullException, RequestParameterException {
		String form = encode(parameters);
		if (method == METHOD_GET && form.length() > 0) {
			// The form is joined to any existing query, so url "a?x=1" with form "b=2" becomes
			// "a?x=1&b=2", and url "a" becomes "a?b=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		// URI parsing rejects a malformed url with URISyntaxException before any connection is
		// opened.
		HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL().openConnection();
		try {
			connection.setConnectTimeout(connTimeout);
			connection.setReadTimeout(soTimeout);
			switch (method) {
			case METHOD_GET:
				connection.setRequestMethod("GET");
				break;
			case METHOD_POST:
			case METHOD_PUT:
				// POST and PUT share the body path, and an empty form still sends an empty body.
				connection.setRequestMethod(method == METHOD_POST ? "POST" : "PUT");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
				break;
			default:
				// Any other method value is a caller error and is thrown before a request goes
				// out.
				throw new IllegalStateException("Unknown method: " + method);
			}

			NetworkConnectionResult result = new NetworkConnectionResult();
			result.status = connection.getResponseCode();
			switch (result.status) {
			case HttpURLConnection.HTTP_OK:
				result.wsResponse = read(connection.getInputStream());
				return result;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				// A 400 body comes from the error stream, since getInputStream throws for error
				// statuses; read copes with a null stream.
				result.wsResponse = read(connection.getErrorStream());
				return result;
			case HttpURLConnection.HTTP_NO_CONTENT:
				throw new ResponseNullException("No content: " + url);
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN:
				throw new UserPermissionException("Status " + result.status + ": " + url);
			case HttpURLConnection.HTTP_NOT_FOUND:
				throw new RequestParameterException("Not found: " + url);
			default:
				// For example, 503 becomes ServiceRefuseException and 302 becomes
				// RestClientException.
				if (result.status >= 500 && result.status < 600) {
					throw new ServiceRefuseException("Status " + result.status + ": " + url);
				}
				throw new RestClientException("Invalid response from server: status " + result.status);
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Form/query encoding of the parameters; entries whose value is null are left out. */
	private static String encode(Map<String, String> parameters) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				// Null values are skipped, so the map {a=1, b=null} encodes to "a=1". Keys and
				// values are UTF-8 percent-encoded, with spaces as '+'.
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		// A null stream gives an empty body instead of a failure.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed in finally, so a failed read still releases it.
			in.close();
		}
		// Bytes are gathered first and decoded once, so a multibyte character split across two
		// reads stays whole.
		return body.toString("UTF-8");
	}
}
