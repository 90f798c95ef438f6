/*
 * Plays an animated GIF in an image view. start() reads the stream into a fresh GifDecoder,
 * returns its bitmap, and starts a background thread that walks the frames, storing each in
 * mTmpBitmap and posting mUpdateResults to the handler, then sleeping for the frame delay.
 * mIsPlayingGif and mGifDecoder are shared between the caller and that thread and decide when its
 * loop ends. stop() and cleanup() clear the flag; cleanup() either releases an idle decoder at
 * once or sets shouldCleanUp so the thread releases it after its last pass.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrivo.android.library.util.GifDecoder;
import com.pelrivo.android.library.util.Log;

import java.io.InputStream;

/**
 * Image view that plays an animated gif decoded by {@link GifDecoder}.<br/>
 */
public class GifDecoderView extends ImageView {

    private static final String TAG = GifDecoderView.class.getSimpleName();

    private boolean mIsPlayingGif = false;

    private GifDecoder mGifDecoder;

    private Bitmap mTmpBitmap;

    private boolean shouldCleanUp = false;

    /**
     * Created on the thread that builds the view, so mUpdateResults runs there and setImageBitmap
     * is called on the UI thread rather than the decoding thread.
     */
    final Handler mHandler = new Handler();

    final Runnable mUpdateResults =  new Runnable() {
        public void run() {
            // Skips a frame that failed to decode or was recycled, so the view keeps showing the
            // previous image.
            if(mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
                GifDecoderView.this.setImageBitmap(mTmpBitmap);
            }
        }
    };

    public GifDecoderView(Context context) {
        super(context);
    }

    public GifDecoderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifDecoderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void cleanup() {
        // While playing, the thread still uses the decoder, so only flags are set and the thread
        // calls cleanup() once its loop ends. With no decoder yet, the flag stays set and the
        // thread of the next start() will release its decoder when it finishes.
        if(mIsPlayingGif || mGifDecoder == null) {
            mIsPlayingGif = false;
            shouldCleanUp = true;
        }
        else {
            mGifDecoder.cleanup();
        }
    }

    public Bitmap start(final InputStream InputStream) {
        mIsPlayingGif = false;

        // Each start uses its own decoder, so a thread from an earlier start never shares it.
        final GifDecoder decoder = new GifDecoder();
        mGifDecoder = decoder;

        int status = mGifDecoder.read(InputStream);

        if (status != 1 && status != 2) {
            Log.d(TAG, "Gif loaded, status: " + Integer.toString(status));
        }
        else {
            Log.e(TAG, "Bad gif status: " + Integer.toString(status));
        }

        Log.d(TAG, "Heap size: " + Debug.getNativeHeapAllocatedSize());

        // Set before the thread starts, so the do-while condition holds after the first pass.
        mIsPlayingGif = true;

        new Thread(new Runnable() {
            public void run() {

                int n = decoder.getFrameCount();
                // the last valid delay is kept for frames without a usable delay
                int t = 1;

                // Frames keep looping until stop() or cleanup() clears mIsPlayingGif, or a later
                // start() replaces the decoder. After stop() or cleanup() the current pass always
                // finishes first, so stopping can lag by up to one full cycle.
                do {
                    // Comparing with mGifDecoder ends the pass early once a newer start() has
                    // replaced the decoder.
                    for (int i = 0; i < n && decoder == mGifDecoder; i++) {
                        try {
                            mTmpBitmap = decoder.getFrame(i);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.d(TAG, "Bad array access");
                            mTmpBitmap = null;
                        }
                        if (null != mTmpBitmap) {
                            int delay = decoder.getDelay(i);
                            if (-1 == delay) {
                                Log.e(TAG, "Got bad delay value, ignoring");
                            }
                            else {
                                t = delay;
                            }
                        }

                        // Posted even when mTmpBitmap is null; mUpdateResults then leaves the
                        // image unchanged.
                        mHandler.post(mUpdateResults);
                        try {
                            // Example: frame delays 100, -1, 80 give sleeps of 100, 100 and 80 ms;
                            // a leading -1 sleeps 1 ms.
                            Thread.sleep(t);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, String.format("Bad string value: %s", t));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                while (mIsPlayingGif && decoder == mGifDecoder);


                // Read only after the loop, so a cleanup() during playback releases the decoder on
                // this thread.
                if(shouldCleanUp) {
                    Log.d(TAG, "Cleaning up decoder");
                    decoder.cleanup();
                }
            }
        }).start();


        // Returns right after read(); the playback thread may already be fetching frames from the
        // same decoder.
        return mGifDecoder.getBitmap();
    }

    public void stop() {
        mIsPlayingGif = false;
    }
}
