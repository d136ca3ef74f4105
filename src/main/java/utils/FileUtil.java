package utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.netease.y3.Debug;
import com.netease.y3.Func;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	final static int BUF_SIZE = 1024;

	/**
	 * 将InputStream写入File
	 * 
	 * @param is
	 *            输入流
	 * @param dest
	 *            输出文件
	 * @throws IOException
	 */
	public static File writeStreamToFile(InputStream is, File dest)
			throws IOException {
		OutputStream out = new FileOutputStream(dest, false);
		int realLength;
		byte[] buffer = new byte[BUF_SIZE];
		// The loop stops on read() returning 0 as well as -1 at end of stream.
		try {
			while ((realLength = is.read(buffer)) > 0) {
				out.write(buffer, 0, realLength);
			}
		} finally {
			// Both streams are closed, also when an exception is thrown.
			is.close();
			out.close();
		}
		return dest;
	}

	/**
	 * 删除一个目录下的所有文件
	 * 
	 * @param dir
	 */
	public static void clearDir(File dir) {
		if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
			File[] files = dir.listFiles();
			// listFiles may return null, for example on an I/O error; only direct entries are
			// deleted, and non-empty subdirectories are left in place.
			for (File file : files) {
				file.delete();
			}
		}

	}

	public static boolean copyFile(File src, File dest) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(src));
			bos = new BufferedOutputStream(new FileOutputStream(dest, false));
			byte[] buf = new byte[BUF_SIZE];
			int len = bis.read(buf);
			while (len != -1) {
				bos.write(buf, 0, len);
				len = bis.read(buf);
			}
			// The streams are closed here and again in finally; calling close a second time on
			// these streams has no effect.
			if (bis != null) {
				bis.close();
			}
			if (bos != null) {
				bos.close();
			}
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;

	}

	/**
	 * 复制文件夹
	 * 
	 * @param src
	 * @param dest
	 * @return 总是返回false
	 */
	public static boolean copyDir(File src, File dest) {
		// first you have to get all the list of the all files and folders from
		// the source first,
		// then loop for the list, any folder and files then copy to
		// the destination by individually

		if (src.isDirectory()) {
			if (!dest.exists()) {
				dest.mkdirs();
			}
			if (dest.isDirectory()) {
				String[] files = src.list();
				// Copying goes on even when a single file fails, so a partial copy cannot be told
				// apart from a full one.
				for (String fname : files) {
					File f = new File(src, fname);
					if (f.isFile()) {
						copyFile(f, new File(dest, fname));
						/*
						 * if copyFile return false , just leave it
						 * there
						 */

					} else if (f.isDirectory()) {
						copyDir(f, new File(dest, fname));
					}
				}
			}
		}
		// Always returns false whatever happened, so callers cannot use the result.
		return false;
	}

	public static InputStream getResourceImage(Context context, String uri)
			throws IOException {
		InputStream is;
		Debug.i("try to get image: "+uri);
		try {
			is = context.getAssets().open(uri, AssetManager.ACCESS_UNKNOWN);
		} catch (IOException e) {
			// AssetManager.open throws when the asset is missing; an image that an update has
			// added is then looked for in the files directory, and null is returned if it is not
			// there either.
			is = null;
		}
		if (is==null) {
			File resource = null;
			if (Func.isExternalStorageReadable()) {
				// The external files directory is used when it can be read; otherwise the internal
				// files directory is used.
				resource = new File(context.getExternalFilesDir(null), uri);
			} else {
				resource = new File(context.getFilesDir(), uri);
			}
			if (resource != null && resource.exists()) {
				is = new FileInputStream(resource);
			}
		}
		return is;
	}
}
