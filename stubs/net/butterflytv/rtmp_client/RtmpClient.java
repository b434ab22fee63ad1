// Stand-in for net.butterflytv.rtmp_client.RtmpClient (LibRtmp-Client-for-Android): the real
// class wraps the native librtmp library, which is not served here. This one only opens a plain
// TCP connection to the URL's host and port and reads the bytes the server sends; it speaks no
// RTMP handshake.
package net.butterflytv.rtmp_client;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class RtmpClient {
    private static final int DEFAULT_PORT = 1935;
    private static final int TIMEOUT = 10 * 1000;

    private Socket mSocket;
    private InputStream mInputStream;

    public static class RtmpIOException extends IOException {

        public RtmpIOException(String message) {
            super(message);
        }
    }

    /**
     * Connects to the host and port of url (1935 when the url names none). isPublishMode is
     * ignored: the stand-in only reads.
     */
    public void open(String url, boolean isPublishMode) throws RtmpIOException {
        close();
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null) {
                throw new RtmpIOException("No host in " + url);
            }
            int port = uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort();
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            mSocket = socket;
            mInputStream = socket.getInputStream();
        } catch (RtmpIOException e) {
            throw e;
        } catch (Exception e) {
            close();
            throw new RtmpIOException("Could not connect to " + url + ": " + e.getMessage());
        }
    }

    /**
     * Returns the count of bytes read, or -1 at the end of the stream.
     */
    public int read(byte[] data, int offset, int size) throws IOException {
        if (mInputStream == null) {
            throw new RtmpIOException("Not connected");
        }
        return mInputStream.read(data, offset, size);
    }

    public void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
        mSocket = null;
        mInputStream = null;
    }
}
