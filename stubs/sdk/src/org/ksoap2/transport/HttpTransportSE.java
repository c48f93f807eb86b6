// Stand-in for the kSOAP2 library's HTTP transport: POSTs a SOAP 1.1 request and parses the answer.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private static final int TIMEOUT_MS = 10000;

	private final String url;

	/** Remembered only; nothing extra is logged. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends envelope.bodyOut and stores the answer on the envelope. Network failures and HTTP
	 * errors without a SOAP body throw IOException; a malformed answer throws XmlPullParserException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		// kSOAP2's transport sends any SoapEnvelope, but this one refuses every envelope except a
		// SoapSerializationEnvelope.
		if (!(envelope instanceof SoapSerializationEnvelope))
			throw new IOException("Unsupported envelope");
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		byte[] request = env.toRequestXml().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(request);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			if (status < 400) {
				env.parseResponse(new ByteArrayInputStream(readAll(conn.getInputStream())));
				return;
			}
			// SOAP faults come back with HTTP 500; any other error has no SOAP body.
			InputStream err = status == HttpURLConnection.HTTP_INTERNAL_ERROR ? conn.getErrorStream() : null;
			byte[] body = err != null ? readAll(err) : new byte[0];
			if (body.length == 0)
				throw new IOException("HTTP request failed, HTTP status: " + status);
			try {
				env.parseResponse(new ByteArrayInputStream(body));
			} catch (XmlPullParserException e) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1)
				buf.write(chunk, 0, n);
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}
}
