/*
 * Wraps an OkHttpClient for the web-service calls. url builds query URLs on the base address in
 * Defines. run and post return a body as text, save streams a body into a file, and download
 * passes a zipped body to Download. Every request goes through execute, which closes the response
 * and throws an IOException for any status outside 200-299. Callers therefore only see successful
 * bodies, and each method closes its response with try-with-resources.
 */
package com.jalralor.showcase.webservices;

import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.utils.Download;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class Server {
	private final OkHttpClient client = new OkHttpClient();

	public static String url(String method, String... pairs) {
		// query(null) drops any query already on the base address, so method is always the first
		// parameter.
		HttpUrl.Builder builder = HttpUrl.get(Defines.INITIAL_WEB_SERVICES).newBuilder().query(null)
				.addQueryParameter("method", method);
		// Pairs are read as name then value. An unpaired last name is dropped: url("m", "a", "1",
		// "b") gives method=m&a=1.
		for (int index = 0; index + 1 < pairs.length; index += 2)
			builder.addQueryParameter(pairs[index], pairs[index + 1]);
		return builder.build().toString();
	}

	public String run(String url) throws IOException {
		return text(new Request.Builder().url(url).build());
	}

	public String post(String url, String json) throws IOException {
		return text(new Request.Builder().url(url).post(RequestBody.create(json, MediaType.get("application/json"))).build());
	}

	private String text(Request request) throws IOException {
		try (Response response = execute(request)) {
			return response.body().string();
		}
	}

	public void save(String url, File file) throws IOException {
		try (Response response = execute(new Request.Builder().url(url).build());
			 BufferedSink sink = Okio.buffer(Okio.sink(file))) {
			sink.writeAll(response.body().source());
		}
	}

	/** Downloads a zipped database; returns its unzipped path, or "" when the file is not whole. */
	public String download(String url, File dir, String zipName, String dbName) throws IOException {
		try (Response response = execute(new Request.Builder().url(url).build())) {
			return Download.downloadFile(response.body().source(), dir, zipName, dbName);
		}
	}

	private Response execute(Request request) throws IOException {
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("HTTP " + response.code() + " from " + request.url());
		}
		return response;
	}
}
