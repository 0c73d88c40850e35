/*
 * Copies a bundled asset to a file path only when that file does not exist yet. Missing parent
 * directories are created first. On any failure the partly written target is deleted, so the
 * exists() check lets a later call retry the copy. Streams are closed again in the finally block
 * through closeQuietly.
 */
package com.lorranix.db.area;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从assets拷贝文件到指定文件路径
 * 
 */
public class CopyTool {

	public static void copyFile(Context context, String deFaultFileName,
			String targetPath)
	{
		File targetFile = new File(targetPath);
		Log.d("long", "targetPath:" + targetPath);
		File fileParent = targetFile.getParentFile();
		if (!fileParent.exists())
		{
			fileParent.mkdirs();
		}
		// 目标文件已存在时不再拷贝
		if (!targetFile.exists())
		{
			InputStream myInput = null;
			OutputStream myOutput = null;
			try
			{
				targetFile.createNewFile();

				myInput = context.getResources().getAssets()
						.open(deFaultFileName);
				myOutput = new FileOutputStream(targetFile);

				byte[] buffer = new byte[100000];
				int length;
				while ((length = myInput.read(buffer)) > 0)
				{
					myOutput.write(buffer, 0, length);
				}

				myOutput.close();
				myInput.close();
			} catch (Exception e)
			{
				e.printStackTrace();
				// Without this delete, a half-written file would pass the exists() check above and
				// never be copied again.
				targetFile.delete();
			} finally
			{
				closeQuietly(myOutput);
				closeQuietly(myInput);
			}
		}
	}

	/**
	 * Closes a stream that may be null and swallows IOException. Closing again after the explicit
	 * close() calls in the try block has no effect on an already closed stream.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		} catch (IOException ignored)
		{
		}
	}
}
