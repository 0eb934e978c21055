/*
 * Shows the splash layout, then runs an AsyncTask that restores any saved login and account from
 * shared preferences in the background and starts the push service if the message switch is on.
 * When that task finishes, back on the UI thread, checkVersionValid compares the current time with
 * a fixed cutoff date. If the time is past that date, only a toast appears and the screen stays
 * open. Otherwise a Timer opens HomeActivity after ARRANGEMENT_TIME and finishes this activity, so
 * the saved login has already been passed to AccountUtil and Gvariable.AccountBean by then.
 */
package com.lorvonia.cardforbphc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.AccountBean;
import com.lorvonia.cardforbphc.push.Utils;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.ConfigUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.loopj.android.http.AsyncHttpLoader;
import com.loopj.android.http.AsyncHttpLoaderConfiguration;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds (1000 = one second) between the end of start-up work and the switch to
	 * HomeActivity.
	 */
	private static final long ARRANGEMENT_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		init();
	}

	/**
	 * Called from doInBackground, after the login is restored; the push service starts with the
	 * manifest's api_key meta value only when the saved message switch is true.
	 */
	private void initPush() {
		// 读取配置信息，判断是否开启消息服务
		if (ConfigUtil.getMessageSwitch(this) == true) {
			PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(
					SplashActivity.this, "api_key"));
		}
	}

	private void init() {
		// The HTTP loader singleton is set up with the application context before the start-up
		// task is launched.
		AsyncHttpLoaderConfiguration.Builder config = new AsyncHttpLoaderConfiguration.Builder(this);
		AsyncHttpLoader.getInstance(getApplicationContext()).init(config.build());
		
		InitApplicationTask initTask = new InitApplicationTask(this);
		initTask.execute();

	}
	
	private class InitApplicationTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;

		InitApplicationTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs off the UI thread: the saved login is restored first, then push is started; the
		 * null result is not used by onPostExecute.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// 加载登陆信息
			initLoginInfo();
			// 初始化推送接口
			initPush();
			return null;
		}

		/**
		 * Runs on the UI thread only after doInBackground returns, so the home screen is scheduled
		 * only once the saved state is loaded.
		 */
		@Override
		protected void onPostExecute(Integer integer) {
			checkVersionValid();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

	}

	private void initSplaTask() {
		Timer timer = new Timer();
		// The task runs once on the Timer's own thread after ARRANGEMENT_TIME.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				cutToHome();
			}
		}, ARRANGEMENT_TIME);
	}

	public void checkVersionValid() {
		Calendar mCalendar = Calendar.getInstance();
		GregorianCalendar calendar = new GregorianCalendar(2016, 4, 1);
		// Calendar months are zero-based, so the month argument above is one less than the
		// calendar month; compareTo greater than 0 means the current moment is after the cutoff.
		if (mCalendar.compareTo(calendar) > 0) {
			// 如果调试版本不可用
			Toast.makeText(getApplicationContext(), "测试版已过期!", Toast.LENGTH_SHORT).show();
		} else {
			// 非调试版本可用
			initSplaTask();
		}
	}

	/**
	 * Finishing right after the start removes the splash screen, so Back from HomeActivity does
	 * not return to it.
	 */
	protected void cutToHome() {
		final Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 加载上次保存的登录信息
	 */
	private void initLoginInfo() {
		// 获取上次登陆信息
		String logininfo = SPUtil.getString(getApplicationContext(), "Account", "logininfo", "");
		String accountinfo = SPUtil.getString(getApplicationContext(), "Account", "accountinfo", "");
		// Both strings must be non-empty; if either is missing, the "" default skips restoring and
		// no login or account state is set here.
		if (!TextUtils.isEmpty(logininfo) && !TextUtils.isEmpty(accountinfo)) {
			// 加载上次登陆信息，如果 logininfo 不为空，上次accountinfo 也不为空
			getLoginInfo(logininfo, accountinfo);
		}

	}

	/**
	 * 复原出上次登录信息
	 */
	private void getLoginInfo(String logininfo, String accountinfo) {
		Log.d("appdebug", "正在加载登录信息");
		// Both saved strings are JSON responses holding a body object; only RTN_CODE "000000"
		// restores anything.
		JSONObject object = JSON.parseObject(logininfo).getJSONObject("body");
		String RTN_CODE = object.getString("RTN_CODE");
		if ("000000".equals(RTN_CODE)) {
			Log.d("appdebug", "正在设置登录信息至临时变量");
			String mobile = object.getString("MOBILE");
			String token = object.getString("TOKEN");
			String branchNo = object.getString("BATCH_NO");

			// The stored key values are read back through AccountUtil and passed in again together
			// with the mobile, token and batch number.
			AccountUtil.login(getApplicationContext(), mobile, token, branchNo, AccountUtil.getTDEK(this),
					AccountUtil.getPIK(this), AccountUtil.getMAK(this));
			// 加载请求用户信息
			if (!TextUtils.isEmpty(accountinfo)) {
				getAccountInfo(accountinfo);
			}
		}

	}

	/**
	 * 复原出上次账户信息
	 */
	private void getAccountInfo(String accountinfo) {
		Log.d("appdebug", "正在加载账户信息");
		JSONObject object = JSON.parseObject(accountinfo).getJSONObject("body");
		String RTN_CODE = object.getString("RTN_CODE");
		if ("000000".equals(RTN_CODE)) {
			Log.d("appdebug", "正在设置账户信息至临时变量");
			// Each missing field becomes "" so the AccountBean is built without null strings.
			String rdate = object.getString("REGISTER_DATE") == null ? "" : object.getString("REGISTER_DATE");
			String bflag = object.getString("BIND_FLAG") == null ? "" : object.getString("BIND_FLAG");
			String name = object.getString("NAME") == null ? "" : object.getString("NAME");
			String level = object.getString("USER_LEVEL") == null ? "" : object.getString("USER_LEVEL");
			String mobile = object.getString("MOBILE") == null ? "" : object.getString("MOBILE");
			String photourl = object.getString("PHOTO_URL") == null ? "" : object.getString("PHOTO_URL");
			String photoname = object.getString("PHOTO_NAME") == null ? "" : object.getString("PHOTO_NAME");
			Gvariable.AccountBean = new AccountBean(rdate, bflag, name, level, mobile, photourl, photoname);
		}
	}
}
