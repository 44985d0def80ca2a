/*
 * Lazily builds one Volley request queue, backed by a 5 MB disk cache in a "volley" folder under
 * the app cache and an HttpURLConnection-based network, and lets callers enqueue requests through
 * a synchronized singleton.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestManager {

    public static RequestManager instance;
    public RequestQueue requestQueue;
    /**
     * Static and overwritten by every constructor call; getRequestQueue reads it, so it must be
     * set before the queue is first built.
     */
    public static Context appContext;

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context is used so the queue does not hold on to the activity or
            // service passed in.
            Context context = appContext.getApplicationContext();
            File cacheDir = new File(context.getCacheDir(), "volley");

            String userAgent;
            try {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                userAgent = packageName + "/" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {

            }
            int SDK_INT = Build.VERSION.SDK_INT;
            HurlStack stack = new HurlStack();
            BasicNetwork network = new BasicNetwork(stack);
            // 5 * 1024 * 1024 = 5,242,880 bytes, the cap on the disk cache.
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 5 * 1024 * 1024), network);
            // start() launches the cache and network dispatcher threads that process added
            // requests.
            requestQueue.start();
        }
        return requestQueue;
    }

    public RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void add(Request<T> request) {
        getRequestQueue().add(request);
    }
}
