package com.drarinor.downloaderlib.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that knows the url (or file path) of its image, so loader threads can check it is
 * still wanted before setting it.
 */
public class ImageDownloadbleView extends ImageView
{
    private String mUrl;

    public ImageDownloadbleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setmUrl(String inUrl)
    {
        mUrl = inUrl;
    }

    /**
     * Called from loader threads, so the bitmap is set on the view's thread; a loaded bitmap also
     * shows the view.
     */
    public void setBitmapImage(final Bitmap inBitmap)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                setImageBitmap(inBitmap);
                if (inBitmap != null)
                {
                    setVisibility(VISIBLE);
                }
            }
        });
    }
}
