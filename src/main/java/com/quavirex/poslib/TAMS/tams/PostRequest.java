/*
 * Sends a form-encoded HTTP/1.1 POST over a raw socket and returns the response body. The
 * constructors set host, port and an optional key. post concatenates the form values and signs
 * them with Utils.hashIt when a key is set, then writes headers and body. It reads until the
 * server closes the connection and strips the headers at the first blank line. Socket and I/O
 * failures are rethrown as RuntimeException, most of them with a connection-settings message.
 */
package com.quavirex.poslib.TAMS.tams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.StringTokenizer;

public class PostRequest {

	private String hostIP = "127.0.0.1";
	private int hostPort = 80;
	/**
	 * Sent as the version part of the User-Agent header.
	 */
	private String version = "3.8.26";
	/**
	 * Empty by default, which leaves the Sign header blank; only the three-argument constructor
	 * sets it.
	 */
	private String key = "";

	public PostRequest(String hostIP, int hostPort) {
		this.hostIP = hostIP;
		this.hostPort = hostPort;
	}


	public PostRequest(String hostIP, int hostPort, String key) {
		this(hostIP, hostPort);
		this.key = key;
	}


	/**
	 * terminalId goes into the Terminal header and contextRoot is the request path; an empty
	 * postData skips signing and sends a Content-Length of 0.
	 */
	public String post(String terminalId, String contextRoot, String postData) {
		String sign = "";
		String response = "";
		if (postData.length() > 0) {

			// NOTES: The sign is derived from the concatenated values of the parameter strings,
			// 		  for example:
			//				postData = x=a&y=b&z=c
			//				sign = "S" + Utils.hashIt("abc", key)
			StringTokenizer strTokenizer = new StringTokenizer(postData, "&");
			// Only the text after each '=' is collected, in order, so "a=1&b&c=3" yields "13".
			// StringTokenizer skips empty tokens, so a pair like "=x" counts x as the name and
			// adds nothing.
			String signedValues = "";
			while (strTokenizer.hasMoreTokens()) {
				String param = strTokenizer.nextToken();
				StringTokenizer strTokenizer1 = new StringTokenizer(param, "=");
				strTokenizer1.nextToken();
				if (strTokenizer1.hasMoreTokens()) {
					signedValues = signedValues + strTokenizer1.nextToken();
				}
			}

			if (key != null && key.length() > 0) {
				sign = "S" + Utils.hashIt(signedValues, key); // sign the concatenated values
			}
		}
		// Content-Length is the character count of postData, which matches the bytes sent only
		// when every character fits in one byte, because writeBytes keeps the low byte of each
		// char.
		String header = "POST " + contextRoot + " HTTP/1.1\r\n" +
				   "Host: " + hostIP + ":" + hostPort + "\r\n" +
				   "User-Agent: lipman/" + version + "\r\n" +
				   "Accept: application/xml\r\n" +
				   "Content-Type: application/x-www-form-urlencoded\r\n" +
				   "Terminal: " + terminalId + "\r\n" +
				   "Sign: " + sign + "\r\n" +
				   "EOD: 0\r\n" +
				   "Content-Length: " + postData.length() + "\r\n" +
				   "\r\n";
		String outData =  header + postData;


		Socket socket = null;
		try {

			socket = new Socket();
			// The connect and each later read wait at most 60 seconds; a read timeout surfaces as
			// SocketTimeoutException and is rethrown wrapped.
			socket.connect(new InetSocketAddress(hostIP, hostPort), 60000);
			socket.setSoTimeout(60000);

			DataOutputStream outStream = new DataOutputStream(socket.getOutputStream());
			DataInputStream inStream = new DataInputStream(socket.getInputStream());

			outStream.writeBytes(outData);
			String inData = "";
			byte b;
			try {
				// Read until the server closes the connection
				while ( true ) {
					b = inStream.readByte();
					inData += (char) b;
				}
			} catch (EOFException eofexception) {
				// EOFException is the normal end of the response here, so the text collected so
				// far becomes the result.
				response = inData;
			}
		} catch (EOFException eofexception1) {
		} catch (SocketTimeoutException sockettimeoutexception) {
			throw new RuntimeException(sockettimeoutexception);
		} catch (ConnectException connectexception) {
			// This handler and the ones through BindException catch subclasses of SocketException,
			// so they must stay above its handler to keep their own messages.
			throw new RuntimeException("Could not connect to the internet, check your connection settings and try again");
		} catch (NoRouteToHostException noroutetohostexception) {
			throw new RuntimeException("Could not connect with remote server, check your connection settings and try again");
		} catch (PortUnreachableException portunreachableexception) {
			throw new RuntimeException("Could not connect with remote server, port is unreachable, check your connection settings and try again");
		} catch (MalformedURLException malformedurlexception) {
			throw new RuntimeException("Malformed url, check your connection settings and try again");
		} catch (BindException bindexception) {
			throw new RuntimeException("Could not bind socket to local address or port, check your connection settings and try again");
		} catch (SocketException socketexception) {
			throw new RuntimeException("Could not create socket, check your connection settings and try again");
		} catch (UnknownHostException unknownhostexception) {
			throw new RuntimeException("Host address could not be recognized, check your connection settings and try again");
		} catch (UnknownServiceException unknownserviceexception) {
			throw new RuntimeException("Unknown service, check your connection settings and try again");
		} catch (Exception exception1) {
			// Any other exception, such as an IOException from the write, is wrapped as its cause.
			throw new RuntimeException(exception1);
		} finally {
			try {
				socket.close();
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
		}

		// split with limit -1 keeps empty parts, and index 1 is the text between the first and
		// second "\r\n\r\n", so "H\r\n\r\nbody" gives "body".
		if (response.length() > 0) {
			if (response.contains("\r\n\r\n")) {
				return response.split("\r\n\r\n", -1)[1];
			}
		}

		// Without a blank-line separator the raw text comes back unchanged, and an empty string if
		// nothing was read.
		return response;
	}
}
