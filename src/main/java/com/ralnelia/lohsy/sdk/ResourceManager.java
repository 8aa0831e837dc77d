package com.ralnelia.lohsy.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralnelia.lohsy.ljsomsh.ad.AdConfig;
import com.ralnelia.lohsy.ljsomsh.ad.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * the class for downloading resources
 *
 */
public final class ResourceManager implements PTConstants, PluginComponent {
    /**
     * the download thread class
     *
     */
    private final class DownloadThread extends Thread {
        /**
         * the received byte count
         */
        int bytesDone;
        /**
         * the expected byte count
         */
        int totalBytes;
        /**
         * the application context
         */
        Context context;
        /**
         * the callback listener for download
         */
        DownloadListener listener;
        /**
         * the target file
         */
        File targetFile;
        /**
         * url and fileName start as empty strings, so reading them before assignment gives "" and
         * never null.
         */
        String url;
        String fileName;

        /**
         * initializes the download thread
         */
        DownloadThread() {
            this.url = "";
            this.fileName = "";
        }

        /**
         * downloads url into a temporary file beside targetFile, renames it to targetFile and
         * reports to the listener on the main thread; a cancelled download reports nothing.
         */
        @Override
        public final void run() {
            File done = null;
            try {
                InputStream in = SdkUtil.openRequest(new URL(url), "GET", null);
                File part = new File(targetFile.getPath() + ".part");
                if (in != null && writeToFile(in, part) != null && !isInterrupted()) {
                    done = renameFile(part, targetFile.getName());
                }
                part.delete();
            } catch (MalformedURLException e) {
                PTLog.error("download " + url + ": " + e);
            }
            synchronized (downloadThreads) {
                if (downloadThreads.get(fileName) != this) {
                    return;
                }
                downloadThreads.remove(fileName);
            }
            final File file = done;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.downloaded(context, fileName, file, url);
                }
            });
        }
    }

    /**
     * the ad info listener interface
     *
     */
    public interface AdInfoListener {
        /**
         * <p>will be called when the ad info was retrieved.</p>
         *
         * @param activity the activity for the ad info
         * @param adInfo   the retrieved ad info
         */
        void adInfo(Activity activity, AdInfo adInfo);
    }

    /**
     * the download listener interface
     *
     */
    public interface DownloadListener {
        /**
         * <p>will be called when the resource was downloaded.</p>
         */
        void downloaded(Context context, String filename, File path, String url);
    }

    /**
     * maps for thread management
     */
    private HashMap<String, DownloadThread> downloadThreads = new HashMap<>();
    /**
     * adThreads is keyed by slot id. An AdLoadThread removes its own entry once its fetch returns,
     * so cancelAdLoad after that point finds nothing to interrupt.
     */
    private HashMap<String, Object> slotData = new HashMap<>();
    private HashMap<String, AdLoadThread> adThreads = new HashMap<>();

    private int retryCount;

    ResourceManager() {}

    /**
     * <p>Returns the file with the given name in the app's private files directory.</p>
     *
     * @param context  the application context
     * @param fileName the file name to build
     * @return the built File object, or null
     */
    private static File fileInFilesDir(Context context, String fileName) {
        // Returns null when the context is null, the name is null or empty, or getFilesDir returns
        // null.
        File file = null;
        if (context != null) {
            if (fileName != null && !fileName.isEmpty()) {
                File dir = context.getFilesDir();
                if (dir != null) {
                    file = new File(dir, fileName);
                }
            }
        }
        return file;
    }

    /**
     * <p>Returns the file with the given name in the app's cache directory.</p>
     *
     * @param context  the application context
     * @param fileName the file name to build
     * @return the built File object, or null
     */
    private static File fileInCacheDir(Context context, String fileName) {
        File file = null;
        if (context != null) {
            if (fileName != null && !fileName.isEmpty()) {
                File dir = context.getCacheDir();
                if (dir != null) {
                    file = new File(dir, fileName);
                }
            }
        }
        return file;
    }

    /**
     * <p>Returns the file with the given name in the app's external files directory.</p>
     *
     * @param context  the application context
     * @param dirName  the directory type for external storage
     * @param fileName the file name to build
     * @return the built File object, or null
     */
    private static File fileInExternalFilesDir(Context context, String dirName, String fileName) {
        File file = null;
        if (context != null) {
            if (fileName != null && !fileName.isEmpty()) {
                // A null dirName is passed on as "". getExternalFilesDir can return null when
                // shared storage is unavailable, and the result is then null.
                File dir = context.getExternalFilesDir(dirName == null ? "" : dirName);
                if (dir != null) {
                    file = new File(dir, fileName);
                }
            }
        }
        return file;
    }

    /**
     * <p>Returns the file with the given name in the app's external cache directory.</p>
     *
     * @param context  the application context
     * @param fileName the file name to build
     * @return the built File object, or null
     */
    private static File fileInExternalCacheDir(Context context, String fileName) {
        File file = null;
        if (context != null) {
            if (fileName != null && !fileName.isEmpty()) {
                // getExternalCacheDir can return null when shared storage is unavailable, and the
                // result is then null.
                File dir = context.getExternalCacheDir();
                if (dir != null) {
                    file = new File(dir, fileName);
                }
            }
        }
        return file;
    }

    /*
     * 지정된 파일의 이름을 변경한다.
     *
     * @param file the file to rename.
     * @param newName the new name of the file.
     * @return the renamed file, or null on failure.
     */
    public static File renameFile(File file, String newName) {
        File returnFile = null;
        if (file != null) {
            if (newName != null && !newName.isEmpty()) {
                String filePath = file.getAbsolutePath();
                // Keeps the parent directory and swaps only the last path segment. For example,
                // "/d/f/a.tmp" renamed to "a.bin" gives "/d/f/a.bin".
                int pos = filePath.lastIndexOf('/');
                filePath = filePath.substring(0, pos + 1) + newName;
                File newFile = new File(filePath);
                // renameTo reports failure by returning false rather than throwing. The method
                // then returns null and the original file keeps its name.
                if (file.renameTo(newFile)) {
                    returnFile = newFile;
                }
            }
        }
        return returnFile;
    }

    /**
     * downloads resource asynchronously with callback
     */
    public final void download(Context context, String url, DownloadListener listener) {
        // The download is kept, and cancelled, under its URL.
        DownloadThread thread = new DownloadThread();
        thread.context = context;
        thread.listener = listener;
        thread.url = url;
        thread.fileName = url;
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        thread.targetFile = indexedFile(context, url.hashCode() & 0x7FFFFFFF, dot < 0 ? "dat" : path.substring(dot + 1));
        synchronized (downloadThreads) {
            downloadThreads.put(url, thread);
        }
        thread.start();
    }

    /**
     * <p>Starts loading the ad of the slot; the listener gets it on the main thread.</p>
     */
    public final void loadAd(Activity activity, String slot, AdInfoListener listener) {
        AdLoadThread thread = new AdLoadThread();
        thread.activity = activity;
        thread.slotId = slot;
        thread.listener = listener;
        thread.owner = this;
        synchronized (adThreads) {
            adThreads.put(slot, thread);
        }
        thread.start();
    }

    /**
     * <p>Cancels the download thread for the specified filename.</p>
     * <p>지정된 파일명을 가진 파일을 다운로드하는 thread를 취소한다</p>
     */
    public final void cancelDownload(String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            // Removal and interrupt happen under the map's lock. interrupt() only requests a stop,
            // so the thread ends only if its run checks the interrupt flag.
            synchronized (downloadThreads) {
                DownloadThread thread = downloadThreads.remove(fileName);
                if (thread != null) {
                    thread.interrupt();
                }
            }
        }
    }

    /**
     * "slot.platform.ad": hands the loaded ad to its listener on the main thread, unless the load
     * was cancelled.
     */
    @Override
    public final void slotHandled(String slotName, Map<String, Object> params) {
        final AdLoadThread thread = (AdLoadThread) params.get("arg.return");
        if (thread.isInterrupted()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                thread.listener.adInfo(thread.activity, thread.adInfo);
            }
        });
    }

    /**
     * <p>Cancels the ad load thread for the specified slot.</p>
     */
    public final void cancelAdLoad(String slot) {
        // An empty slot returns without touching the map.
        if (slot.isEmpty()) {
            return;
        }
        synchronized (adThreads) {
            AdLoadThread thread = adThreads.remove(slot);
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    private static File indexedFile(Context context, int index, String ext) {
        return fileInFilesDir(context, "mosdk_" + index + "." + ext);
    }

    public static native File a(Context context, int index, String dirName, String ext);

    /**
     * <p>Writes the content to the file and closes it.</p>
     *
     * @return the file's path, or null when writing failed
     */
    public static String writeToFile(InputStream content, File location) {
        try {
            OutputStream out = new FileOutputStream(location);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = content.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                content.close();
            }
            return location.getAbsolutePath();
        } catch (IOException e) {
            PTLog.error("write " + location + ": " + e);
            location.delete();
        }
        return null;
    }

    private static boolean hasOptionTwo(int opt) {
        // Each hasOption helper tests one bit. For example, opt 0x26 has 0x2, 0x4 and 0x20 set but
        // not 0x8.
        return ((opt & 0x2) != 0);
    }

    private static native File b(Context context, int index, String slot, String ext);

    private static boolean hasOptionFour(int opt) {
        return ((opt & 0x4) != 0);
    }

    private static boolean hasOptionEight(int opt) {
        return ((opt & 0x8) != 0);
    }

    private static boolean hasOptionThirtyTwo(int options) {
        return ((options & 0x20) != 0);
    }

    /**
     * the thread that loads the ad info of a slot
     */
    private final class AdLoadThread extends Thread {
        Activity activity;
        String slotId;
        int width;
        int height;
        int adType;
        AdInfoListener listener;
        AdInfo adInfo;
        ResourceManager owner;

        /**
         * loads the ad info and posts itself to the ad slot
         */
        @Override
        public final void run() {
            PTController pt = PTController.instance();
            // owner must be set before start(), because it is dereferenced after the fetch.
            ResourceManager owner = this.owner;
            // fetchAd runs on this worker thread, so a slow fetch blocks only this thread.
            adInfo = AdConfig.fetchAd(activity, slotId, width, height, adType);
            synchronized (owner.adThreads) {
                owner.adThreads.remove(slotId);
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The thread posts itself under "arg.return", so the slot handler reads adInfo and
            // listener from this object.
            params.put("arg.return", this);
            pt.slotMessage("slot.platform.ad", params);
        }
    }
}
