package com.quavirex.poslib.ISO.common;

import android.content.Context;

import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.entities.ConnectionData;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends one framed message to the host named by the connection data (TLS when it says SSL) and
 * reads the framed reply. A reply that does not come in time surfaces as SocketTimeoutException.
 */
public class IsoTransactionExecutor {
    /** Connect and read timeout in milliseconds. */
    public static int timeoutMillis = 60000;

    /**
     * The reply's message, without its length prefix.
     */
    public static String execute(Context context, byte[] framedMessage, ConnectionData connectionData) throws Exception {
        byte[] reply = exchange(framedMessage, connectionData);
        return new String(reply, 2, reply.length - 2, StandardCharsets.ISO_8859_1);
    }

    /**
     * The whole reply as hex, its 4-hex-digit length first.
     */
    public static String executeForHex(Context context, byte[] framedMessage, ConnectionData connectionData) throws Exception {
        return Utility.toHexString(exchange(framedMessage, connectionData));
    }

    private static byte[] exchange(byte[] framedMessage, ConnectionData connectionData) throws Exception {
        Socket socket = connectionData.isSSL() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        try {
            InetSocketAddress address = new InetSocketAddress(connectionData.getIpAddress(), connectionData.getIpPort());
            socket.connect(address, timeoutMillis);
            socket.setSoTimeout(timeoutMillis);
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                sslSocket.startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(address.getHostString(), sslSocket.getSession())) {
                    throw new SSLPeerUnverifiedException("Host name does not match the server certificate");
                }
            }
            OutputStream out = socket.getOutputStream();
            out.write(framedMessage);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readUnsignedShort();
            byte[] reply = new byte[length + 2];
            reply[0] = (byte) (length >> 8);
            reply[1] = (byte) length;
            in.readFully(reply, 2, length);
            return reply;
        } finally {
            socket.close();
        }
    }
}
