/*
 * RequestStream opens the connection, checks the status and hands back the open body stream, which
 * the caller must close. Request builds on it, reading the whole body as UTF-8 text and closing
 * the stream itself, even when reading fails.
 */
package com.galnevo.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests. A status other than 200 throws an IOException.
 */
public class Http
{
	public static InputStream RequestStream(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);

		// getResponseCode is what sends the request; a server that stays silent past the 15 s
		// connect or 30 s read limit ends in an IOException here or while reading.
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK)
		{
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return connection.getInputStream();
	}

	public static String Request(String url) throws IOException
	{
		InputStream inStream = RequestStream(url);
		try
		{
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 only at the end of the body; a 0-byte read simply loops again.
			while ((n = inStream.read(buf)) >= 0)
			{
				content.write(buf, 0, n);
			}
			return content.toString("UTF-8");
		}
		finally
		{
			inStream.close();
		}
	}
}
