/*
 * Static helpers for an Android app: conversions between byte arrays, hex, BCD and numbers; dp and
 * pixel scaling; device, package and locale queries; string parsing; a TCP reachability probe; MD5
 * hashing; and a URL pattern check. The class keeps no mutable state: only a log tag and one
 * precompiled regex are shared, and no method depends on another having been called first. Several
 * helpers return a sentinel (-1, 0, null or "") instead of throwing, so callers must check for it.
 */
package com.dradazo.gbrowser.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Log tag used by parseInt, isHostAvailable and matchInterestedUrl.
	 */
	static final String TAG = "Utils";

	public static int dp2Px(Context context, int dp) {
		// applyDimension returns a float that the cast truncates; at density 2.0, 16dp gives 32px.
		// A null context yields 0.
		return (context != null ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) : 0);
	}

	public static int pxToDp(Context context, int px) {
		// Rounds to the nearest dp; at density 2.0, 33px is 16.5, which rounds to 17.
		return (context != null ? Math.round(px / (context.getResources().getDisplayMetrics().density)) : 0);
	}

	/**
	 * BigInteger reads the bytes as big-endian two's complement and intValue keeps the low 32
	 * bits, so {0x01,0x00} gives 256 and {0xFF} gives -1. An empty array makes BigInteger throw,
	 * which is swallowed, so -1 is returned for null, empty and genuine -1 alike.
	 */
	public static int byteArray2Int(byte[] data) {
		int result = -1;
		try {
			if (null != data) {
				result = new BigInteger(data).intValue();
			}
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Same sentinel rule as byteArray2Int, but intValue is replaced by longValue, which keeps 64
	 * bits.
	 */
	public static long byteArray2Long(byte[] data) {
		long result = -1;
		try {
			if (null != data) {
				result = new BigInteger(data).longValue();
			}
		} catch (Exception ex) {

		}
		return result;
	}

	public static float byteArray2Float(byte[] data) {

		return new BigInteger(data).floatValue();
	}

	public static double byteArray2Double(byte[] data) {

		return new BigInteger(data).doubleValue();
	}

	/**
	 * 跟 byte2Int 的差別在, 不會判斷正負號
	 * 
	 * @param b
	 * @return
	 */
	public static int UnsignByteToInt(byte b) {
		// Masking with 0xff drops the sign extension, so (byte)0xF0 gives 240 instead of -16.
		return b & 0xff;
	}

	public static float UnsignByteToFloat(byte b) {
		return (float) (b & 0xff);
	}

	public static int UnsignBytesToInt(byte[] bytes) {
		// The mask has one set bit per input bit. For {0xFF,0xFE}, byteArray2Int gives -2, and
		// masking with 0xFFFF turns it into 65534.
		int width = (int) ((1L << (8 * bytes.length)) - 1);

		return Utils.byteArray2Int(bytes) & width;
	}

	public static float UnsignBytesToFloat(byte[] bytes) {
		long width = (1L << (8 * bytes.length)) - 1;

		return Utils.byteArray2Long(bytes) & width;
	}

	public static String BCDtoString(byte bcd8) {
		StringBuffer sb = new StringBuffer();
		byte high, low;
		// The masked byte can be negative, so the later shift works on a sign-extended int. For
		// 0x95, the high byte is 0x90, it shifts to 0x0FFFFFF9, the cast leaves 0xF9, and the
		// final mask leaves 9.
		high = (byte) (bcd8 & 0xf0);
		high = (byte) (high >>> 4);

		high = (byte) (high & 0x0f);

		low = (byte) (bcd8 & 0x0f);

		// A byte appends as its decimal value, so each nibble becomes one digit: 0x95 gives "95".
		sb.append(high);
		sb.append(low);

		return sb.toString();
	}

	public static String BCDtoString(byte bcds[]) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < bcds.length; i++) {
			sb.append(BCDtoString(bcds[i]));
		}
		return sb.toString();
	}

	public static byte[] intToByteArray(int size, int value) {
		byte[] pack = new byte[size];
		for (int i = 0; i < pack.length; i++) {
			// Writes big-endian, most significant byte first; size 2 with value 0x1234 gives
			// {0x12, 0x34}. Higher bytes that do not fit in size are dropped.
			pack[i] = (byte) (value >>> 8 * (size - 1 - i));
		}
		return pack;
	}

	public static byte[] longToByteArray(int size, long value) {
		byte[] pack = new byte[size];
		for (int i = 0; i < pack.length; i++) {
			pack[i] = (byte) (value >>> 8 * (size - 1 - i));
		}
		return pack;
	}

	public static int[] convertByteArray2IntArray(byte[] byteArr) {
		int length = byteArr.length;
		int[] intArr = new int[byteArr.length];
		for (int idx = 0; idx < length; idx++) {
			intArr[idx] = byteArr[idx] & 0xFF;
		}
		return intArr;
	}

	public static byte[] convertIntArray2ByteArray(int[] intArr) {
		int length = intArr.length;
		byte[] byteArr = new byte[length];
		for (int idx = 0; idx < length; idx++) {
			// Only the low 8 bits survive, so 300 becomes 44 and 255 becomes -1.
			byteArr[idx] = (byte) intArr[idx];
		}
		return byteArr;
	}

	/**
	 * 將16進位制的字串轉換為位元陣列
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] hexString2ByteArray(String s) {
		// Each output byte takes two hex characters, so an odd trailing character is ignored.
		// "0aFF" gives {0x0A, -1}, and a non-hex pair throws NumberFormatException.
		int len = s.length() / 2;
		byte[] r = new byte[len];

		for (int i = 0; i < len; i++) {
			r[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return r;
	}

	public static String byteArray2HexString(byte[] bs) {
		String r = "";

		int length = bs.length;
		for (int i = 0; i < length; i++) {
			// For a Byte argument, %02X prints negative values as their unsigned form, so -1
			// becomes "FF". Output is uppercase with no separators.
			r = String.format("%s%02X", r, bs[i]);
		}
		return r;
	}

	// 經測試, 中文部份會有問題.即1個中文占用3個byte
	public static String byteArrayToString(byte[] charPictureData) {
		String str = "";
		for (int i = 0; i < charPictureData.length; i++) {
			// Zero bytes are skipped wherever they occur, not only at the end. The other bytes are
			// cast straight to char, with sign extension.
			if (charPictureData[i] != 0) {
				str = str + (char) charPictureData[i];
			}
		}
		return str;
	}

	// 四捨五入
	public static float roundOff(float f, int count) {
		double powerOf = Math.pow(10, count);
		// Scales, rounds and scales back; roundOff(3.14159f, 2) gives 314.159, which rounds to 314
		// and then becomes 3.14.
		float val = (float) (f * powerOf);
		// 四捨五入法轉成最近的整數
		val = Math.round(val);

		return val / (float) (powerOf);
	}

	public static String getStackTraceString(Throwable tr) {
		Writer stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		tr.printStackTrace(printWriter);
		return stringWriter.toString();
	}

	public static String getStackTraceElementString(StackTraceElement[] elements) {
		String sTrace = "";
		for (StackTraceElement element : elements) {
			// Each frame is followed by a newline and two tabs, so the result ends with that
			// separator.
			sTrace += element.toString() + "\n\t\t";
		}
		return sTrace;
	}

	public static String printStackTrace(Exception e) {
		Writer stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		return stringWriter.toString();
	}

	public static Timestamp getCurrentTimeStamp() {
		return new Timestamp(Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * 檢查byte array 的內容是否為0xFF
	 * 
	 * @param b
	 * @return boolean true : 沒有值 0xFFFFFFFF.. false : 有值, 不完全為 0xFFFF
	 */
	public static boolean doesArrayRepresentEmpty(byte[] b) {
		boolean r = true;

		// The loop stops at the first byte other than 0xFF. An empty array returns true.
		for (int i = 0; i < b.length && r; i++) {
			if (b[i] == (byte) 0xFF) {
				r = true;
			} else {
				r = false;
			}
		}

		return r;
	}

	public static String getFormatDate(String pattern /*--格式如："yyyy-MM-dd HH:mm:ss"--*/) {
		// Date
		Date date = Calendar.getInstance().getTime();

		// Time formatter
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		// Formats the current moment in the default locale and time zone; a malformed pattern
		// makes the constructor throw.
		return dateFormat.format(date);
	}

	// 取得 DUID
	public static String getDuid(Context context) {
		// Returns the ANDROID_ID value from secure settings.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// 獲取螢幕解析度
	public static int[] getScreenResolution(Context context) {
		int[] pDimension = null;

		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Raw pixel size of the default display as {width, height}. Null is returned when
			// context is null.
			int width = display.getWidth();
			int height = display.getHeight();
			pDimension = new int[] { width, height };
		}

		return pDimension;
	}

	// 取得使用版本名稱
	public static String getAppVersionName(Context context) {
		String pVersion = null;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// Null is returned if the package lookup fails; getAppVersionCode uses -1 for the same
			// case.
			pVersion = pInfo.versionName;
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}

		return pVersion;
	}

	// 獲取使用版本號碼
	public static int getAppVersionCode(Context context) {
		int pCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			pCode = pInfo.versionCode;
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}

		return pCode;
	}

	// 獲取 OSVersion
	public static String getOSVersion() {
		// The release string is prefixed with "android : ".
		return "android : " + Build.VERSION.RELEASE;
	}

	/**
	 * 檢查最上層 activity 的 package 是否不是指定的 package
	 * 
	 * @param context
	 * @return true : 這個page不在前景 false : 這個page 在前景
	 */
	public static boolean checkIfPageNameInBackground(Context context, String strMyComponentName) {
		boolean ret = false;
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the most recent task is requested. The result is false when context is null or
			// no task is returned, and otherwise true when that task's top activity belongs to a
			// different package.
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (!taskInfo.isEmpty()) {
				ret = !(taskInfo.get(0).topActivity.getPackageName().equals(strMyComponentName));
			}
		}

		return ret;
	}

	// 判斷 package name 所表示的可執行碼是否己安裝
	public static boolean appInstalledOrNot(Context context, String packageName) {
		boolean ret = false;

		if (context != null) {
			PackageManager pm = context.getPackageManager();
			try {
				// Any exception, not just NameNotFoundException, is read as "not installed".
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				ret = true;
			} catch (Exception e) {
			}
		}

		return ret;
	}

	// Set the Drawable just left of the text.
	@SuppressWarnings("deprecation")
	public static void setButtonDrawableCenter(final Button button, final Drawable icon, final int gap) {

		// Posting with zero delay defers the work until after the current message, when the button
		// may have been measured. If its width is still 0, nothing is done and nothing is retried.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (button.getMeasuredWidth() > 0) {
					int btnWidth = button.getMeasuredWidth();
					int numberOfLetters = button.getText().length();
					// Estimates the text width as character count times text size; it is not
					// measured with Paint.
					int letterWidth = (int) (numberOfLetters * button.getTextSize());
					int imgWidth = icon.getIntrinsicWidth();
					int totalWidth = letterWidth + imgWidth + gap;
					// Example: button 300, 5 letters at size 20 gives 100, icon 40 and gap 10 give
					// 150, so left padding is 75. The drawable padding of -75 then pulls the text
					// back beside the icon.
					int PaddingLeft = (btnWidth / 2) - (totalWidth / 2);

					button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

					button.setPadding(PaddingLeft, 0, 0, 0);
					button.setCompoundDrawablePadding(-PaddingLeft);
				}

			}
		}, 0);

	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.N)
	public static Locale getCurrentLocale(Context context) {
		Locale locale = null;
		if (context != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// From API N the first entry of the locale list is used; older versions read the
				// single deprecated locale field. Null is returned for a null context.
				locale = context.getResources().getConfiguration().getLocales().get(0);
			} else {
				locale = context.getResources().getConfiguration().locale;
			}
		}
		return locale;
	}

	// 自url取得 url的最後修改時間.
	public static long fetchLastModifiedFromUrl(String url) {
		long ret = -1;

		if (url != null && url.contains("https://") && url.contains("@")) {
			String s1[] = url.split("/");
			// 取出檔名
			String s2 = s1[s1.length - 1];
			// 去除副檔名
			s1 = s2.split("\\.");
			// 取出時間
			s2 = s1[0];
			// 取出目標時間
			s1 = s2.split("@");

			ret = Long.parseLong(s1[1]);
		}

		return ret;
	}

	// 取得數字的正負號
	public static int simplifiedComparator(int integer) {
		// Returns the sign: -7 gives -1, 0 gives 0, 9 gives 1.
		return (integer != 0) ? (integer / Math.abs(integer)) : 0;
	}

	// 隱藏 keyboard
	public static void hideKeyboard(Activity anyActivity, String clsName) {
		View view = anyActivity.getCurrentFocus();
		// Nothing happens unless some view in the activity currently has focus.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) anyActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 授予其他activity使用 Intent/Uri
	 * 
	 * @param context
	 * @param intent
	 * @param uri
	 */
	public static void grantIntentUriPermission(Context context, Intent intent, Uri uri) {

		if (context != null) {
			final PackageManager pm = context.getPackageManager();
			// MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT. Each
			// matching package is granted both read and write access to uri.
			int flag = PackageManager.MATCH_DEFAULT_ONLY;
			final List<ResolveInfo> list = pm.queryIntentActivities(intent, flag);

			final Iterator<ResolveInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				ResolveInfo next = iterator.next();
				String packageName = next.activityInfo.packageName;
				context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
	}

	// 將 s 編成 base64
	public static String base64String(String s) {
		String ret = null;

		if (s != null) {
			// The string is encoded with the default charset. URL_SAFE uses '-' and '_'; without
			// NO_WRAP, Android's encoder also adds line breaks, including a trailing newline.
			ret = new String(Base64.encode(s.getBytes(), Base64.URL_SAFE));
		}
		return ret;
	}

	// parsing int from string
	public static int parseInt(String s) {
		// 0 is returned for null, empty or unparsable input, so it cannot be told apart from a
		// real "0".
		int ret = 0;

		if (s != null && s.length() > 0) {
			try {
				ret = Integer.parseInt(s);
			} catch (Exception e) {
				Log.d(TAG, "parseInt Exception:" + printStackTrace(e));
			}
		}

		return ret;
	}

	public static String parsingShareDest(String s) {
		String ret = null;

		if (s != null) {
			// At least two ';'-separated parts are needed. "#Intent;component=com.a.b/.Main;end"
			// gives "com.a.b", the package before '/'. A component item containing a second '=' is
			// skipped.
			String sPart[] = s.split(";");
			if (sPart.length > 1) {
				for (String item : sPart) {
					if (item.contains("component=")) {
						String splittedBycomponent[] = item.split("=");
						if (splittedBycomponent.length == 2) {
							ret = splittedBycomponent[1].split("/")[0];
							break;
						}
					}
				}

			}
		}

		return ret;
	}

	public static boolean isAbsNull(String s) {
		boolean ret = false;
		// True for null, empty, or the text "null" in any letter case.
		if (s == null || s.toLowerCase().contentEquals("null") || s.length() == 0 || s.toLowerCase().contentEquals("")) {
			ret = true;
		}

		return ret;
	}

	// 以 s 取得 EmojiFlag string
	public static String getEmojiFlag(String s) {
		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Utils.isAbsNull(s)) {
				// Maps the letter 'A' (0x41) to the first regional indicator U+1F1E6, so "US"
				// becomes U+1F1FA U+1F1F8. Only the first two characters are read, and at least
				// two must exist. Below API M the result is null.
				int fcp = Character.codePointAt(s, 0) - 0x41 + 0x1f1e6;
				int scp = Character.codePointAt(s, 1) - 0x41 + 0x1f1e6;

				result = new String(Character.toChars(fcp)) + new String(Character.toChars(scp));
			}
		}

		return result;
	}

	/**
	 * Matches the literal text backslash, 'u' and four hex digits, as written in a Java escape.
	 */
	private static String pattern_utf = "\\\\u(\\p{XDigit}{4})";
	private static Pattern p_utf = Pattern.compile(pattern_utf);

	public static StringBuffer removeUTFCharacters(String data) {
		Matcher m = p_utf.matcher(data);
		StringBuffer buf = new StringBuffer(data.length());

		while (m.find()) {
			String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));

			// quoteReplacement is needed because a decoded '$' or '\' would otherwise be read as a
			// group reference or escape by appendReplacement.
			m.appendReplacement(buf, Matcher.quoteReplacement(ch));
		}
		m.appendTail(buf);
		return buf;
	}

	public static boolean isHostAvailable(String hostName, int port, int timeout) {
		boolean ret = false;
		Socket socket = new Socket();

		try {
			InetAddress address = InetAddress.getByName(hostName);
			SocketAddress socketAddress = new InetSocketAddress(address, port);

			// The timeout in milliseconds bounds only the connect; the name lookup above has no
			// such bound. Any IOException, including an unknown host, leaves the result false.
			socket.connect(socketAddress, timeout);

			ret = socket.isConnected();
			Log.d(TAG, String.format("isHostAvailable.socket.isconntected:%b", ret));
		} catch (IOException e) {
			Log.d(TAG, "isHostAvailable Exception:" + printStackTrace(e));
		} finally {
			try {
				// The socket is closed on every path, whether or not the connect succeeded.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	// Generate MD5
	public final static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking gives the unsigned value, and the loop pads it to two digits. The result
				// is 32 lowercase hex characters, or "" if MD5 is unavailable.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 判斷 url 是否為所要觀察的 url
	 * 
	 * @param url
	 * @return true:所關注的 url, false:不是
	 */
	public static boolean matchInterestedUrl(String url) {
		boolean ret = false;
		if (url != null) {
			Pattern p = Pattern.compile("^(http://|https://)?(m\\.){1}(\\w+\\.)(com){1}(/[\\w.]+)*");
			Matcher m = p.matcher(url);
			ret = m.find();
		}
		Log.d(TAG, String.format("matchInterestedUrl(%s) ret:%b", url, ret));
		return ret;
	}

}
