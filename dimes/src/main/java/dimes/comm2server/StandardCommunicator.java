package dimes.comm2server;

import dimes.util.properties.PropertiesBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Exchanges one request with a server over HTTP: the request is POSTed to the URL and the reply
 * bytes are copied out. When init.policies.comm.useProxy is true, every request goes through the
 * HTTP proxy named by init.policies.comm.proxyHost and proxyPort.
 */
public class StandardCommunicator {
	private final String url;
	private final int timeoutMillis;

	/**
	 * A timeout of 0 waits without limit.
	 */
	public StandardCommunicator(String url, int timeoutMillis) {
		this.url = url;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Sends the whole request (UTF-8) and writes the reply body to reply.
	 * @throws ConnectionException when the server cannot be reached or answers with an error status
	 */
	public void exchangeFiles(Reader request, OutputStream reply) throws ConnectionException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(getProxy());
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		int status;
		try {
			Writer out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			char[] chars = new char[4096];
			int n;
			while ((n = request.read(chars)) != -1) {
				out.write(chars, 0, n);
			}
			out.close();
			status = connection.getResponseCode();
		} catch (IOException e) {
			throw new ConnectionException("Cannot reach " + url + ": " + e, e);
		}
		if (status >= 400) {
			connection.disconnect();
			throw new ConnectionException("Server at " + url + " answered " + status);
		}
		InputStream in = connection.getInputStream();
		byte[] bytes = new byte[4096];
		int n;
		while ((n = in.read(bytes)) != -1) {
			reply.write(bytes, 0, n);
		}
		in.close();
	}

	/**
	 * The proxy of the settings, or a direct connection when the proxy is off or not set.
	 */
	private static Proxy getProxy() {
		try {
			if (Boolean.valueOf(PropertiesBean.getProperty("init.policies.comm.useProxy")).booleanValue()) {
				return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						PropertiesBean.getProperty("init.policies.comm.proxyHost"),
						Integer.parseInt(PropertiesBean.getProperty("init.policies.comm.proxyPort").trim())));
			}
		} catch (PropertiesBean.NoSuchPropertyException e) {
			// no settings loaded: connect directly
		}
		return Proxy.NO_PROXY;
	}
}
