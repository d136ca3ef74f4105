/*
 * Dialog that checks for and downloads an update. onCreate starts a version-check thread only on
 * WiFi; otherwise it queues a "disconnected" message. Worker threads never touch views. The check
 * result and the download callbacks post messages to UpdateHandler, which was built on the main
 * thread and updates the title, buttons and progress bar there. The confirm button starts the
 * download thread. When the download finishes, an apk file launches the installer. The static
 * UpdateWorker.canceled flag is shared with the download loop for cancelling.
 */
package com.netease.y3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 版本更新弹出窗口
 */
public class UpdateTaskFragment extends SherlockDialogFragment {

	/**
	 * Values of msg.what that the check and download threads post and that UpdateHandler switches
	 * on.
	 */
	static final int UPDATE_CHECK_VERSION_SUCCESS = 1;
	static final int UPDATE_DOWNLOAD_SUCCESS = 2;
	static final int UPDATE_PROGRESS = 3;
	static final int UPDATE_ERROR = 4;
	static final int UPDATE_DIS_CONNECTED = 5;
	static final int UPDATE_SUCCESS = 6;
	/**
	 * Built in onCreate on the main thread, so its messages and delayed runnables run on the main
	 * looper.
	 */
	Handler mUpdateHandler;
	ProgressBar mProgressBar;
	/**
	 * Fields of the server version string split on commas: [0] app version, [1] database version,
	 * [2] package URL, and an optional [3] size shown in the confirm title.
	 */
	public String[] mUpdateInfo;
	Thread mUpdateThread;
	Thread mDownloadThread;
	UpdateListener mListener;
	
	public void setUpdateListener(UpdateListener l) {
		this.mListener = l;
	}

	static UpdateTaskFragment newInstance(Bundle args){
		UpdateTaskFragment f = new UpdateTaskFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * 更新下载进度条
	 * @param progress
	 */
	public void updateProgress(int progress) {
		// Runs only from UpdateHandler on the main thread; mProgressBar is set in onCreateView.
		mProgressBar.setProgress(progress);
		Debug.i("loaded:"+mProgressBar.getProgress());
	}
	
	/** 下载进度回调*/
	UpdateWorker.UpdateProgressCallback mDownloadCallback = new UpdateWorker.UpdateProgressCallback() {
		
		@Override
		public void onProgress(int progress) {
			// The percentage travels in arg2; arg1 is always 0 here.
			Message msg = mUpdateHandler.obtainMessage(UpdateTaskFragment.UPDATE_PROGRESS, 0, progress);
			mUpdateHandler.sendMessage(msg);
		}
		
		@Override
		public void onFinish(File file) {
			Message msg = mUpdateHandler.obtainMessage(UpdateTaskFragment.UPDATE_DOWNLOAD_SUCCESS, file);
			mUpdateHandler.sendMessage(msg);
		}
		
		@Override
		public void onError() {
			mUpdateHandler.sendEmptyMessage(UpdateTaskFragment.UPDATE_ERROR);
		}

		@Override
		public void onCanceled() {
			mUpdateHandler.sendEmptyMessage(UpdateTaskFragment.UPDATE_ERROR);
		}
	};
	
	public void setTitle(int resid) {
		// Needs the view from onCreateView; getView() returns null before that.
		TextView title = (TextView)getView().findViewById(R.id.dialog_title);
		title.setText(resid);
	}
	
	public void setTitle(String text) {
		TextView title = (TextView)getView().findViewById(R.id.dialog_title);
		title.setText(text);
	}
	
	/**
	 * 显示更新确认界面
	 */
	public void showConfirmView() {
		// The size shows only when the server sent a fourth field. For "12,5,url,2MB" the title
		// reads "有新版本（更新大小：2MB），是否更新？".
		setTitle("有新版本"+(mUpdateInfo.length > 3 ? "（更新大小："+mUpdateInfo[3]+"）" : "" )+"，是否更新？");
		getView().findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Sherlock_Dialog);
		// Back and outside touches do not close the dialog. Only the cancel button or a handler
		// message dismisses it.
		setCancelable(false);
		
		// Must exist before startCheckVersion, because the check thread posts to it at once. The
		// disconnected message is queued, so it is handled after onCreate returns, not inline.
		mUpdateHandler = new UpdateHandler(this);
		//仅在WiFi连接时检测版本
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Only an active WiFi connection triggers a check; mobile data or no network goes to the
		// disconnected message.
		if (networkInfo != null && networkInfo.isConnected() && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
			startCheckVersion();
		} else {
			Debug.i("Can't connect to NetWork, Working locally");	
			mUpdateHandler.sendEmptyMessage(UPDATE_DIS_CONNECTED);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_update, container, false);
		
		//设置取消事件 
		Button cancel = (Button)v.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While the check thread is alive, stopUpdate returns false and the tap does
				// nothing.
				if(stopUpdate()){
					dismiss();
				}
			}
		});
		
		//设置确认事件
		Button confirm = (Button)v.findViewById(R.id.dialog_confirm);
		confirm.setEnabled(true);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View button) {
				startDownloadUpdate();
				// Disabled so later taps don't reach startDownloadUpdate, which also refuses to
				// start once mDownloadThread is set.
				button.setEnabled(false);
			}
		});
		mProgressBar = (ProgressBar)v.findViewById(R.id.dialog_progressbar);
		
		return v;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(mListener != null)
			mListener.onDismiss();
	}
	
	class UpdateCheckTask implements Runnable {
		@Override
		public void run() {
			if (!Thread.currentThread().isInterrupted()) {
				Debug.i("START check version...");
				// checkDataVersion blocks on the network. A null obj means either no newer version
				// or a failed check.
				Message msg = mUpdateHandler.obtainMessage(UPDATE_CHECK_VERSION_SUCCESS, UpdateWorker.checkDataVersion());
				mUpdateHandler.sendMessage(msg);
				mUpdateHandler.removeCallbacks(this);
			}
		}
	}
	
	private void  startCheckVersion() {
		//开启子线程检测版本
		Debug.i("Theard id:"+Thread.currentThread().getId());
		mUpdateThread = new Thread( new UpdateCheckTask(),"checkUpdate");
		mUpdateThread.start();
	}
	
	/**
	 * 停止更新线程
	 * 成功返回true 否则返回false
	 */
	public boolean stopUpdate(){
		// Cancelling is refused during the version check. A running download is interrupted, and
		// the static flag is set so the download loop stops at its next read.
		if((mUpdateThread != null && mUpdateThread.isAlive())){
			return false;
		}else if(mDownloadThread != null && mDownloadThread.isAlive()){
			mDownloadThread.interrupt();
		}
		// downloadToFile reads this after each chunk and updatePackage reads it before unpacking,
		// so a cancel skips both further writing and install.
		UpdateWorker.canceled = true;
		return true;
	}
	
	class UpdateDownloadTask implements Runnable {
		String[] mDownloadVersion;
		public UpdateDownloadTask (String[] version) {
			this.mDownloadVersion = version;
		}
		@Override
		public void run() {
			Debug.i("Theard id:"+Thread.currentThread().getId());
			Debug.i("START download package.");
			// Fewer than three fields means there is no package URL. It is reported as cancelled,
			// which dismisses the dialog through UPDATE_ERROR.
			if(mDownloadVersion.length < 3 || Thread.currentThread().isInterrupted()) {
				mDownloadCallback.onCanceled();
				return;
			}
			try {
				UpdateWorker.updatePackage(getActivity(), mDownloadVersion, mDownloadCallback);
			} catch (IOException e) {
				e.printStackTrace();
				mDownloadCallback.onError();
			}
		}
	}
	
	public void startDownloadUpdate(){
		if (mDownloadThread == null) {
			// Reset before each start because the static flag may still be true from an earlier
			// stopUpdate.
			UpdateWorker.canceled = false;
			this.mDownloadThread = new Thread(new UpdateDownloadTask(mUpdateInfo), "downloadUpdate");
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setMax(100);
			mProgressBar.setIndeterminate(false);
			this.mDownloadThread.start();
		}
	}
	
	/**
	 * UI反馈接口
	 *
	 */
	public interface UpdateListener{
		public void onDismiss();
	}
	
	
    static class UpdateHandler extends Handler {
        /**
         * Held weakly so queued or delayed messages do not keep a closed fragment alive; a message
         * arriving after the fragment is collected is dropped.
         */
        private final WeakReference<UpdateTaskFragment> mFragmentRef; 

        public UpdateHandler(UpdateTaskFragment fragment) {
        	mFragmentRef = new WeakReference<UpdateTaskFragment>(fragment);  
        }

        @Override
        public void handleMessage(Message msg) {
        	Debug.i("Theard id:"+Thread.currentThread().getId());	
 			final UpdateTaskFragment fragment = mFragmentRef.get();
            if(fragment != null) {
            	switch (msg.what) {
            	//更新检测返回
            	case UPDATE_CHECK_VERSION_SUCCESS:{
            		if(msg.obj != null){
	                	// The raw string is split again here so the fragment's fields match what
	                	// showConfirmView reads.
	                	String[] version = ((String)msg.obj).split(",");
	    				fragment.mUpdateInfo = version;
						if(fragment != null) {
							//显示更新确认提示
							fragment.showConfirmView();
						}
            		}else{
						// Reached both when the server has nothing newer and when the check
						// failed; the title shows, then the dialog closes after one second if it
						// is still added.
						fragment.setTitle(R.string.no_need_to_update);
						//1秒后退出
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The dialog may have been closed and detached in the meantime.
								if (fragment.isAdded())
									fragment.dismiss();
							}
						}, 1000);
            		}
					break;
            	}
            	//下载更新返回
            	case UPDATE_DOWNLOAD_SUCCESS:{
            		// obj is null when the package held no apk (a data or assets update), so the
            		// dialog just closes without an install.
            		if(msg.obj != null){
	               		File newFileName = (File)msg.obj;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Hands the file to the system package installer via its apk MIME type.
						intent.setDataAndType(Uri.fromFile(newFileName), "application/vnd.android.package-archive");
						fragment.startActivity(intent);
            		}
					fragment.dismiss();
            		break;
            	}
            	//更新进度反馈
	            case UPDATE_PROGRESS:{
					fragment.updateProgress(msg.arg2);
	            	break;
	            }
            	//更新失败
            	case UPDATE_ERROR:{
					if (fragment.isAdded())
						fragment.dismiss();
            		break;
            	}
            	//网络未连接提示
            	case UPDATE_DIS_CONNECTED:{
					fragment.setTitle(R.string.update_suggestion);
					//1秒后退出
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (fragment.isAdded())
								fragment.dismiss();
						}
					}, 1000);
            		break;
            	}
            	// Has no body and falls through to default.
            	case UPDATE_SUCCESS:{
            	}
            	default:
            		break;
            	}
            }
        }
    }
}
