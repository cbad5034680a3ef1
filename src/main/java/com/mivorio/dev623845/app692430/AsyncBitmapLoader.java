/*
 * Loads bitmaps from the app's assets on one background thread and hands them to callbacks on the
 * thread that created the loader. load answers at once from a soft-reference memory cache.
 * Otherwise it queues a request and starts or replaces the worker thread. The worker drains the
 * queue in order, decodes each asset through BitmapUtils within limits taken from the screen,
 * caches the bitmap and posts the callback through the handler. The lock on the pending list
 * guards both the queue and workerIdle, which is how load learns that a finished worker must be
 * replaced.
 */
package com.mivorio.dev623845.app692430;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncBitmapLoader {

    private static final String TAG = "AsyncBitmapLoader";

    /**
     * Must be called on a thread with a looper, since the handler field is built along with the
     * instance and posts every callback there.
     */
    public static AsyncBitmapLoader create(Context context) {
        return new AsyncBitmapLoader(new MemoryBitmapCache(), context);
    }

    /**
     * Shared by load and the worker. Each MemoryBitmapCache call is synchronized, but contains and
     * get are separate calls, so a bitmap can be reclaimed between them.
     */
    private final BitmapCache cache;

    /**
     * Created on the thread that builds the cache, so every callback runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * The one Runnable reused by every worker thread. Its run locks on itself, so a replacement
     * thread waits until an ending thread has left run.
     */
    private final QueueWorker worker = new QueueWorker();
    /**
     * First in, first out: load appends and the worker removes index 0, both while holding this
     * list's lock.
     */
    private final ArrayList<LoadRequest> pending;
    /** Set, under the pending lock, by a worker that found the queue empty and is ending. */
    private boolean workerIdle = false;

    /**
     * Weak, so a queued request never keeps an activity alive. When it is cleared, the remaining
     * requests are dropped.
     */
    private WeakReference<Context> contextRef = null;

    private AsyncBitmapLoader(BitmapCache cache, Context context) {
        this.cache = cache;
        pending = new ArrayList<LoadRequest>();
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Both load and the worker call contains before get, because MemoryBitmapCache's get fails on
     * a url it has never stored.
     */
    protected interface BitmapCache {
        boolean contains(String url);

        Bitmap get(String url);

        void put(String url, Bitmap bitmap);
    }

    protected final static class MemoryBitmapCache implements BitmapCache {
        /**
         * The garbage collector may clear the soft values under memory pressure, but keys are
         * never removed, so a key can outlive its bitmap.
         */
        private final HashMap<String, SoftReference<Bitmap>> entries =
                new HashMap<String, SoftReference<Bitmap>>();

        public MemoryBitmapCache() {
        }

        @Override
        public final synchronized Bitmap get(String url) {
            // Call only after contains returned true; the bitmap may still be null once the
            // garbage collector has cleared the soft reference.
            return entries.get(url).get();
        }

        @Override
        public final synchronized void put(String url, Bitmap bitmap) {
            // Replaces any earlier entry for the url, including one whose bitmap was already
            // reclaimed.
            entries.put(url, new SoftReference<Bitmap>(bitmap));
        }

        @Override
        public final synchronized boolean contains(String url) {
            return entries.containsKey(url);
        }
    }

    public interface LoadCallback {
        void onBitmapLoaded(BitmapDrawable bitmap);
    }

    /**
     * One queued load: the asset path and a callback, which may be null.
     */
    final class LoadRequest {
        final String url;
        final LoadCallback callback;

        public LoadRequest(String url, LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    final class QueueWorker implements Runnable {
        @Override
        public final void run() {
            // Held for the whole drain, so two threads never run this loop at once.
            synchronized (this) {
                while (true) {
                    // Requests are handled in the order load queued them.
                    final LoadRequest request;
                    synchronized (pending) {
                        // The flag is set in the same locked step that finds the queue empty. A
                        // request added afterwards therefore sees it and starts a new thread.
                        // Without it, load could add to a queue that no running thread will read
                        // again.
                        workerIdle = pending.isEmpty();
                        request = workerIdle ? null : pending.remove(0);
                    }
                    if (request == null) {
                        return;
                    }

                    // A request queued while an earlier request for the same url was still
                    // decoding is served from the cache here, so the asset is not decoded twice.
                    if (cache.contains(request.url)) {
                        // A key can remain after its bitmap was reclaimed; that case falls through
                        // and decodes again.
                        if (cache.get(request.url) != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (request.callback != null) {
                                        // Read again because the bitmap may be reclaimed before
                                        // this runs; the callback is then skipped.
                                        final Bitmap bitmap = cache.get(request.url);
                                        if (bitmap != null) {
                                            request.callback.onBitmapLoaded(new BitmapDrawable(bitmap));
                                        }
                                    }
                                }
                            });

                            // Skips decoding and takes the next request.
                            continue;
                        }
                    }

                    Context context = null;
                    if (contextRef != null) {
                        context = contextRef.get();
                    }

                    // Once the context is gone the request is dropped and its callback never runs.
                    if (context != null) {
                        try {
                            // The url is opened as an asset path, not fetched from the network.
                            final InputStream is = context.getResources().getAssets().open(request.url);
                            try {
                                // Set the decode limits from the device on first use
                                if(!BitmapUtils.isMaxSizeSet()) {
                                    // For example, a 1080 by 1920 screen gives 1920 for both
                                    // limits, a square bound on the longer side.
                                    int maxSize = DeviceInfo.getMaxBitmapSize();

                                    // Limits are left unchanged when the device reports no
                                    // positive size.
                                    if(maxSize>0) {
                                        BitmapUtils.maxHeight = maxSize;
                                        BitmapUtils.maxWidth = maxSize;
                                    }
                                }
                                // A null result means the asset is not an image. Then nothing is
                                // cached and no callback is posted, so the next load of that url
                                // tries again.
                                final Bitmap bitmap = BitmapUtils.decodeStream(is, BitmapUtils.getMaxWidth(), BitmapUtils.getMaxHeight());

                                if (bitmap != null) {
                                    // Cached before the callback is posted, so a load made after
                                    // delivery is answered synchronously.
                                    cache.put(request.url, bitmap);

                                    final Resources res = context.getResources();
                                    // Built with the resources, unlike the drawables made on the
                                    // cache paths, which are made without them.
                                    final BitmapDrawable drawable = new BitmapDrawable(res, bitmap);

                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (request.callback != null) {
                                                request.callback.onBitmapLoaded(drawable);
                                            }
                                        }
                                    });
                                }
                            } finally {
                                // Closed even when decoding throws. An IOException from open, read
                                // or close drops the request without a callback.
                                is.close();
                            }
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts in state NEW. load starts it on the first request and replaces it once it has ended
     * or is ending.
     */
    private Thread workerThread = new Thread(worker);

    /**
     * Returns a drawable at once when the bitmap is cached, else null and delivers it later
     * through the callback.
     */
    public final BitmapDrawable load(String url, LoadCallback callback) {
        if (cache.contains(url)) {
            final Bitmap bitmap = cache.get(url);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }

        // Each request keeps its own callback, even when a request for the same url is already
        // queued.
        final LoadRequest request = new LoadRequest(url, callback);
        synchronized (pending) {
            pending.add(request);

            // A thread can start only once, so a new one replaces a worker that ended, or is
            // ending, after draining the queue.
            if (workerThread.getState() == Thread.State.NEW) {
                workerThread.start();
            } else if (workerIdle || workerThread.getState() == Thread.State.TERMINATED) {
                // Cleared under the lock, so a second load in the same idle spell sees a running
                // thread and starts no third one.
                workerIdle = false;
                workerThread = new Thread(worker);
                workerThread.start();
            }
        }

        // Null means the drawable will come later through the callback, on the handler's thread.
        return null;
    }
}
