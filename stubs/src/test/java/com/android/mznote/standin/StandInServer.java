/*
 * Stand-in for the outside servers the app talks to (note.example, stats.example, notes.example),
 * none of which can be had here. A small HTTP server on 127.0.0.1 that a run reaches through Java's
 * http.proxyHost / http.proxyPort settings, so the app's own URLs stay as they are: every request
 * arrives proxy-style ("GET http://host/path HTTP/1.1"). It serves the files the run put under its
 * root folder as <root>/<host>/<path>, answers "Range: bytes=N-" with the rest of the file, and
 * records every request it gets. It answers nothing it was not given.
 */
package com.android.mznote.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInServer {

	/** One request as it arrived: the request line's method and absolute URL, and its Range. */
	public static class Request {
		public final String method, url, range;

		Request(String method, String url, String range) {
			this.method = method;
			this.url = url;
			this.range = range;
		}
	}

	public final File root;
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final ServerSocket socket;

	/** Starts serving root on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public StandInServer(File root) throws IOException {
		this.root = root;
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(client);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stand-in server");
		accept.setDaemon(true);
		accept.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	public void stop() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		socket.close();
	}

	/** Puts a file where the server serves http://host/path. */
	public File put(String host, String path, byte[] content) throws IOException {
		File file = new File(new File(root, host), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		return file;
	}

	/** The requests made to the given host and path, in order. */
	public List<Request> requestsTo(String host, String path) {
		List<Request> found = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				URI uri = URI.create(r.url);
				if (host.equals(uri.getHost()) && path.equals(uri.getPath())) {
					found.add(r);
				}
			}
		}
		return found;
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String[] line = in.readLine().split(" ");
			String range = null;
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
				if (header.toLowerCase().startsWith("range:")) {
					range = header.substring(6).trim();
				}
			}
			requests.add(new Request(line[0], line[1], range));
			URI uri = URI.create(line[1]);
			File file = new File(new File(root, uri.getHost()), uri.getPath());
			OutputStream out = client.getOutputStream();
			if (!file.isFile()) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				long from = 0;
				if (range != null && range.startsWith("bytes=")) {
					from = Long.parseLong(range.substring(6, range.indexOf('-')));
				}
				long length = file.length() - from;
				String status = range == null ? "200 OK" : "206 Partial Content";
				String head = "HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\n"
						+ (range == null ? "" : "Content-Range: bytes " + from + "-" + (file.length() - 1) + "/" + file.length() + "\r\n")
						+ "Connection: close\r\n\r\n";
				out.write(head.getBytes("ISO-8859-1"));
				FileInputStream body = new FileInputStream(file);
				body.skip(from);
				byte[] buffer = new byte[8192];
				for (int n = body.read(buffer); n > 0; n = body.read(buffer)) {
					out.write(buffer, 0, n);
				}
				body.close();
			}
			out.flush();
			client.close();
		} catch (Exception e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}
}
