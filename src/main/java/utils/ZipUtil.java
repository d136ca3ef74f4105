/*
 * Extracts entries from a zip archive into a folder and returns the files and directories it
 * created. Each entry name goes through entryFile, which rejects names that lead outside the
 * folder before anything is written.
 */
package utils;

import com.netease.y3.Debug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 解压文件到某个制定文件夹下，会返回所有解压出来的文件列表
	 * String nameContains 只解压包含指定字符串的ZIP文件名，"*"表示全部
	 * @param zipFile
	 * @param folder
	 * @param nameContains
	 * @return ArrayList<File>
	 * @throws ZipException
	 * @throws IOException
	 */
	public static ArrayList<File> unZipFile(File zipFile, File folder, String nameContains)
			throws ZipException, IOException {
		if (!folder.exists()) {
			// mkdir creates only the last level, so if the parent is missing the check below
			// throws.
			folder.mkdir();// 创建目录
		}
		if (!folder.isDirectory()) {
			throw new IOException("Not a Dir");
		}
		ArrayList<File> al = new ArrayList<File>();
		Debug.i(zipFile.getAbsolutePath());
		ZipFile f = new ZipFile(zipFile);

		for (Enumeration<?> entries = f.entries(); entries.hasMoreElements();) {
			ZipEntry zipEntry = (ZipEntry) entries.nextElement();
			Debug.i(zipEntry.getName());
			// An entry is kept when its name contains the filter or the filter is exactly "*".
			if (!zipEntry.getName().contains(nameContains)&&!"*".equals(nameContains)) {
				continue;
			}
			if (zipEntry.isDirectory()) {
				File dir = entryFile(folder, zipEntry.getName());
				// Directories that already exist are left out of the returned list.
				if (dir.mkdirs()) {
					al.add(dir);
				}
				continue;
			}

			InputStream is = f.getInputStream(zipEntry);
			File desFile = entryFile(folder, zipEntry.getName());
			if(!desFile.exists()){
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				desFile.createNewFile();
			}
			al.add(FileUtil.writeStreamToFile(is, desFile));
		}
		f.close();
		return al;
	}

	private static File entryFile(File folder, String name) throws IOException {
		File file = new File(folder, name);
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Canonical paths resolve .. segments. For a folder /data/out and the name a/../../b, the
		// path becomes /data/b, which lacks the /data/out/ prefix and is rejected. The separator
		// is appended so that a sibling such as /data/outer is not taken for a child.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry outside target folder: " + name);
		}
		return file;
	}
	
}
