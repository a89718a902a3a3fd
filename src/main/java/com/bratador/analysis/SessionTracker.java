/*
 * Keeps per-app analytics state in the Preferences store: session ids, visit type, the referral
 * chain of pages, page loading time, a JSON user profile and JSON extra attributes, plus a device
 * id kept in files. getSessionId asks needCreateNewSession whether the gap since the last saved
 * session time exceeds the stored limit; that check also refreshes the saved time, and a new
 * session resets the visit count, advances the visit type and stores a 16-character md5 prefix.
 * init hands the context to Preferences, DeviceInfo and ToastUtils before touching stored keys.
 * The rest are helpers for network and permission checks, md5, query strings, dates and small file
 * reads and writes.
 */
package com.bratador.analysis;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bratador.analysis.Preferences.PrefKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Returns the whole file content, or null after logging an IOException; getOrCreateDeviceId
	 * uses that null to skip copying an unreadable external id back to internal storage.
	 */
	private static String readFileSafely(File file) {
		try {
			return readFile(file);
		} catch (IOException ioe) {
			Logger.logException(SessionTracker.class, ioe);
		}
		return null;
	}

	/**
	 * An existing file is read as is; a missing one gets a fresh 32-hex-character UUID written to
	 * it. Any IOException is logged and "" is returned instead.
	 */
	private static String readOrCreateFile(File file, String defaultUUID) {
		try {
			String uuid;
			if (!file.exists()) {
				uuid = generateUuid();
				writeFile(file, uuid);
			} else {
				uuid = readFile(file);
			}
			return uuid;
		} catch (IOException ioe) {
			Logger.logException(SessionTracker.class, ioe);
		}
		return "";
	}

	/**
	 * md5加密
	 * 
	 * @param string
	 * @return
	 */
	public static String md5(String string) {
		// Stays "" if the digest cannot be produced, so callers get an empty string rather than an
		// exception.
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md5.update(string.getBytes());
			byte[] bytes = md5.digest();
			StringBuffer sb = new StringBuffer();
			for (byte b : bytes) {
				// Masking gives 0..255, and values below 16 are padded: byte 0x0A becomes "0a"
				// rather than "a", so every byte yields two digits and the result is always 32
				// characters.
				int temp = b & 0xFF;
				if (temp < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(temp));
			}
			result = sb.toString();
		} catch (Exception e) {
			Logger.logException(SessionTracker.class, e);
		}
		return result;
	}

	/**
	 * 构造字符串
	 * 
	 * @param map
	 * @param encoded
	 * @return
	 */
	public static StringBuilder buildQueryString(HashMap<String, String> map,
			boolean encoded) {
		StringBuilder builder = new StringBuilder();
		// Null and empty maps both give an empty builder, so callers never need a null check on
		// the result.
		if (map == null || map.isEmpty()) {
			return builder;
		}

		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Every pair, including the first, is prefixed with "&": {a=1, b=2} gives "&a=1&b=2"
			// (in HashMap iteration order), ready to append to an existing query.
			builder.append("&");
			builder.append(entry.getKey());
			builder.append("=");

			if (encoded) {
				builder.append(UrlEncoder.encode(entry.getValue()));
			} else {
				builder.append(entry.getValue());
			}
		}

		return builder;
	}

	// 保存应用系统启动日期
	static void setSystemStartTime() {
		try {
			String systemStartTime = Preferences.getInstance().getString(
					PrefKey.SYSTEM_START_TIME);
			// Writes only when nothing is stored, so the first recorded date ("yyyy-MM-dd")
			// survives later launches.
			if (TextUtils.isEmpty(systemStartTime)) {
				Preferences.getInstance().setString(PrefKey.SYSTEM_START_TIME,
						SessionTracker.formatDate(System.currentTimeMillis()));
			}
		} catch (Exception e) {
			Logger.logErrorWithException(SessionTracker.class,
					"setSystemStartTime err = ", e);
		}

	}

	/**
	 * 保存本地当前时间
	 * 
	 * @param currentMillis
	 */
	public static void saveSessionTime(long currentMillis) {
		Logger.logDebug(SessionTracker.class, "saveSessionTime = "
				+ currentMillis);

		// This is the reference point from which needCreateNewSession measures the idle gap.
		Preferences.getInstance().setLong(PrefKey.SESSION_SAVE_TIME, currentMillis);
	}

	static void init(Context context) {
		Preferences.getInstance().init(context);
		DeviceInfo.initialize(context);
		ToastUtils.getInstance().init(context);
		setSystemStartTime();
		// The page keys are cleared after the other setup, so the first updatePageInfo of a launch
		// records an empty refer page.
		savePackageName(context);
		/* 启动应用时清空值 */
		Preferences.getInstance().setString(PrefKey.REFER_PAGE, "");
		Preferences.getInstance().setString(PrefKey.CURRENT_PAGE, "");
		Preferences.getInstance().setLong(PrefKey.CURRENT_PAGE_START_TIME, 0L);
	}

	public static void saveUserInfo(UserBean userBean) {
		JSONObject jsonobj = new JSONObject();
		try {
			// The short keys "ap" to "aw" must match the ones getUserInfo reads back, or fields
			// silently stay at their defaults.
			jsonobj.put("ap", userBean.getUserId());
			jsonobj.put("aq", userBean.getUserRegisterChannel());
			jsonobj.put("ar", userBean.getUserSex());
			jsonobj.put("as", userBean.getUserAge());
			jsonobj.put("at", userBean.getUserType());
			jsonobj.put("au", userBean.getUserLevel());
			jsonobj.put("av", userBean.getUserProvince());
			jsonobj.put("aw", userBean.getUserCity());

		} catch (org.json.JSONException e) {
			// A failing put still leaves the earlier fields in the JSON, which is then stored
			// anyway.
			e.printStackTrace();
		}
		Preferences.getInstance().setString(PrefKey.USER_INFO_JSON, jsonobj.toString());
	}

	/**
	 * 设置指定扩展属性（已存在的属性值会被覆盖）
	 * 
	 * @param key
	 *            注意，key不能包含半角'='字符和'&'字符
	 * @param value
	 *            注意，value不能包含半角'='字符和'&'字符
	 */
	public static void saveAttribute(String key, String value) {
		// getAttributeMap returns null when nothing is stored, hence the fallback; the merged map
		// is re-serialized and replaces the whole stored JSON, so existing keys are overwritten,
		// not duplicated.
		HashMap<String, String> map = SessionTracker.getAttributeMap();
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.put(key, value);
		JSONObject jsonobj = new JSONObject();
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			try {
				jsonobj.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.logDebug(SessionTracker.class, jsonobj.toString());
		Preferences.getInstance().setString(PrefKey.ATTRIBUTE_INFO_MAP,
				jsonobj.toString());
	}

	/**
	 * 设置指定扩展属性（已存在的属性值会被覆盖）
	 * 
	 * @param attributes
	 *            注意，attributes的key和value都不能包含半角'='字符和'&'字符
	 */
	public static void saveAttributes(HashMap<String, String> attributes) {
		HashMap<String, String> map = SessionTracker.getAttributeMap();
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// HashMap.putAll throws NullPointerException for a null argument, before anything is
		// stored.
		map.putAll(attributes);
		JSONObject jsonobj = new JSONObject();
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			try {
				jsonobj.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.logDebug(SessionTracker.class, jsonobj.toString());
		Preferences.getInstance().setString(PrefKey.ATTRIBUTE_INFO_MAP,
				jsonobj.toString());
	}

	public static boolean checkPermission2(Context activity, String permission) {
		if (activity == null || permission.equals("")) {
			Logger.logError(SessionTracker.class, "Incorrect parameters");
			return false;
		}
		PackageManager pkm = activity.getPackageManager();
		// Checks the permission against this app's own package name, so it reports what the
		// manifest grants this app.
		if (pkm.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always returns a new UserBean, even when nothing is stored or the JSON fails to parse, so
	 * callers never get null.
	 */
	public static UserBean getUserInfo() {
		UserBean userBean = null;
		userBean = new UserBean();
		String userData = Preferences.getInstance().getString(PrefKey.USER_INFO_JSON);
		if (!TextUtils.isEmpty(userData)) {
			try {
				JSONObject oj = new JSONObject(userData);

				// A missing key leaves only its own field at the default of a new UserBean.
				if (oj.has("ap")) userBean.setUserId(oj.getString("ap"));
				if (oj.has("aq")) userBean.setUserRegisterChannel(oj.getString("aq"));
				if (oj.has("ar")) userBean.setUserSex(oj.getString("ar"));
				if (oj.has("as")) userBean.setUserAge(oj.getString("as"));
				if (oj.has("at")) userBean.setUserType(oj.getString("at"));
				if (oj.has("au")) userBean.setUserLevel(oj.getString("au"));
				if (oj.has("av")) userBean.setUserProvince(oj.getString("av"));
				if (oj.has("aw")) userBean.setUserCity(oj.getString("aw"));

			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}

		}

		return userBean;
	}

	public static LoginResponse parseResult(String result_data) {
		JSONObject result_obj;

		LoginResponse response = new LoginResponse();
		// An empty input returns a bare LoginResponse without logging.
		if (!TextUtils.isEmpty(result_data)) {
			try {
				result_obj = new JSONObject(result_data);
			} catch (JSONException ex) {
				// Unparseable text falls back to an empty object, so the three reads below each
				// fail and log instead of aborting.
				result_obj = new JSONObject();
				Logger.logError(OnlineConfigUpdater.class,
						"JSON parse result_obj error = " + ex.toString());
			}

			// Each field is read in its own try, so a missing "status" still lets "msg" and "data"
			// be set.
			try {
				response.setFlag(result_obj.getString("status"));
			} catch (JSONException e) {
				Logger.logError(OnlineConfigUpdater.class,
						"JSON parse result_obj - status error = "
								+ e.toString());
			}
			try {
				response.setMessage(result_obj.getString("msg"));
			} catch (JSONException e) {
				Logger.logError(OnlineConfigUpdater.class,
						"JSON parse result_obj - data msg = " + e.toString());
			}
			try {
				response.setData(result_obj.getString("data"));
			} catch (JSONException e) {
				Logger.logError(OnlineConfigUpdater.class,
						"JSON parse result_obj - data error = " + e.toString());
			}
			Logger.logDebug(OnlineConfigUpdater.class, "result_status = "
					+ response.getFlag() + "   result_msg = "
					+ response.getMessage() + "   result_data = "
					+ response.getData());
		}

		return response;
	}

	/**
	 * 格式化日期
	 * 
	 * @param mils
	 * @return
	 */
	static String formatDate(long mils) {
		String date;
		try {
			Date dt = new Date(mils);
			// A new formatter per call and Locale.US keep digits ASCII; the date is in the default
			// time zone, so the same millis can give different days on different devices.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			date = sdf.format(dt);
		} catch (Exception e) {
			date = "";
		}

		return date;
	}

	public static String getExternalCachePath(Context context) {
		String filePath = context.getExternalCacheDir().getAbsolutePath();
		Logger.logDebug(SessionTracker.class, "filePath = " + filePath);
		return filePath;
	}

	private static String readFile(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		// The buffer is sized from the file length and the bytes decoded with the default charset,
		// matching how writeFile encodes them.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeFile(File file, String data) throws IOException {
		// createNewFile does nothing for an existing file; FileOutputStream then truncates it, so
		// data replaces any earlier content.
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data.getBytes());
		out.close();
	}

	public static SjkAgent.ReportPolicy reportByPolicy(Context context) {
		// Stored values 0, 1 and 2 select a policy; any other value leaves the current policy
		// untouched.
		switch (getReportPolicy()) {
		case 0:
			SjkAgent.setDefaultReportPolicy(context,
					SjkAgent.ReportPolicy.POST_ONSTART);
			break;
		case 1:
			SjkAgent.setDefaultReportPolicy(context,
					SjkAgent.ReportPolicy.POST_NOW);
			break;
		case 2:
			SjkAgent.setDefaultReportPolicy(context,
					SjkAgent.ReportPolicy.POST_INTERVAL);
			break;
		default:
			break;
		}
		// The returned value is read from SjkConstants.postPolicy after the switch, not from the
		// case chosen.
		return SjkConstants.postPolicy;
	}

	/**
	 * 记录页面加载时长(当前时间 - 加载页面开始时间)
	 */
	static void recordPageLoadingTime() {
		long startTime = Preferences.getInstance().getLong(
				PrefKey.PAGE_LOADING_START_TIME);
		// Depends on recordPageLoadingStart having stored the start: with start 1,000 and now
		// 1,750 the stored loading time is 750 ms.
		long loadingTime = System.currentTimeMillis() - startTime;
		Preferences.getInstance().setLong(PrefKey.PAGE_LOADING_TIME, loadingTime);
	}

	/**
	 * 记录加载页面开始时间
	 */

	static void recordPageLoadingStart() {
		Preferences.getInstance().setLong(PrefKey.PAGE_LOADING_START_TIME,
				System.currentTimeMillis());
	}

	public static boolean isNetworkAvailable(Context context) {

		if (context == null) {
			Logger.logError(SessionTracker.class,
					"isNetworkAvailable  context is null");
			return false;
		}

		// Without the INTERNET permission this reports no network even when a connection exists.
		if (!checkPermission2(context, "android.permission.INTERNET")) {
			Logger.logError(SessionTracker.class,
					"android.permission.INTERNET permission should be added into AndroidManifest.xml");
			return false;
		}
		else {

			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();

			// A null active network means no connection at all; an existing but unavailable one is
			// treated the same.
			if (networkinfo == null || !networkinfo.isAvailable()) {
				Logger.logDebug(SessionTracker.class,
						"Network is not available");
				return false;
			} else {
				Logger.logDebug(SessionTracker.class, "Network is available");
				return true;
			}
		}
	}

	static long getPageLoadingTime() {
		return Preferences.getInstance().getLong(PrefKey.PAGE_LOADING_TIME);
	}

	/**
	 * 保存当前应用包名
	 * 
	 * @param context
	 */
	static void savePackageName(Context context) {
		Preferences.getInstance().setString(PrefKey.APP_PACKAGE_NAME,
				context.getPackageName());
	}

	/**
	 * 获取当前应用包名
	 * 
	 * @return
	 */
	static String getAppPackageName() {
		String appPkName = Preferences.getInstance().getString(
				PrefKey.APP_PACKAGE_NAME);
		if (TextUtils.isEmpty(appPkName)) {

		}
		return appPkName;
	}

	/**
	 * 更新页面refer、current页
	 * 
	 * @param context
	 */
	static void updatePageInfo(Context context) {
		// The current page is read before it is overwritten, so it shifts into the refer slot:
		// visiting A then B leaves refer = A, current = B.
		Preferences.getInstance().setString(PrefKey.REFER_PAGE,
				SessionTracker.getCurrentPage());
		Preferences.getInstance().setString(PrefKey.CURRENT_PAGE,
				SessionTracker.getActivityName(context));
		Preferences.getInstance().setLong(PrefKey.CURRENT_PAGE_START_TIME,
				System.currentTimeMillis());
	}

	// 获取当前页面
	public static String getCurrentPage() {
		return Preferences.getInstance().getString(PrefKey.CURRENT_PAGE);
	}

	/**
	 * 获取当前Activity
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getActivityName(Context context) {
		if (context == null) {
			Logger.logError(SessionTracker.class, "getActivityName context is null");
			return "";
		}
		try {
			/** 当前context为activity时 */
			if (context instanceof Activity) {
				// An Activity context gives its own class name directly, without any permission.
				return ((Activity) context).getComponentName().getClassName();
			} else {
				ActivityManager localActivityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				if (checkPermission2(context, "android.permission.GET_TASKS")) {
					// Other contexts fall back to the top task's activity, which needs GET_TASKS;
					// an empty task list throws and ends in the "" below.
					return localActivityManager.getRunningTasks(1).get(0).topActivity
							.getClassName();
				} else {
					Logger.logError(SessionTracker.class,
							"android.permission.GET_TASKS");
				}
			}

		} catch (Exception e) {
			Logger.logException(SessionTracker.class, e);
		}

		return "";
	}

	/**
	 * 获取refer页
	 * 
	 * @return
	 */
	static String getReferPage() {
		return Preferences.getInstance().getString(PrefKey.REFER_PAGE);
	}

	/**
	 * 创建新的sessionId
	 * 
	 * @param context
	 */
	static String createNewSession(Context context) {
		// Each new session restarts the visit counter at 0.
		Preferences.getInstance().setInt(PrefKey.SESSION_ID_VISIT_COUNT, 0);
		String visitType = Preferences.getInstance().getString(PrefKey.VISIT_TYPE);
		Logger.logDebug(SessionTracker.class, "visitType = "
				+ visitType);
		// Visit type goes from none to "1" on the first session, then "1" to "0" on the next; "0"
		// stays "0", so only the first session is marked "1".
		if (TextUtils.isEmpty(visitType)) {
			Preferences.getInstance().setString(PrefKey.VISIT_TYPE, "1");
		} else if (visitType.equals("1")) {
			Preferences.getInstance().setString(PrefKey.VISIT_TYPE, "0");
		}
		/* 新的session */
		String session_id = md5(
				DeviceInfo.getUniqueId(context) + DeviceInfo.getCurrentTime())
				.substring(0, 16);

		Preferences.getInstance().setString(PrefKey.SESSION_ID, session_id);
		return session_id;
	}

	/**
	 * 获取session中断计数器sessionID可持续使用的最大毫秒数
	 * 
	 * @return
	 */
	static long getSessionContinueMillis() {
		return Preferences.getInstance().getLong(
				PrefKey.SESSION_CONTINUE_MILLIS);
	}

	public static String getSessionId(Context context) {
		try {
			// needCreateNewSession also refreshes the saved session time, so each call here
			// extends the current session.
			if (needCreateNewSession()) {
				String session = createNewSession(context);
				Logger.logDebug(SessionTracker.class, "New SessionId is " + session);
			}

		} catch (Exception e) {
			Logger.logException(SessionTracker.class, e);
		}
		String session_id = Preferences.getInstance().getString(PrefKey.SESSION_ID);
		// Covers the case where no id was ever stored even though the idle gap was short, e.g. the
		// very first call after saved times exist.
		if (session_id.equals("")) {
			session_id = createNewSession(context);
		}
		Logger.logDebug(SessionTracker.class, "session_id = " + session_id);
		return session_id;
	}

	/**
	 * 获取设备ID
	 * 
	 * @param context
	 * @return
	 */

	public synchronized static String getOrCreateDeviceId(Context context) {
		// Dots are removed, so "com.example.app" gives the file name "comexampleapp"; the external
		// copy at the storage root gets a leading "." to hide it.
		String packageName = context.getPackageName().replace(".", "");
		String externalDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String deviceId = "";
		// Build.VERSION.SDK is the API level as a string, hence the parse.
		int sdk = Integer.parseInt(Build.VERSION.SDK);

		File externalDeviceIdFile = new File(externalDir + File.separator, "."
				+ packageName);
		File deviceIdFile = new File(context.getFilesDir(), packageName);

		// On API 19 and above with mounted storage, the external copy moves to the app-specific
		// external files directory instead of the storage root.
		if (sdk >= 19 && Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			externalDir = context.getExternalFilesDir(null).getAbsolutePath();
			externalDeviceIdFile = new File(externalDir, packageName);
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// With no external copy, the internal id (created if needed) is copied out; a failed
			// copy is only logged and the internal id still returned.
			if (!externalDeviceIdFile.exists()) {

				deviceId = readOrCreateFile(deviceIdFile, packageName);
				try {
					writeFile(externalDeviceIdFile, deviceId);
				} catch (Exception e) {
					Logger.logException(SessionTracker.class, e);
				}
			} else {

				// An existing external copy wins and overwrites the internal file, so both copies
				// converge; if it cannot be read, null is returned and the internal file is
				// untouched.
				deviceId = readFileSafely(externalDeviceIdFile);
				if (deviceId != null) {
					try {
						writeFile(deviceIdFile, deviceId);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {

			// Without mounted external storage only the internal file is used.
			deviceId = readOrCreateFile(deviceIdFile, packageName);
		}
		return deviceId;

	}

	static boolean needCreateNewSession() {
		try {
			final long currentTimeMillis = System.currentTimeMillis();
			final long sessionSaveTime = Preferences.getInstance().getLong(
					PrefKey.SESSION_SAVE_TIME);
			Logger.logDebug(SessionTracker.class,
					"needCreateNewSession  session_save_time = "
							+ sessionSaveTime);
			// Example: saved 10,000, now 40,000 and a limit of 20,000 give l = 30,000, which
			// exceeds the limit, so a new session is needed.
			final long l = currentTimeMillis - sessionSaveTime;
			Logger.logDebug(SessionTracker.class, "needCreateNewSession l = " + l);
			// Saved after the gap is computed, so the next call measures from now; this makes each
			// check also a session refresh.
			saveSessionTime(System.currentTimeMillis());
			return l > getSessionContinueMillis();
		} catch (Exception ex) {
			Logger.logErrorWithException(SessionTracker.class,
					"needCreateNewSession", ex);
			// Any failure forces a new session rather than reusing a possibly stale id.
			return true;
		}
	}

	static int getReportPolicy() {
		return Preferences.getInstance().getInt(PrefKey.DEFAULT_REPORT_POLICY);
	}

	/**
	 * 是否WIFI启动
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {

		if (context == null) {
			Logger.logError(SessionTracker.class,
					"isNetworkTypeWifi  context is null");
			return false;
		}
		if (!checkPermission2(context, "android.permission.INTERNET")) {
			Logger.logError(SessionTracker.class,
					"android.permission.INTERNET permission should be added into AndroidManifest.xml");
			return false;
		} else {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivitymanager == null) {
				return false;
			}
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();

			if (networkinfo == null || !networkinfo.isAvailable()) {
				Logger.logDebug(SessionTracker.class,
						"Active Network type is not wifi");
				return false;
			}

			// Only TYPE_WIFI counts; an available mobile or other connection returns false.
			if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				Logger.logDebug(SessionTracker.class,
						"Active Network type is wifi");
				return true;
			} else {
				Logger.logDebug(SessionTracker.class,
						"Active Network type is not wifi");
				return false;
			}
		}
	}

	/**
	 * 获取所有扩展属性
	 * 
	 * @return
	 */
	public static HashMap<String, String> getAttributeMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		String data = Preferences.getInstance().getString(
				PrefKey.ATTRIBUTE_INFO_MAP);
		// Nothing stored gives null, while stored JSON that fails to parse or has no names gives
		// an empty map; callers must handle both.
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				JSONArray array = json.names();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						String k = array.getString(i);
						// Every value is read back as a string, matching how saveAttribute and
						// saveAttributes store them.
						map.put(k, json.getString(k));
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			map = null;
		}
		return map;
	}

	public static StringBuilder getAttributeQuery() {
		// A null attribute map yields an empty builder; values are URL-encoded but keys are
		// appended as they are.
		return SessionTracker.buildQueryString(getAttributeMap(), true);
	}

	public static String getVisitType() {
		String visitType = Preferences.getInstance().getString(PrefKey.VISIT_TYPE);
		Logger.logDebug(SessionTracker.class, "getVisitType = "
				+ visitType);
		// Defaults to "1", the same value createNewSession stores for the first session.
		return TextUtils.isEmpty(visitType) ? "1" : visitType;
	}

	public static String getSystemStartTime() {
		String systemStartTime = Preferences.getInstance().getString(
				PrefKey.SYSTEM_START_TIME);
		return systemStartTime;
	}

	private static String generateUuid() {
		// Removing the dashes leaves 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
}
