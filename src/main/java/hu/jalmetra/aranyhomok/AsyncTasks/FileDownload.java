/*
 * Downloads one file in the background behind a non-cancellable progress dialog, then records the
 * file against a content id and asks the hosting activity to show it. onPreExecute shows the
 * dialog, doInBackground passes that dialog to Conn.downloadFile and keeps the returned path in
 * filePath, and onPostExecute closes the dialog, stores the path through DownloadedFileDAO and
 * shows a toast. When the download succeeds, context must be a MyContentViewActivity, because
 * onPostExecute casts it.
 */
package hu.jalmetra.aranyhomok.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.DownloadedFile;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.R;

public class FileDownload extends AsyncTask<Void, Integer, Boolean> {

	Context context;
	ProgressDialog progressDialog;
	String fileUrl;
	int contentId;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * AsyncTask makes that write visible to onPostExecute.
	 */
	String filePath;

	public FileDownload(Context context, String fileUrl, int contentId) {
		this.context = context;
		this.fileUrl = fileUrl;
		this.contentId = contentId;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(1);
		progressDialog.setProgress(1);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(context.getString(R.string.msg_downloading));
		progressDialog.setMessage(context.getString(R.string.msg_loadwait));
		// Back presses cannot close the dialog, so it stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			filePath = Conn.downloadFile(fileUrl, progressDialog);
			// Success means a non-empty path; an empty string falls through to return false.
			if (!filePath.equalsIgnoreCase("")) {
				return true;
			}
		} catch (Exceptions.ApplicationException e) {
			// A failed download is only logged, and the method then returns false, so the user
			// sees the failure toast.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result) {
			DownloadedFile downloadedFile = new DownloadedFile();
			downloadedFile.setContentId(contentId);
			downloadedFile.setImgPath(filePath);
			DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).insert(downloadedFile);
			Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_download_files_successful), Toast.LENGTH_SHORT).show();
			
			// The path to show is read back from the database by the activity's own mContentId
			// rather than taken from filePath, so it is the row stored for that id, which need not
			// be the contentId given to this task.
			String fileName = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).selectImgPathByContentId(
					((MyContentViewActivity) context).mContentId);
			if(!Toolkit.isNullOrEmpty(fileName))
				((MyContentViewActivity)context).showFile(fileName);
		} else {
			Toast.makeText(context, ApplicationContext.getAppContext().getString(R.string.msg_download_files_failed), Toast.LENGTH_SHORT).show();
		}
	}
}
