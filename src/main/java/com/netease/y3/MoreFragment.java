/*
 * Shows a list of settings-style entries and acts on a tap by its position: it opens the update
 * dialog, opens the about screen, clears the cache, or calls the guide method. Cache clearing runs
 * in CacheClearTask. The isDoingClearTask flag is shared between the fragment and the task. It is
 * set in onPreExecute and cleared in onPostExecute, so a tap made while a clear is running starts
 * nothing.
 */
package com.netease.y3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import utils.FileUtil;

public class MoreFragment extends SherlockListFragment {
	/**
	 * Read and written only from main-thread callbacks (the click handler, onPreExecute,
	 * onPostExecute), so no locking is used; doInBackground only reads it.
	 */
	boolean isDoingClearTask;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item, getResources().getStringArray(R.array.aboutlist)));

        ListView listView = getListView();
        ViewGroup.MarginLayoutParams layoutParams =  (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        // A list that is not yet attached to a parent can have no layout params, so new ones are
        // built to carry the top margin.
        if(layoutParams == null)
        	layoutParams= new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(layoutParams != null){
        	layoutParams.topMargin = 30;
        	listView.setLayoutParams(layoutParams);    
        }
        listView.setPadding(20, 0, 20, 0);
        listView.setOverscrollFooter(null);
        listView.setDividerHeight(-1);
	}

	  @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
	    Log.i("FragmentList", "Item clicked: " + id);
	    v.setSelected(true);
	    // Positions follow the order of the R.array.aboutlist entries: 0 update, 1 about, 2 clear
	    // cache, 3 guide; any other position does nothing.
	    switch(position){
	    case 0:
	    	 showUpdateDialog();
	    	break;
	    case 1:
	    	 Intent intent = new Intent();
	    	 intent.setClass(getActivity(), AboutActivity.class);
	         startActivity(intent);
	    	 break;
	    case 2:
	    	 startClearCache();
	    	break;
	    case 3:
	    	showGameGuide();
	    	break;
	    }
	  }
	  
	private void showGameGuide() {
	}

	/**
	 * 开始清理缓存文件
	 */
	private void startClearCache() {
		if(!isDoingClearTask){
			new CacheClearTask().execute();
		}
	}

	public void showUpdateDialog(){
		 FragmentTransaction ft =getActivity().getSupportFragmentManager().beginTransaction();
		 // An existing dialog under the same tag is removed in the same transaction that shows the
		 // new one, so repeated taps leave one update dialog; addToBackStack lets Back pop that
		 // transaction.
		 Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog_update");
	      if (prev != null) {
	          ft.remove(prev);
	      }
		  ft.addToBackStack(null);
	      DialogFragment dialog = UpdateTaskFragment.newInstance(null);
	      dialog.show(ft, "dialog_update");
	}

	class CacheClearTask extends AsyncTask<Void, Integer, Boolean>{
    	ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// The flag is checked again here. If it is already set, no dialog is made and the flag
			// stays as it was, so doInBackground returns false at once.
			if(!isDoingClearTask){
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage("正在清理缓存");
				mProgressDialog.show();
				isDoingClearTask = true;
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Returns false without touching files if the task was cancelled or if onPreExecute
			// did not claim the flag.
			if(isCancelled() || !isDoingClearTask)
				return false;
			try {
				FileUtil.clearDir(getActivity().getCacheDir());
				// The external cache is cleared only when external storage is writable; any
				// exception from either clear turns into false.
				if(Func.isExternalStorageWritable())
					FileUtil.clearDir(getActivity().getExternalCacheDir());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			String toastStr = result ? "缓存已经清空" :"清理缓存时出现错误";
			mProgressDialog.dismiss();
			Toast toast = Toast.makeText(getActivity(), toastStr,Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// The flag is reset last, after the dialog and toast, so another clear can start only
			// once this one has fully reported.
			isDoingClearTask = false;
		}
    }
}
