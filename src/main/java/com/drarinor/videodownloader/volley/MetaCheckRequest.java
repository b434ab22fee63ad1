/*
 * Serves data cache-first, with a metadata check. start reads the file cache in the background. If
 * the subclass accepts the cached copy, the metadata URL is fetched and compared with the value
 * kept in preferences. A match ends in onNoMetachanged. A different value or a failed metadata
 * fetch triggers a fresh data request, and a successful one stores the new metadata before
 * reaching the subclass's onResponse.
 */
package com.drarinor.videodownloader.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarinor.videodownloader.HDVideoPlayerApplication;

public abstract class MetaCheckRequest implements Response.Listener<IParsable>, Response.ErrorListener, IFileSystemCache {
    private String mUrl, mMetaUrl;
    private IParsable mParsable;
    private Response.ErrorListener mMetaErrorListner = new MetaErrorListener();
    private Response.Listener<IParsable> mMetaObtanedListner = new MetaObtainedListener();
    private Response.Listener<IParsable> mProperDatalistner = new ProperDataListener();
    protected String mCurMeta;

    public MetaCheckRequest(String inUrl, String inMeta, IParsable inParsable) {
        mUrl = inUrl;
        mMetaUrl = inMeta;
        mParsable = inParsable;
    }
    public void start() {
        (new DownloadFilesTask(mParsable, this)).execute(mUrl);
    }
    public abstract boolean onResponseCached(IParsable inPasable);
    public abstract void onNoMetachanged();

    class MetaErrorListener implements  Response.ErrorListener  {
        public void onErrorResponse(VolleyError error) {
            // After a failed metadata fetch the data goes straight to onResponse, and the stored
            // metadata is not updated.
            VollyUtility.sendGetRequest(mUrl, mParsable, MetaCheckRequest.this, MetaCheckRequest.this);
        }
    }

    class MetaObtainedListener implements Response.Listener<IParsable> {
        public void onResponse(IParsable response) {
            EntityMetaData metaData = (EntityMetaData) response;
            String curMeta = HDVideoPlayerApplication.getStringPref(mMetaUrl);
            // Case is ignored, and a null on either side counts as changed, so the data is fetched
            // again.
            if ((curMeta != null) && (metaData.getMeta() != null) && (curMeta.equalsIgnoreCase(metaData.getMeta()))) {
                onNoMetachanged();
            } else {
                mCurMeta = metaData.getMeta();
                VollyUtility.sendGetRequest(mUrl, mParsable, mProperDatalistner, MetaCheckRequest.this);
            }
        }
    }

    class ProperDataListener implements Response.Listener<IParsable> {
        public void onResponse(IParsable response) {
            // The metadata is saved only after the data arrives. A failed data fetch keeps the old
            // value, so the next check fetches again.
            HDVideoPlayerApplication.storeInDefaultPref(mMetaUrl,mCurMeta);
            MetaCheckRequest.this.onResponse(response);
        }
    }
    @Override
    public void onFileSystemCache(IParsable inPasable) {
        if (onResponseCached(inPasable)) {
            VollyUtility.sendGetRequest(mMetaUrl , new EntityMetaData(), mMetaObtanedListner, mMetaErrorListner);
        } else {
            // A rejected or missing cached copy is fetched directly, with no metadata check.
            VollyUtility.sendGetRequest(mUrl , mParsable, this, this);
        }
    }
    public void refresh() {
        VollyUtility.sendGetRequest(mUrl , mParsable, this, this);
    }
}
