/*
 * Builds per-user folder paths under external storage, creates the folders on demand, and offers
 * copy and delete helpers for the files in them. The uid constructor fills every path field and
 * creates the root, music, video and voice folders. The no-argument constructor leaves all paths
 * empty, so it suits only path-independent helpers such as getRootFilePath. Each folder getter
 * creates its folder if missing and returns the absolute path with a trailing slash. Music copies
 * and upload clean-up run on new background threads, while image copies and folder deletion run on
 * the caller's thread.
 */
package com.lorranix.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件目录管理类
 * 
 */
public class FileDirManager {
    /** 用户目录 */
    public String ROOT_DIR = "";
    private String UPLOAD = ""; // 上传图片目录的文件夹名称
    private String IMAGE = ""; // 保存图片的文件夹
    private String MUSIC = "";//　保存音樂的文件夾
    private String VIDEO = ""; // 保存视频的文件夹
    private String LOG = ""; // 保存日志的文件夹
    private String STYLE = "";
    private String VOICE = "";// 保存语音留言的文件夹

    public FileDirManager() {
    }

    public FileDirManager(String uid) {
        // For uid u the root is external storage plus /ETMemory/u/. The child paths add another
        // slash, and java.io.File collapses the resulting double slash.
        ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +"/ETMemory/" + uid + "/";
        UPLOAD = ROOT_DIR + "/upload/";
        // The images and style folders are shared by all users: they sit beside the per-user
        // folders rather than inside the uid folder.
        IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ETMemory" + "/images/";
        MUSIC = ROOT_DIR + "/music/";
        VIDEO = ROOT_DIR + "/video/";
        LOG = ROOT_DIR + "/log/";
        VOICE = ROOT_DIR + "/voice/";
        STYLE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ETMemory/style/";

        initCacheDir();
    }

    /**
     * 判断SDCard是否存在
     */
    public boolean hasSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 根目录路径
     */
    public String getRootFilePath() {
        if (hasSDCard()){
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }else{
            // Without mounted external storage, the root falls back to data/ under the device data
            // directory.
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
    }

    /**
     * 获取文件大小
     * @param file 文件路径
     * @return 文件大小，文件不存在或读取失败时为0
     */
    public int getFileSize(String file) {
        int size = 0;
        File f = new File(file);
        if (f.exists()) {
            try {
                FileInputStream fis = new FileInputStream(f);
                // The size comes from available() on a freshly opened stream, which for a local
                // file is its unread byte count. Any exception leaves the size at 0.
                size = fis.available();
                fis.close();
            } catch (Exception e) {
                // do nothing,only check availablity yet.
            }
        }
        return size;
    }

    /**
     * 初始化缓存目录<br/>
     * 创建根目录，音乐目录，视频目录，语音目录
     */
    public void initCacheDir() {
        // The return values are ignored because the getters are called only to create their
        // folders. The root is created only when external storage is mounted; the other folders
        // are created regardless.
        getROOTDir();
        getMUSIC();
        getVideo();
        getVoice();
    }

    /**
     * 获取文件根目录
     */
    public String getROOTDir() {
        String path = null;
        if (hasSDCard()) {
            File cacheDir = new File(ROOT_DIR);

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Returns null when external storage is not mounted, so callers must check the result
            // before appending to it, as deleteUserDir does.
            path = cacheDir.getAbsolutePath() + "/";
        }
        return path;
    }

    /**
     * 获取上传目录
     */
    public String getUploadDir() {
        File cacheDir = new File(UPLOAD);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + "/";
    }

    /**
     * 获取图片目录
     */
    public String getImagesDir() {
        File cacheDir = new File(IMAGE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + "/";
    }

    /**
     * 获取日志目录
     */
    public String getLogDir() {
        File cacheDir = new File(LOG);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + "/";
    }

    /**
     * 获取音乐目录
     */
    public String getMUSIC() {
        File cacheDir = new File(MUSIC);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + "/";
    }

    /**
     * 获取视频目录
     */
    public String getVideo() {
        File cacheDir = new File(VIDEO);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + "/";
    }

    /**
     * 获取语音目录
     */
    public String getVoice() {
        File cacheDir = new File(VOICE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath() + "/";
    }

    /**
     * 在后台线程中复制音乐至用户目录下的music文件夹
     * @param path 源文件路径
     * @return 目标文件路径
     */
    public String copyMusic(final String path) {
        // The target keeps the source name after its last slash; a path with no slash is used
        // whole.
        String name = path.substring(path.lastIndexOf("/") + 1);
        final String targetPath = MUSIC + name;

        // The copy runs on a new thread and the path is returned at once. The caller is not told
        // whether the copy has finished or failed, so the file may be missing or partial when
        // first read.
        new Thread() {
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(new File(path));
                    out = new FileOutputStream(new File(targetPath));
                    byte bt[] = new byte[1024];
                    int c;
                    // The loop ends when read returns -1 at the end of the source.
                    while ((c = in.read(bt)) > 0) {
                        out.write(bt, 0, c);
                    }
                    // The streams are closed here on success and again in finally, which also
                    // covers the error path; closing a file stream twice is allowed.
                    in.close();
                    out.close();

                } catch (Exception ex) {
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }.start();

        return targetPath;

    }

    /**
     * 复制图片至用户目录
     * @param path 源文件路径
     * @return 目标文件路径，失败时为null
     */
    public String transferImage(String path) {
        String name = path.substring(path.lastIndexOf("/") + 1);
        // Images go directly into the user root, not into the upload or images folder. Any
        // exception during the copy makes the method return null.
        String targetPath = ROOT_DIR + name;

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(path));
            out = new FileOutputStream(new File(targetPath));
            byte bt[] = new byte[1024];
            int c;
            while ((c = in.read(bt)) > 0) {
                out.write(bt, 0, c);
            }
            in.close();
            out.close();
        } catch (Exception ex) {
            targetPath = null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        return targetPath;
    }

    /**
     * Close errors are ignored because the copy outcome has already been decided when this runs.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    public boolean isFilExists(String filePath) {
        File file = new File(filePath);

        return file.exists();

    }

    /**
     * 删除缓存图片
     */
    public void delCachePic() {
        // Only plain files directly inside the upload folder are removed; subfolders and their
        // contents stay.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!hasSDCard()) { // SD Card is not exist
                    return;
                }

                // 获取文件目录
                File folder = new File(UPLOAD);
                File[] files = folder.listFiles();
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }

        }).start();
    }

    /**
     * 删除用户目录
     * @return 删除命令是否已执行
     */
    public boolean deleteUserDir() {
        try {
            // rm runs as a separate process, and the call waits for it to finish.
            // True means the command was run, not that deletion succeeded.
            String root = getROOTDir();
            if (root == null) {
                return false;
            }
            Process process = Runtime.getRuntime().exec("rm -r " + root);
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // destroy releases the process after the wait, including when the wait was
                // interrupted.
                process.destroy();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } 
    }
    
    
    /**
     * 删除图片文件夹
     */
    public boolean deleteImageDir() {
        // Always returns true; failures inside deleteFolderFile are only printed.
        deleteFolderFile(IMAGE, true);
        return true;
    }

    /**
     * 删除主题文件夹
     */
    public boolean deleteStyleDir() {
        deleteFolderFile(STYLE, true);
        return true;
    }
    
    
    /**
     * 删除文件夹
     * @param filePath  指定路径
     * @param deleteThisPath 是否删除当前目录
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // A null or empty path does nothing. Deletion is depth-first: children go before their
        // parent, and a directory is removed only if it ended up empty, so one file that cannot be
        // deleted keeps all its ancestor folders.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {// 如果下面还有文件目录
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，删除
                        file.delete();
                    } else {// 目录
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
