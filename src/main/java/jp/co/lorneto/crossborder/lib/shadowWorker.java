/*
 * Base for background jobs: subclasses supply the UI hooks and the work body, and the AsyncTask
 * callbacks route to them. All workers share job_cnt, which goes down when a job starts and back
 * up when it finishes. When the last running job completes, uiAllGoodToProceedToTheNext fires.
 * Jobs are meant to be started through startATask.
 */
package jp.co.lorneto.crossborder.lib;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * 別スレッドで作業するクラス
 *
 */
public abstract class shadowWorker extends AsyncTask<String, Integer, String> {
	/**
	 * Counts running jobs as a negative number: two started jobs give -2, the first to finish
	 * gives -1 and the second brings it back to 0.
	 */
	private static int job_cnt = 0;

	public abstract void uiInitialise();
	public abstract void uiUpdateProgress( Integer... progress );
	public abstract String subShadowWorker(String ... act);
	public abstract void uiDestructonate(String result);
	public abstract void uiAllGoodToProceedToTheNext();
	@Override
	protected void onPreExecute() {
		job_cnt--;
		uiInitialise();
	}

	@Override
	protected String doInBackground(String ... act) {
		return subShadowWorker(act);
	}

	protected void onProgressUpdate(Integer... progress) {
		uiUpdateProgress(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		job_cnt++;
		uiDestructonate(result);
		// Checked after uiDestructonate, so the last job's own result is handled before the
		// all-done hook runs.
		if( job_cnt == 0 ){
			uiAllGoodToProceedToTheNext();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void startATask( shadowWorker worker){
		// From API level 11 on, jobs go to the shared thread pool so several run at once; older
		// devices use execute. In both cases act holds a single empty string.
		if(Build.VERSION_CODES.HONEYCOMB<=Build.VERSION.SDK_INT){
			worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}else{
			worker.execute("");
		}
	}
}
