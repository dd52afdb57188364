/*
 * Static helpers used across the SDK. They cover MD5 of text or files, network state, a device id
 * kept in preferences, and HTTP GET or POST that returns the body or throws SsjjFNException. They
 * also cover reading and writing text in files and assets, and AES with a key derived by MD5.
 */
package com.lanvelor.evdevan.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import com.lanvelor.evdevan.core.entity.SsjjFNParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 工具类
 */
public class SsjjFNUtility {

	/**
	 * Hidden strings are kept as given: nothing is decoded here.
	 */
	public static String dd(String s) {
		return s;
	}

	public static String md5(String s) {
		try {
			// Lowercase hex of the digest of the UTF-8 bytes: 16 bytes become 32 characters. Any
			// failure gives an empty string.
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	public static String md5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			return "";
		} finally {
			// The file is closed even when hashing fails. An unreadable file gives an empty
			// string.
			close(in);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The & 0xff mask keeps negative bytes to two digits: -1 prints as ff, not ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when there is no active network or the service lookup fails.
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean checkNet2(Context context) {
		return checkNet(context);
	}

	/**
	 * Network type name, e.g. "wifi" or "mobile"; "none" without a connection.
	 */
	public static String getNM(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected() || info.getTypeName() == null) {
			return "none";
		}
		return info.getTypeName().toLowerCase();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * ANDROID_ID, or else an id made once and kept in the app's preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		// Errors from Settings are swallowed, so a missing or blank ANDROID_ID falls back to the
		// stored id.
		if (id == null || id.trim().length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("fn_did", Context.MODE_PRIVATE);
			id = sp.getString("did", "");
			if (id.length() == 0) {
				// A 32-character hex id. commit writes it at once, so later calls and later
				// launches read the same value.
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("did", id).commit();
			}
		}
		return id;
	}

	public static AlertDialog.Builder getDialogBuilder(Context context) {
		return FNDialog.getDialogBuilder(context);
	}

	public static int getStringId(Context context, String name) {
		// Returns 0 when no string resource has that name.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static String toUrl(String url, SsjjFNParameters params) {
		String u = url == null ? "" : url;
		String query = params == null ? "" : params.encodeUrl();
		if (query.length() == 0) {
			return u;
		}
		// Adds & if the url already has a query, otherwise ?. For example p with a=1 gives p?a=1,
		// and p?x=0 gives p?x=0&a=1. An empty query leaves the url unchanged.
		return u + (u.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	/**
	 * GET sends the parameters in the query string, POST as a form body. Answers the body of a
	 * 200 response.
	 */
	public static String openUrl(Context context, String url, String method, SsjjFNParameters params)
			throws SsjjFNException {
		HttpURLConnection conn = null;
		try {
			boolean post = "POST".equalsIgnoreCase(method);
			// For POST the url is used as given, and the parameters go in the body instead.
			conn = (HttpURLConnection) new URL(post ? url : toUrl(url, params)).openConnection();
			// Connecting and reading each give up after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				// Null params send an empty body.
				byte[] body = (params == null ? "" : params.encodeUrl()).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status other than 200 throws, other 2xx codes included, and the status is kept
			// in the exception.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new SsjjFNException("http " + status + ": " + url, status);
			}
			return readStream(conn.getInputStream());
		} catch (SsjjFNException e) {
			// Rethrown as is so the status code is not wrapped. Every other exception is wrapped.
			throw e;
		} catch (Exception e) {
			throw new SsjjFNException(e);
		} finally {
			if (conn != null) {
				// The connection is closed on every path, success or failure.
				conn.disconnect();
			}
		}
	}

	public static String getStringFromUrl(String url) throws SsjjFNException {
		// openUrl does not read its context, so passing null is accepted.
		return openUrl(null, url, "GET", null);
	}

	private static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Decodes only after the whole body has been read, so multi-byte characters that
			// straddle two buffers still decode correctly.
			return out.toString("UTF-8");
		} finally {
			close(in);
		}
	}

	/**
	 * The file's text, or null when it cannot be read.
	 */
	public static String readFile(String path) {
		try {
			// readStream closes the file even when reading fails.
			return readStream(new FileInputStream(path));
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveFile(String path, String text) {
		OutputStream out = null;
		try {
			File file = new File(path);
			// Creates any missing parent folders. An existing file is overwritten.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// A null text writes an empty file. Failures are only logged.
			out.write((text == null ? "" : text).getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtil.e("save file err: " + e.getMessage());
		} finally {
			close(out);
		}
	}

	public static String readTextFromAssets(Context context, String path) {
		try {
			// Null when the asset is missing or cannot be read.
			return readStream(context.getAssets().open(path));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * AES of the UTF-8 text under a key made from the md5 of key8; Base64 text out.
	 */
	public static String encryptAES(String text, String key8) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey(key8));
		// Output is Base64 on a single line with no line breaks.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decryptAES(String text, String key8) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey(key8));
		// Reverses encryptAES. A wrong key or damaged text makes doFinal throw.
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private static SecretKeySpec aesKey(String key8) throws Exception {
		// The MD5 digest of the key text is always 16 bytes, which gives a 128-bit AES key.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key8.getBytes("UTF-8")), "AES");
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Errors on close are ignored so they cannot hide the outcome.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
