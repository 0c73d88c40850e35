/*
 * Resolves per-user cache folders: getCacheDirectory uses ETMemory/uid on external storage when
 * storage is mounted and that folder exists or can be created. Otherwise it returns a path under
 * the app's internal cache dir without creating it. createCacheFifle picks the same external path,
 * or an internal ETMemory/uid path, and passes it to makeCacheChildDir. makeCacheChildDir fills
 * the shared static image, music and video fields and creates those folders.
 */
package com.lorranix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtils
{

  private static final String TAG = "StorageUtils";

  /**
   * Set again by each makeCacheChildDir call, so these point at the folders of the most recently
   * prepared uid.
   */
  private static File imageDir;
  private static File musicDir;
  private static File videoDir;

  /**
   * Returns the cache directory for the given user. It is created under "ETMemory/[uid]" on external storage
   * if storage is mounted. Otherwise a directory under the app's internal cache dir is returned.
   * 
   * @param context
   *          Application context
   * @return Cache {@link File directory}
   */
  public static File getCacheDirectory(Context context, String uid)
  {
    File appCacheDir = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    {
      appCacheDir = getExternalCacheDir(context, uid);
    }
    if (appCacheDir == null)
    {
      // The internal fallback has an extra images level, e.g. cacheDir/ETMemory/images/42 for uid
      // 42, and is returned whether or not it exists.
      appCacheDir = new File(new File(new File(context.getCacheDir(), "ETMemory"), "images"), uid);
    }
    return appCacheDir;
  }

  private static File getExternalCacheDir(Context context, String uid)
  {
    File dataDir = new File(Environment.getExternalStorageDirectory(), "ETMemory");
    File appCacheDir = new File(dataDir, uid);
    if (!appCacheDir.exists())
    {
      if (!appCacheDir.mkdirs())
      {
        AppLog.w(TAG, "Unable to create external cache directory");
        // Null makes callers switch to their internal fallback path.
        return null;
      }
    }
    return appCacheDir;
  }

  private static void createCacheFifle(Context context, String uid)
  {
    File appCacheDir = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    {
      appCacheDir = getExternalCacheDir(context, uid);
    }
    if (appCacheDir != null)
    {
      makeCacheChildDir(appCacheDir);
    }
    else
    {
      makeCacheChildDir(new File(new File(context.getCacheDir(), "ETMemory"), uid));
    }
  }

  private static void makeCacheChildDir(File appCacheDir)
  {
    imageDir = new File(appCacheDir, "image");
    musicDir = new File(appCacheDir, "music");
    videoDir = new File(appCacheDir, "video");
    // An existing folder skips mkdirs; because of the else-if chain, a failed folder stops the
    // later folders from being attempted.
    if (!imageDir.exists() && !imageDir.mkdirs())
    {
      AppLog.w(TAG, "Unable to create image cache directory");
    }
    else if (!musicDir.exists() && !musicDir.mkdirs())
    {
      AppLog.w(TAG, "Unable to create image music directory");
    }
    else if (!videoDir.exists() && !videoDir.mkdirs())
    {
      AppLog.w(TAG, "Unable to create video music directory");
    }
  }

}
