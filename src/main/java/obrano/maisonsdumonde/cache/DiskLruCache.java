/*
 * Stores bitmaps as compressed files in one directory and tracks them in an access-ordered map
 * from key to file path, so the map's first entry is the least recently used. put writes a file,
 * records it and then evicts; get and containsKey also adopt files found on disk that the map does
 * not know yet, adding their length to the byte total. flushCache deletes up to ten of the oldest
 * files once the item count or the byte total passes its limit. The map and both counters are
 * static, so every instance shares them whatever its directory.
 */
package obrano.maisonsdumonde.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {

    private static final String TAG = "DiskLruCache";
    private static final String CACHE_FILENAME_PREFIX = "cache_";
    private static final int INITIAL_CAPACITY = 32;
    private static final float LOAD_FACTOR = 0.75f;
    /**
     * Item count at which flushCache starts evicting; reaching it (>=) is enough.
     */
    private final int maxCacheItemSize = 64;
    /**
     * Byte limit of 20 * 1024 * 1024 = 20,971,520; eviction needs the total to be strictly above
     * it.
     */
    private final long maxCacheByteSize = 20 * 1024 * 1024;
    /**
     * Upper bound on files deleted per flushCache call, so one call can leave the cache still over
     * a limit.
     */
    private static final int MAX_REMOVALS = 10;
    /**
     * Set to the map size after each change rather than counted up or down.
     */
    private static long cacheSize = 0;
    /**
     * Running sum of recorded file lengths: it grows when a file is recorded and shrinks when one
     * is evicted, and is never recomputed from disk.
     */
    private static long cacheByteSize = 0;
    /**
     * The third constructor argument true makes iteration follow access order, so each get or put
     * moves its key to the end and the head is the least recently used entry. The synchronized
     * wrapper guards single calls, while put and get also lock it for their multi-step work.
     */
    private static Map<String, String> mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(
            INITIAL_CAPACITY, LOAD_FACTOR, true));
    private final File cacheDir;
    private final File mCacheDir;
    /**
     * Defaults used by writeBitmapToFile; setCompressParams replaces them for later writes.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;

    /**
     * Creates only the last path level (mkdir, not mkdirs), so the parent must already exist for
     * the directory to appear.
     */
    public DiskLruCache(File cacheDir, long maxByteSize) {
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        this.cacheDir = cacheDir;
        this.mCacheDir = cacheDir;
    }

    /**
     * Does nothing unless a limit is reached; then it removes the map's head, deletes its file and
     * subtracts its length, repeating MAX_REMOVALS times without rechecking the limits. Example:
     * 64 items reach the count limit and ten are removed, leaving 54. An empty map ends the loop
     * early by setting count to MAX_REMOVALS.
     */
    public void flushCache() {
        Map.Entry<String, String> eldestEntry;
        File eldestFile;
        long eldestFileSize;
        int count = 0;

        if (cacheSize >= maxCacheItemSize || cacheByteSize > maxCacheByteSize) {
            while (count < MAX_REMOVALS) {
                if (mLinkedHashMap != null) {
                    if (mLinkedHashMap.size() != 0) {
                        eldestEntry = mLinkedHashMap.entrySet().iterator().next();
                        eldestFile = new File(eldestEntry.getValue());
                        // The length is read before delete, because File.length reports 0 for a
                        // file that no longer exists.
                        eldestFileSize = eldestFile.length();
                        mLinkedHashMap.remove(eldestEntry.getKey());
                        eldestFile.delete();
                        cacheSize = mLinkedHashMap.size();
                        cacheByteSize = cacheByteSize - eldestFileSize;
                        count++;
                    } else {
                        count = MAX_REMOVALS;
                    }
                } else {
                    count = MAX_REMOVALS;
                }
            }
        }
    }

    public boolean containsKey(String key) {

        boolean ret = false;
        // Evicts first only when the byte total is over its limit and the directory is writable;
        // the item-count limit is not checked here.
        if (cacheDir.isDirectory() && cacheDir.canWrite() && cacheByteSize > maxCacheByteSize) {
            flushCache();
        }

        String existingFile = null;
        // A key unknown to the map still counts as present if its file exists on disk, and is then
        // recorded with its current length. Unlike put and get, the key is used as given, without
        // removing '/'.
        if (!mLinkedHashMap.containsKey(key)) {
            existingFile = createFilePath(mCacheDir, key);
            if (new File(existingFile).exists()) {
                mLinkedHashMap.put(key, existingFile);
                cacheSize = mLinkedHashMap.size();
                cacheByteSize = cacheByteSize + new File(existingFile).length();
                ret = true;
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Uses the internal cache dir only when external storage is not mounted and is removable,
     * otherwise the external cache dir from Utils. The returned path is cachePath/uniqueName and
     * is not created here.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use
        // external cache dir
        // otherwise use internal cache dir
        final String cachePath =
                !"mounted".equals(Environment.getExternalStorageState()) && Utils.isExternalStorageRemovable() ? context
                        .getCacheDir().getPath() : Utils.getExternalCacheDir(context).getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Matches only names starting with cache_, so clearCache leaves other files in the directory
     * alone.
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    public void clearCache() {
        clearCache(mCacheDir);
    }

    public static void clearCache(Context context, String uniqueName) {
        File cacheDir = getDiskCacheDir(context, uniqueName);
        clearCache(cacheDir);
    }

    /**
     * Deletes the matching files, then empties the shared map and resets both counters, even when
     * the directory is not this instance's.
     */
    private static void clearCache(File cacheDir) {
        File[] files = cacheDir.listFiles(cacheFileFilter);
        if (files != null) {
            if (files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }

        mLinkedHashMap.clear();
        cacheSize = 0;
        cacheByteSize = 0;
    }

    /**
     * Builds dir/cache_ + key with every '*' removed; '/' is kept here and is stripped by the
     * instance overload, put and get. Example: put with key "a/b*c" stores it in the map as "ab*c"
     * and writes the file "cache_abc".
     */
    public static String createFilePath(File cacheDir, String key) {
        return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + key.replace("*", "");
    }

    public String createFilePath(String key) {
        return createFilePath(mCacheDir, key.replace("/", ""));
    }

    /**
     * Writes only keys absent from the map, so an existing entry is never replaced with new data.
     * The file is recorded only if compress reports success, and flushCache runs while the lock is
     * held. Exceptions from writing are dropped, so a failed write leaves no map entry.
     */
    public void put(String key, Bitmap data) {
        key = key.replace("/", "");
        synchronized (mLinkedHashMap) {
            if (mLinkedHashMap.get(key) == null) {
                try {
                    final String file = createFilePath(mCacheDir, key);
                    if (writeBitmapToFile(data, file)) {
                        mLinkedHashMap.put(key, file);
                        cacheSize = mLinkedHashMap.size();
                        cacheByteSize = cacheByteSize + new File(file).length();
                        flushCache();
                    }
                } catch (final FileNotFoundException e) {
                } catch (final IOException e) {
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A known key decodes its recorded path and gives null if that file is gone or cannot be
     * decoded. An unknown key falls back to the expected file path and adopts an existing file as
     * containsKey does. An OutOfMemoryError while decoding is caught and yields null.
     */
    public Bitmap get(String key) {
        Bitmap bitmap = null;
        key = key.replace("/", "");

        synchronized (mLinkedHashMap) {
            String file = null;
            file = mLinkedHashMap.get(key);
            if (file != null) {
                try {
                    bitmap = BitmapFactory.decodeFile(file);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                String existingFile = createFilePath(mCacheDir, key);
                if (new File(existingFile).exists()) {
                    mLinkedHashMap.put(key, existingFile);
                    cacheSize = mLinkedHashMap.size();
                    cacheByteSize = cacheByteSize + new File(existingFile).length();
                    try {
                        bitmap = BitmapFactory.decodeFile(existingFile);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Buffers output in 10 KiB blocks and closes the stream in finally even when compress throws;
     * the result is compress's success flag.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, String file) throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 10 * 1024);
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Affects only bitmaps written afterwards; files already on disk keep their format and
     * quality.
     */
    public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
    }
}
