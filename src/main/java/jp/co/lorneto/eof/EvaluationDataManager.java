/*
 * Keeps usage metrics for each launch in a private SharedPreferences file and reports the previous
 * launch's result to Analytics on the next start. sendEvaluationData must run first. It reads the
 * last launch's values and resets them for this launch. Only if that reset commits does it set
 * mSendResult, which gates every other recording method. addPageData, setResumeTime, setLifeTime
 * and setEndData then update the page history, the last load time, the accumulated foreground time
 * and the end flag, while the instance, as the default uncaught-exception handler, marks the
 * launch abnormal, reports the trace and passes it on to the previous handler.
 */
package jp.co.lorneto.eof;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.lorneto.crossborder.lib.HttpRequestSync;
import jp.co.lorneto.eof.lib.Analytics;

/**
 * 測定データの作成、送信をするクラス.<br>
 *<br>
 * メインスレッドの onCreate() にて、コンストラクタを呼びインスタンスを生成する。<br>
 * その後適宜 addPageData(), setEndData() (, setLifeTime(), setUserID()) を呼びデータを整える。<br>
 * メインスレッドの onPause() にて、 setLifeTime() を呼ぶ。<br>
 * メインスレッドの onResume() にて、 setResumeTime() を呼ぶ。<br>
 * 記録された測定データは Analytics へ送信する。<br>
 *
 */
public class EvaluationDataManager implements Thread.UncaughtExceptionHandler {
	// 測定結果用の設定
	/**
	 * SharedPreferences 用キー:最終ページの読み込み時刻.<br>
	 */
	public static final String STORAGE_KEY_LAST_LOAD_TIME = "last_load_time";

	/**
	 * SharedPreferences 用キー:この1回の起動における累計生存時間.<br>
	 */
	public static final String STORAGE_KEY_LIFE_TIME = "life_time";

	/**
	 * SharedPreferences 用キー:現在のゲームの操作者のユーザID.<br>
	 */
	public static final String STORAGE_KEY_USER_ID = "user_id";

	/**
	 * SharedPreferences 用キー:異常終了判定用フラグ.<br>
	 *<br>
	 * 正常終了した際には"TRUE"が保存され、異常終了した際には"FALSE"が保存される。<br>
	 */
	public static final String STORAGE_KEY_NORMAL_END = "normal_end";

	/**
	 * SharedPreferences 用キー:resume時刻.<br>
	 */
	public static final String STORAGE_KEY_RESUME_TIME = "resume_time";

	/**
	 * SharedPreferences 用キー:測定開始時刻.<br>
	 */
	public static final String STORAGE_KEY_START_TIME = "start_time";

	/**
	 * SharedPreferences 用キー:ゲーム内で取り扱ったページの履歴.<br>
	 */
	public static final String STORAGE_KEY_PAGE_STACK = "page_stack";

	/**
	 * SharedPreferences 用キー:ページの読み込み数をカウントするキー.<br>
	 */
	public static final String STORAGE_KEY_PAGE_LOAD = "page_load";

	/**
	 * Formに設定する、PageLoadの回数に対応したキー文字列.<br>
	 */
	private static final String PAGE_LOAD_POST_KEY = "entry.1072570791";

	/**
	 * Formに設定する、測定開始時刻に対応したキー文字列.<br>
	 */
	private static final String START_TIME_POST_KEY = "entry.26276506";

	/**
	 * Formに設定する、異常終了判定真偽値に対応したキー文字列.<br>
	 */
	private static final String NORMAL_END_POST_KEY = "entry.1801991128";

	/**
	 * Formに設定する、この1回の起動における累計生存時間に対応したキー文字列.<br>
	 */
	private static final String LIFE_TIME_POST_KEY = "entry.1698556846";

	/**
	 * Formに設定する、最終ページの読み込み時刻に対応したキー文字列.<br>
	 */
	private static final String LAST_LOAD_TIME_POST_KEY = "entry_1948077376";

	/**
	 * Formに設定する、ゲーム内で取り扱ったページの履歴に対応したキー
	 * 文字列.<br>
	 */
	private static final String PAGE_STACK_POST_KEY = "entry.1128191555";

	/**
	 * Formに設定する、現在のゲーム操作者のユーザIDに対応したキー文字列.<br>
	 */
	private static final String USER_ID_POST_KEY = "entry.1231375654";

	/**
	 * Formに設定する、機種情報を判別する文字列のキー文字列.<br>
	 */
	private static final String PRODUCT_POST_KEY = "entry.1330525940";

	/**
	 * ページ履歴(URL)の文字列の最大長.<br>
	 */
	private static final long URL_STACK_MAX_LENGTH = 1000;

	/**
	 * 送信する生存時間の最大値(7日).<br>
	 */
	private static final long SEND_LIFE_TIME_MAX_VAL = 1000 * 60 * 60 * 24 * 7;

	/**
	 * 異常終了判定において、正常にゲームが終了した際に保存されている文字列を取得するための定数.<br>
	 */
	private static final String NORMAL_FINISH_STRING = "TRUE";

	/**
	 * 異常終了判定において、異常終了が発生した際に保存されている文字列を取得するための定数.<br>
	 */
	private static final String ERROR_FINISH_STRING = "FALSE";

	/**
	 * デバッグデータ送信の有無.<br>
	 */
	private static final boolean SEND_DEBUG_DATA = false;

	/**
	 * 送信先URLを格納しておく定数.<br>
	 */
	private static final String SEND_URL = "https://docs.google.com/a/company.example/forms/d/YOUR_FORM_ID/formResponse";

	private SharedPreferences mPreference = null;

	private SharedPreferences.Editor mEditor = null;

	/**
	 * In-memory page count for this instance; it starts at 0, matching the 0 that
	 * sendEvaluationData stores, and each addPageData writes it over the stored count.
	 */
	private long mPageInfoCount = 0;

	/**
	 * 起動時の記録の初期化に成功したか否か.<br>
	 *<br>
	 * これがfalseの間は記録の処理をしない。<br>
	 */
	private boolean mSendResult = false;

	/**
	 * Set by uncaughtException so that a later setEndData records FALSE instead of TRUE.
	 */
	private boolean mException = false;

	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");

	/**
	 * Field initializers run before the constructor body, so this captures the handler that was in
	 * place before this instance installs itself; uncaughtException delegates to it.
	 */
	private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	private Analytics mAnalytics = null;

	/********************************** コンストラクタ *********************************************/
	/**
	 * コンストラクタ.<br>
	 *<br>
	 * @param context 呼び出し元のコンテキスト
	 * @param preferenceKey プリファレンスを生成するためのキー
	 * @param analytics 測定データの送信先
	 */
	public EvaluationDataManager(Context context, String preferenceKey, Analytics analytics)
	{
		// If this is null the editor stays null, so sendEvaluationData does nothing and
		// mSendResult stays false, which leaves every recording method inert.
		this.mPreference = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
		if (this.mPreference != null)
		{
			this.mAnalytics = analytics;
			this.mEditor = this.mPreference.edit();
			// Replaces the process-wide default handler, so uncaught exceptions from any thread
			// without its own handler arrive at uncaughtException.
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/********************************** 公開メソッド *********************************************/
	/**
	 * 前回の起動で記録された測定データを送信し、今回の起動用に記録を初期化する.<br>
	 */
	public void sendEvaluationData()
	{
		long startTimeNow = new Date().getTime();
		HashMap<String, String> postMap = new HashMap<String, String>();
		HttpRequestSync http = new HttpRequestSync();

		if (this.mEditor != null)
		{
			// All previous-launch values are read before the editor overwrites them; -1 and null
			// mark a key that was never written.
			long loadCount = this.mPreference.getLong(STORAGE_KEY_PAGE_LOAD, -1L);
			String normalEnd = this.mPreference.getString(STORAGE_KEY_NORMAL_END, null );
			String urlStack = this.mPreference.getString(STORAGE_KEY_PAGE_STACK, null );
			long startTime = this.mPreference.getLong(STORAGE_KEY_START_TIME, -1L);
			long lastLoadTime = this.mPreference.getLong(STORAGE_KEY_LAST_LOAD_TIME, -1L);
			long lifeTime = this.mPreference.getLong(STORAGE_KEY_LIFE_TIME, -1L);
			long resumeTime = this.mPreference.getLong(STORAGE_KEY_RESUME_TIME, -1L);

			//初期値
			this.mEditor.putLong(STORAGE_KEY_PAGE_LOAD, 0);
			//終了処理を通れば TRUE or FALSE のどちらかが保存される
			//終了処理を通らなかった場合は空文字のままとなり、異常終了扱いになる
			this.mEditor.putString(STORAGE_KEY_NORMAL_END, "");
			this.mEditor.putString(STORAGE_KEY_PAGE_STACK, "");
			this.mEditor.putLong(STORAGE_KEY_START_TIME, startTimeNow );
			this.mEditor.putLong(STORAGE_KEY_LIFE_TIME, 0);
			this.mEditor.putLong(STORAGE_KEY_RESUME_TIME, startTimeNow );

			//データ書き込み確定
			this.mSendResult = this.mEditor.commit();

			// Reports the previous launch only if every value exists and the reset was committed;
			// otherwise the else branch reports first_start, and that branch also covers a failed
			// commit.
			if ((0 <= loadCount) && (normalEnd != null) && (urlStack != null)
				&& (0 <= startTime) && (0 <= lastLoadTime)
				&& (0 <= lifeTime) && (0 <= resumeTime) && (this.mSendResult == true))
			{
				Analytics.TrackingEvaluationLabel label;

				// Only the exact string TRUE counts as a normal end; FALSE and the reset empty
				// string both give error_finish.
				if(normalEnd.equals(NORMAL_FINISH_STRING) == true)
				{
					label = Analytics.TrackingEvaluationLabel.normal_finish;
				}
				else
				{
					label = Analytics.TrackingEvaluationLabel.error_finish;
				}

				//終了処理を通らなかった場合は最終ページ読み込み時刻までを生存時間に加える
				if(normalEnd.equals("") == true)
				{
					// Example: resume at 10,000 ms, last page load at 70,000 ms and a stored life
					// time of 120,000 ms give 180,000 ms, sent as 180 seconds; a load time earlier
					// than the resume time adds nothing.
					lifeTime += Math.max(lastLoadTime - resumeTime, 0);
				}

				// Values outside 0 to 604,800,000 ms (seven days) are dropped without sending any
				// event.
				if(SEND_LIFE_TIME_MAX_VAL >= lifeTime
					&& lifeTime >= 0)
				{
					// Integer division sends whole seconds and drops the remainder.
					mAnalytics.sendEvaluateEvent(label, lifeTime / 1000);
				}
			}
			else
			{
				//前回の測定データが無い場合(初回起動時など)
				mAnalytics.sendEvaluateEvent(Analytics.TrackingEvaluationLabel.first_start, 0);
			}
		}
	}

	/**
	 * 読み込んだページのURLを履歴に加え、読み込み数と最終読み込み時刻を更新する.<br>
	 *
	 * @param url ページURL
	 */
	public void addPageData(String url)
	{
		// Counts every call, even before recording is enabled, so the stored count includes pages
		// loaded earlier in the launch.
		this.mPageInfoCount += 1;

	    if (this.mSendResult == true)
	    {
	    	//設定された値を取得
	    	String temp = this.mPreference.getString(STORAGE_KEY_PAGE_STACK, "" );
	    	// Each URL is followed by CRLF, which is what separates entries in the stored history.
	    	temp += url + "\r\n";

			// MAX_LENGTHを超えてしまうと、古い側の半分を捨てる
			// URLの仕分けは改行コードにより行う
			if (URL_STACK_MAX_LENGTH <= temp.length())
			{
				// Cuts by characters, not by lines: a history of 1,010 characters keeps its last
				// 505, so the first entry kept may be a partial URL.
				temp = temp.substring(temp.length() / 2);
			}

			//データ更新
			this.mEditor.putLong(STORAGE_KEY_PAGE_LOAD, this.mPageInfoCount);
			this.mEditor.putString(STORAGE_KEY_PAGE_STACK, temp);
			// sendEvaluationData uses this load time to extend the life time when the launch ended
			// without setEndData.
			this.mEditor.putLong(STORAGE_KEY_LAST_LOAD_TIME, new Date().getTime());
			this.mEditor.commit();
	    }
	}

	/**
	 * 終了判定の値を保存する.<br>
	 *<br>
	 * アプリの終了時に呼び出す。<br>
	 * 通常の終了においては、値は'TRUE'となる。<br>
	 * 異常終了のときは'FALSE'となる。<br>
	 */
	public void setEndData()
	{
		if (this.mSendResult == true)
		{
		    // The end flag is FALSE only if uncaughtException ran earlier in this process.
		    if(!this.mException)
			{
				this.mEditor.putString(STORAGE_KEY_NORMAL_END, NORMAL_FINISH_STRING);
			}
			else
			{
				this.mEditor.putString(STORAGE_KEY_NORMAL_END, ERROR_FINISH_STRING);
			}
		    //最終ページ読み込み時刻更新
			this.mEditor.putLong(STORAGE_KEY_LAST_LOAD_TIME, new Date().getTime());
			this.mEditor.commit();
		}
	}

	/**
	 * 生存時間を更新.<br>
	 *<br>
	 * activity.onPause() にて呼び出すを想定。<br>
	 *
	 * 生存時間 += 現在時刻-resume時刻
	 */
	public void setLifeTime()
	{
		if (this.mSendResult == true)
		{
		    // The -1 defaults catch keys that sendEvaluationData never set, and then nothing is
		    // added.
		    long lifeTime = this.mPreference.getLong(STORAGE_KEY_LIFE_TIME, -1L);
		    long resumeTime = this.mPreference.getLong(STORAGE_KEY_RESUME_TIME, -1L);

		    //値が存在する場合のみ更新
		    if ( (0 <= lifeTime) && (0 <= resumeTime) )
			{
				// Adds the time since the last resume: a stored 30,000 ms, a resume at 100,000 and
				// a current time of 160,000 give 90,000 ms.
				this.mEditor.putLong(STORAGE_KEY_LIFE_TIME,
				        lifeTime + new Date().getTime() - resumeTime);
				this.mEditor.commit();
			}
		}
	}

	/**
	 * Resume時刻を更新.<br>
	 * activity.onResume() にて呼び出すを想定。<br>
	 * resume時刻を現在時刻に設定。<br>
	 */
	public void setResumeTime()
	{
		if (this.mSendResult == true)
		{
			// Starts the next foreground interval, which setLifeTime measures from.
			this.mEditor.putLong(STORAGE_KEY_RESUME_TIME,new Date().getTime());
			this.mEditor.commit();
		}
	}

	/**
	 * ユーザIDを設定.<br>
	 *<br>
	 * @param userID ユーザIDを設定
	 */
	public void setUserID(String userID)
	{
		if (this.mSendResult == true)
		{
			// Stored under user_id only while recording is enabled; otherwise the ID is dropped.
			this.mEditor.putString(STORAGE_KEY_USER_ID, userID);
			this.mEditor.commit();
		}
	}

	/********************************** ハンドラ処理など *********************************************/
	/**
	 * 捕捉されなかった例外の情報を送信し、既定のハンドラに処理を渡す.<br>
	 */
	@Override
	public void uncaughtException(Thread thread,final Throwable t)
	{
		//これ以後の終了処理では異常終了として記録する
		this.mException = true;

		// Builds a plain-text report: the throwable's string and message, then the stack trace of
		// its cause if it has one, otherwise its own stack trace.
		StringBuffer sbBase = new StringBuffer();

		if (t != null)
		{
			sbBase.append(t.toString() + "\n");
			sbBase.append(t.getMessage() + "\n");
			StackTraceElement stacks[];
			if (t.getCause() != null)
			{
				sbBase.append("Comment:StackTrace from getCause\n");
				stacks = t.getCause().getStackTrace();
			}
			else
			{
				sbBase.append("Comment:StackTrace from Throwable\n");
				stacks = t.getStackTrace();
			}
			if (stacks != null && stacks.length > 0)
			{
				for (StackTraceElement stack : stacks)
				{
					sbBase.append(stack.toString());
					sbBase.append("\n");
				}
			}
		}
		else
		{
			// A null throwable still yields a report, containing only this marker line.
			sbBase.append("Comment:Throwable is null\n");
		}

		//例外情報を送信し、既定のハンドラへ渡す
		mAnalytics.getTracker().sendException(sbBase.toString(), true);
		// Delegates only after the report is sent, so the previous handler's behavior still
		// follows the report.
		mDefaultHandler.uncaughtException(thread, t);
	}
}
