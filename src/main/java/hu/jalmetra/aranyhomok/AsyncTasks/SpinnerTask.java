/*
 * Runs a Runnable on a background thread while a non-cancellable spinner dialog is shown, and
 * dismisses the dialog when the Runnable returns. The AsyncTask is built once in the constructor
 * and start only executes it, so start can be called only once per instance, because an AsyncTask
 * cannot be executed twice.
 */
package hu.jalmetra.aranyhomok.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tinymission.rss.SpinnerDialog;

public class SpinnerTask {

	private Context context;
	private Runnable runnable;
	private AsyncTask<Void, Void, Void> task;
	private SpinnerDialog spinnerDialog;

	public SpinnerTask(Context context, Runnable runnable) {
		this.context = context;
		this.runnable = runnable;

		task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				spinnerDialog = new SpinnerDialog(context);
				spinnerDialog.setCancelable(false);
				spinnerDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A null runnable just shows the spinner and dismisses it again.
				if (runnable != null)
					runnable.run();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				spinnerDialog.dismiss();
			}

		};

	}

	public void start() {
		task.execute();
	}

}
