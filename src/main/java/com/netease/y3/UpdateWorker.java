/*
 * Static helpers for the update flow. checkDataVersion fetches a comma-separated version string
 * and compares it with the app and database versions held in Y3Application. updatePackage
 * downloads the zip named in that string, unpacks it, and applies the contents: an apk is handed
 * back through the callback, while database and assets entries are copied into place. The static
 * canceled flag is written by UpdateTaskFragment and read between download chunks and before
 * unpacking. All callbacks run on whichever thread calls updatePackage.
 */
package com.netease.y3;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipException;

import utils.FileUtil;
import utils.ZipUtil;

/**
 * 检测是否需要更新，并创建下载任务并解包
 */
public class UpdateWorker {
	static public boolean canceled = false;

	/**
	 * Implementations are called from the thread running the download, not the main thread.
	 */
	public abstract static class UpdateProgressCallback{
		abstract public void onProgress(int progress);
		abstract public void onFinish(File file);
		abstract public void onError();
		abstract public void onCanceled();
	}

	public static String checkDataVersion(){
		String[] version =null;
		String versionInfo = getVersionFromServer();
		if(versionInfo == null){
			return null;
		}else{
			version = versionInfo.split(",");
		}
		int[] curVersion = {Y3Application.APP_VERSION,Y3Application.DB_VERSION};
		// An update counts as newer if either number on the server is higher. With current 3 and
		// 7, "3,8,url" returns the string because 7 < 8. The regex in getVersionFromServer ensures
		// both fields are digits.
		if(curVersion[0]<Integer.valueOf(version[0])||curVersion[1]<Integer.valueOf(version[1])){
			return versionInfo;
		}else{
			return null;
		}
	}
	
	/**
	 * 从服务器上获取最新版本编码 以,号为分隔 
	 * 0: {@link Y3Application#APP_VERSION}
	 * 1: {@link Y3Application#DB_VERSION}
	 * 2: package URL
	 * @return
	 */
	private static String getVersionFromServer(){
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://updates.example/app/data.txt");
			conn =(HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Only a connect timeout is set here; the read uses the default.
			conn.setConnectTimeout(10000);
			int resCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == resCode) {
				InputStream is = (InputStream)conn.getContent();
				String response = readStream(is, 1024);
				//应用版本，数据库版本，包路径
				if (response.matches("^[0-9]+,[0-9]+,[^<>]*")) {
					Debug.i("Http Response:"+response);
					conn.disconnect();
					return response;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(conn != null)
				conn.disconnect();
		}
		return null;
	}
	
	public static String readStream(InputStream is, int start) throws IOException {
		StringBuilder response = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = "";
		// Lines are joined with no separator, so a multi-line body becomes one string.
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		return response.toString();
	}
	
	/**
	 * 下载升级包 并执行
	 * 
	 * @param version
	 *            String[] = {应用版本,数据库版本,包路径}
	 * @throws ZipException
	 * @throws IOException
	 */
	public static void updatePackage(Context context, String[] version, UpdateProgressCallback callback) throws IOException, ZipException {
		File file = null;
		if (Func.isExternalStorageWritable()) {
			file = context.getExternalCacheDir();
		} else {
			file = context.getCacheDir();
		}

		// The file is named from the two version numbers: "3,8,url" gives "3.8.zip", unpacked into
		// a folder named "3.8".
		File newFilePath = new File(file, version[0] + "." + version[1] + ".zip");

		// Unpacking runs only if the download completed and no cancel was requested; a cancelled
		// download leaves a partial file behind.
		if(downloadToFile(version[2], newFilePath, callback) && !canceled) {
			//解压
			File unZipFolder = new File(newFilePath.getParent(), newFilePath.getName().replace(".zip", ""));

			ZipUtil.unZipFile(newFilePath, unZipFolder, "*");

			// The first entry whose name contains ".apk" ends processing at once through onFinish
			// with that file, and the zip is not deleted. Database and assets entries seen before
			// it are still applied. File.list gives no guaranteed order.
			for (String name : unZipFolder.list()) {
				if (name.contains(".apk")) {
					// 调用自动安装程序.
					callback.onFinish(new File(unZipFolder, name));
					return;
				}
				if(name.contains(Config.Y_DB_NAME)){
					updateDataBase(context, Integer.valueOf(version[1]), new File(unZipFolder, name));
					
				}
				if(name.contains("assets")){
					updateAssets(context, new File(unZipFolder, name));
				}
			}
			// onFinish(null) makes the dialog close without an install; the zip is deleted only on
			// this path.
			callback.onFinish(null);
			newFilePath.delete();
		}
		return;
	}

	/**
	 * 下载网络文件
	 * @param source
	 * @param saveTo
	 * @param callback
	 * @return
	 * @throws IOException
	 */
	public static boolean downloadToFile(String source, File saveTo, UpdateProgressCallback callback) throws IOException{
		boolean isDone = false;
		URL url = new URL(source);
		HttpURLConnection conn =(HttpURLConnection)url.openConnection();
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		int resCode = conn.getResponseCode();
		// A non-200 status returns false with no exception, so updatePackage does nothing.
		if (HttpURLConnection.HTTP_OK == resCode) {
			BufferedInputStream in = new BufferedInputStream(url.openStream());

			if (!saveTo.exists()) {
				saveTo.createNewFile();
			}
			if (saveTo.canWrite()) {
				FileOutputStream os = new FileOutputStream(saveTo);
				int readed = 0;
				byte data[] = new byte[1024];
				// getContentLength returns -1 when the length is unknown. With total 1024000 and
				// 512000 loaded, the progress is 50.
				long total = conn.getContentLength();
				long loaded = 0;

				try {
					while (((readed = in.read(data)) != -1)) {
						// Breaking here still marks the download done, which is why updatePackage
						// checks canceled as well.
						if(canceled){
							break;
						}
						loaded += readed;
						os.write(data, 0, readed);
						// Without a content length there is no share to show.
						if (total > 0)
							callback.onProgress((int) (loaded * 100 / total));
					}
					os.flush();
				} finally {
					os.close();
					in.close();
				}
				isDone = true;
			} else {
				// Propagates to UpdateDownloadTask, which reports it through onError.
				throw new IOException("File can't write!");
			}
		}
		if(conn != null){
			conn.disconnect();
		}
		return isDone;
	} 
	
	
	/**
	 * 更新数据库文件
	 * 
	 * @param newData
	 */
	public static void updateDataBase(Context context, int version,
			File newData) {
		File data = new File(Y3Application.DB_FILE);
		// Only an existing, writable database file is replaced. Saving the version and updating
		// DB_VERSION make the next check compare against the new number.
		if (data.exists() && data.canWrite()) {
			data.setWritable(true, true);
			FileUtil.copyFile(newData, data);
			Func.saveState(context, Config.KEY_DB_VERSION, version);
			Y3Application.DB_VERSION = version;
		}
	}

	public static void updateAssets(Context context, File source) {
		Debug.i("update assets file");
		// Assets go to the external files directory when external storage is writable, otherwise
		// to internal files.
		FileUtil.copyDir(source,
				Func.isExternalStorageWritable() ? context.getExternalFilesDir(null) : context.getFilesDir());
	}
}
