/*
 * Downloads an image with HTTP GET and writes it as PNG into a directory, named by the last path
 * segment of the URL given to the constructor. downloadBitmap returns null on any failure and
 * saveBitmap then returns an empty string, so callers chain the two and check the path.
 */
package com.sollanix.tyg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class ImageFetcher {
	private String fileName;

	public ImageFetcher(String url) {
		String[] tokens = url.split("/");
		this.fileName = tokens[(tokens.length - 1)];
	}

	private static InputStream openConnection(String url) throws IOException {
		URL uRL = new URL(url);
		URLConnection uRLConnection = uRL.openConnection();
		// URLs whose connection is not HTTP or HTTPS are rejected.
		if (!(uRLConnection instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");
		try {
			uRLConnection.setAllowUserInteraction(false);
			((HttpURLConnection) uRLConnection).setInstanceFollowRedirects(true);
			((HttpURLConnection) uRLConnection).setRequestMethod("GET");
			((HttpURLConnection) uRLConnection).connect();
			int responseCode = ((HttpURLConnection) uRLConnection)
					.getResponseCode();
			InputStream openStream = null;
			// Any status other than 200 yields a null stream rather than an exception, so a 404
			// simply produces no bitmap.
			if (responseCode == HttpURLConnection.HTTP_OK)
				openStream = ((HttpURLConnection) uRLConnection)
						.getInputStream();
			return openStream;
		} catch (Exception e) {
			// Failures while connecting or reading the status are rewrapped as IOException, so
			// downloadBitmap's single catch handles them.
			throw new IOException("Error connecting" + e);
		}

	}

	public final Bitmap downloadBitmap(String url) {
		InputStream openStream = null;
		Bitmap bitmap = null;
		try {
			openStream = openConnection(url);
			if (openStream != null) {
				bitmap = BitmapFactory.decodeStream(openStream);
				openStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public final String saveBitmap(Bitmap bitmap, String localDir) {
		ByteArrayOutputStream pngBytesStream = new ByteArrayOutputStream();
		String path = "";
		if (bitmap != null) {
			// Always re-encodes as PNG whatever the source format; PNG is lossless and ignores the
			// quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					pngBytesStream);

			File outputFile = new File(localDir + this.fileName);
			boolean fileCreated = false;

			try {
				// createNewFile returns false when the file already exists; then nothing is
				// written, but the path is still returned.
				fileCreated = outputFile.createNewFile();
			} catch (IOException e1) {
				fileCreated = false;
				e1.printStackTrace();
			}
			FileOutputStream fileOutputStream = null;
			if (fileCreated)
				try {
					fileOutputStream = new FileOutputStream(outputFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fileOutputStream = null;
				}

			if (fileCreated)
				try {
					fileOutputStream.write(pngBytesStream
							.toByteArray());
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			path = outputFile.getPath();
		}

		return path;
	}
}
