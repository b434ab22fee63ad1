package com.drarinor.videodownloader;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.drarinor.videodownloader.media.Util;

import java.io.IOException;

import net.butterflytv.rtmp_client.RtmpClient;

/**
 * A RTMP data source that wraps {@link RtmpClient}.
 */
public class RtmpDataSource extends BaseDataSource {

    /**
     * Counts instances ever created, and each instance keeps its own number.
     */
    private static int smRtmpFactoryCount;
    private final int mRtmpFactoryCount;

    public static class RtmpDataSourceFactory implements DataSource.Factory {
        public RtmpDataSource mRtmpSource;

        @Override
        public DataSource createDataSource() {

            mRtmpSource = new RtmpDataSource();
            return mRtmpSource;
        }

    }

    private final RtmpClient rtmpClient;
    private Uri uri;
    private String mPrevIp;
    private boolean isConnectSucessFull;

    public RtmpDataSource() {
        // A network source: transfer listeners are told of its opens, bytes and closes.
        super(true);
        rtmpClient = new RtmpClient();
        smRtmpFactoryCount++;
        mRtmpFactoryCount = smRtmpFactoryCount;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        if (!Util.isNetworkAvaiable()) {
            isConnectSucessFull = false;
            throw new IOException("NO Coonection");
        }

        String curIp = Util.getIPAddress(true);
        // A change of IP since this instance's previous open fails the open instead of
        // reconnecting.
        if (mPrevIp != null && curIp != null && !mPrevIp.equalsIgnoreCase(curIp)) {
            isConnectSucessFull = false;
            throw new IOException("Connection Changed");
        }

        mPrevIp = curIp;
        transferInitializing(dataSpec);
        try {

            rtmpClient.open(dataSpec.uri.toString(), false);
            isConnectSucessFull = true;
            transferStarted(dataSpec);
            // Length of a live stream is unknown
            return C.LENGTH_UNSET;
        } catch (RtmpClient.RtmpIOException e) {
            isConnectSucessFull = false;
            throw new IOException("Connection Error");
        }
    }

    @Override
    public void close() throws IOException {
        // Each instance closes its own client, also after a newer one was created; one that never
        // opened successfully leaves its client untouched.
        if (isConnectSucessFull) {
            rtmpClient.close();
        }
        if (isConnectSucessFull) {
            isConnectSucessFull = false;
            transferEnded();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (!isConnectSucessFull) {
            throw new IOException("Stream not opened properly");
        }

        final int bytesRead = rtmpClient.read(buffer, offset, readLength);
        // A read of 0 or less is the end of the stream.
        if (bytesRead <= 0) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesTransferred(bytesRead);
        return bytesRead;
    }
}
