/*
 * Unity activity that bridges calls from the game side to the platform SDK (SsjjEVDEVAN and
 * SsjjFNSpecial), sharing (FNShare), speech (IflytekManager), local push (EventManager) and
 * TP2Sdk, and reports results back as named string messages through AndroidCallbackUnity. onCreate
 * starts the SDK, and only its init success installs the user listener, so login, logout and
 * switch-user results reach AndroidCallbackUnity only after init has succeeded. Most public
 * methods wrap their work in runOnUiThread, so they can be called from any thread, and their
 * outcomes arrive later through listeners rather than return values. Lifecycle callbacks are
 * forwarded to the SDK after the superclass call. The memory and process queries answer directly
 * and depend on mAM, which is set in onCreate.
 */
package com.evdevan.unity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.evdevan.push.EventManager;
import com.iflytek.unity.IflytekManager;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjEVDEVAN;
import com.lanvelor.evdevan.core.SsjjFNSpecial;
import com.lanvelor.evdevan.core.SsjjFNSpecialAdapter;
import com.lanvelor.evdevan.core.entity.SsjjFNProduct;
import com.lanvelor.evdevan.core.entity.SsjjFNTag;
import com.lanvelor.evdevan.core.entity.SsjjFNUser;
import com.lanvelor.evdevan.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.evdevan.core.listener.SsjjFNExitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNPayListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;
import com.lanvelor.evdevan.core.share.FNShare;
import com.lanvelor.evdevan.core.share.FNShareDialogListener;
import com.lanvelor.evdevan.core.share.FNShareFactory;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.FNShareListener;
import com.tencent.tersafe2.TP2Sdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EvdeVanUnityActivity extends UnityPlayerActivity {
	/**
	 * Log tag shared by every message written through log().
	 */
	private static final String TAG = "EVDEVANUnity";
	/**
	 * shareTo value compared case-insensitively in shareListener.onSucceed; it only selects which
	 * log line is written.
	 */
	private static final String shareToFriends = "wechat_friends";
	private static final String shareToFriendLines = "wechat_moments";
	/**
	 * Overwritten by momoGetFriendList with the userId of each friend in turn, so after a
	 * successful fetch it holds the last friend's id, and it is left unchanged when the list is
	 * empty.
	 */
	private String momoOtherUid;
    /**
     * The control character with code 1, used to join name/value pairs in
     * initSupportFuncCallBackUnity and in the login tips text; the receiver must split on this
     * same character.
     */
    private static final String Separator = Character.toString((char)1);
	
    /**
     * Reused on every getMemoryInfo call, so each call overwrites the previous reading;
     * GetFreeMemory and IsLowMemory both read from it.
     */
    private ActivityManager.MemoryInfo mMI = new ActivityManager.MemoryInfo();
    /**
     * Null until onCreate runs; the memory methods check for that and return -1 or false instead
     * of throwing.
     */
    private ActivityManager mAM;
    /**
     * Starts true, so toast() shows its messages until setDebug is called with something other
     * than "true".
     */
    private Boolean mIsDebug = true;
    
	/**
	 * Every continuation line of a multi-line message gets the prefix as well, so "a\nb" is logged
	 * as "【evdevan】a" and "【evdevan】 b" on two lines; a null message is logged as the text "null".
	 */
	private void log(String msg) {
		if (msg == null) {
			msg = "null";
		} else {
			msg = msg.replace("\n", "\n【evdevan】 ");
		}

		Log.i(TAG, "【evdevan】" + msg);
	}

	private String getCurMsg() {
		return "";
	}

	private void setMsgText(final String msg) {
		// The Thread object is only used as a Runnable here; runOnUiThread calls its run method
		// and it is never started.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
			}
		});
	}

	private boolean isSurportFunc(String type) {
		return SsjjEVDEVAN.getInstance().isSurportFunc(type);
	}

	/**
	 * AsyncTask has to be created and executed on the main thread, which is why the verification
	 * is posted there before verifyLogin0 builds the task.
	 */
	private void testVerifyLogin(final String nameAndUid) {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				verifyLogin0(nameAndUid);
			}
		});
	}

	/**
	 * Sends the login fields to the verification server on a background thread, then parses the
	 * reply on the main thread. The argument must be a JSON object with "name", "uid" and "ext";
	 * for {"name":"a b","uid":"7","ext":"x"} the query becomes ?name=a+b&uid=7&ext=x.
	 */
	private void verifyLogin0(final String nameAndUid) {
		new AsyncTask<String, String, String>() {
			protected String doInBackground(String... params) {
				String httpUrl = "https://sdk-login.example/sdk/api/login.php";
				try {
				    JSONObject obj = new JSONObject(nameAndUid);
					// the url keeps every part appended before a missing key
					httpUrl += "?";
					httpUrl += "name=" + URLEncoder.encode(obj.getString("name"));
					httpUrl += "&uid=" + URLEncoder.encode(obj.getString("uid"));
					httpUrl += "&ext=" + URLEncoder.encode(obj.getString("ext"));
                   
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				log("开始验证账号");

				// Stays empty unless the server answers with status 200, so any network error or
				// non-200 status reaches onPostExecute as "" and is treated as a failed
				// verification.
				String result = "";
				try {
					HttpGet get = new HttpGet(httpUrl);
					HttpResponse response = new DefaultHttpClient()
							.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(response.getEntity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			// Runs on the main thread with the body returned by doInBackground; only a reply whose
			// "code" is 1 counts as success.
			protected void onPostExecute(String json) {
				log("" + json);
				JSONObject resJson = new JSONObject();
				boolean isVerifyOk = false;
				if (json != null && json.trim().length() > 0) {
					try {
						JSONObject obj = new JSONObject(json);
						int code = obj.getInt("code");
						if (code == 1) {
							// On success "content" holds a JSON string, not a nested object, so it
							// is parsed a second time to read name and uid.
							JSONObject user = new JSONObject(
									obj.getString("content"));
							String uid = user.getString("uid");
							resJson.put("name", user.getString("name"));
							resJson.put("uid", uid);
							isVerifyOk = true;
						} else {
							// A non-1 code keeps the server's code and msg in resJson, but this
							// branch sends nothing through AndroidCallbackUnity; only a successful
							// verification is reported.
							resJson.put("code", code);
							resJson.put("msg", obj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String tips;
				if (isVerifyOk) {
					tips = (getCurMsg() + "\n\n登录验证成功！\n" + resJson.toString());
					// The payload carries only name and uid, without ext.
					AndroidCallbackUnity.getInstance().Callback("AndroidVerifySuccess",resJson.toString());
				} else {
					tips = (getCurMsg() + "\n\n登录验证失败！\n" + resJson.toString());
				}
				setMsgText(tips);
				log(resJson.toString());
			};
		}.execute();
	}

	/**
	 * Receives the outcome of every FNShare.share call made by GetShareData and ShareCapture.
	 */
	private FNShareListener shareListener = new FNShareListener() {
		public void onFail(FNShareItem item, String tips) {
			log("share fail");
			// tips comes from the share library and is shown as is.
			Toast.makeText(EvdeVanUnityActivity.this, tips, Toast.LENGTH_SHORT).show();
		}

		public void onCancel(FNShareItem item) {
			log("share cancel");
		}

		// The chain of target checks below only chooses a log line; the message sent through
		// AndroidCallbackUnity and the toast are the same for every target.
		public void onSucceed(FNShareItem item) {
			log("share succeed");

			log("shareTo:" + item.shareTo.toString());

			if (item.shareTo.equalsIgnoreCase(EvdeVanUnityActivity.shareToFriends)) {
				log("wechat_friends.");
			} else if (item.shareTo.equalsIgnoreCase(EvdeVanUnityActivity.shareToFriendLines)) {
				log("wechat_moments.");
			}
			else if(item.shareTo.equalsIgnoreCase("qq_friends"))
			{
				log("qq_friends.");
			}
			else if(item.shareTo.equalsIgnoreCase("qq_zone"))
			{
				log("qq_zone.");
				
			}
			else if(item.shareTo.equalsIgnoreCase("sina_weibo"))
			{
				log("sina_weibo.");
			}


			if(item != null && item.shareTo != null)
			{
				// The raw shareTo key, such as "qq_friends", is reported so the game side can tell
				// which target was used.
				AndroidCallbackUnity.getInstance().Callback("AndroidSdkShareLog", item.shareTo);
			}
			Toast.makeText(EvdeVanUnityActivity.this, "微信分享成功", Toast.LENGTH_SHORT)
					.show();

		}

	};

	/**
	 * Passed to FNShare.share together with shareListener; every dialog event is ignored here.
	 */
	private FNShareDialogListener shareDialogListener = new FNShareDialogListener() {
		public void onClickShareTo(String to, FNShareItem item) {
		}

		public void onCancel(FNShareItem item) {
		}

		public void onShowSucc(FNShareItem item) {
		}

		public void onShowFail(FNShareItem item, String tips) {
		}

	};
	/**
	 * Copies oldPath to newPath in 8 KiB chunks and returns nothing, so callers cannot tell
	 * whether it worked; a missing or non-regular source returns early and I/O errors are only
	 * printed. A 20000-byte file is read as 8192, 8192 and 3616 bytes.
	 */
	public void copyFile(String oldPath, String newPath, boolean isOverwrite)
	{
		log("copyFile1");
	  File oldFile = new File(oldPath);
	  log("copyFile2");
	  if (!oldFile.exists()) 
	  {
		log("copyFile3");
	    return;
	    
	  } else if (!oldFile.isFile()) {
	    log("copyFile4");
	    return;
	  }
	  File newFile = new File(newPath);
	  log("copyFile5");
	  // When the target exists and isOverwrite is false nothing is deleted, but FileOutputStream
	  // still opens the existing file and truncates it, so its content is replaced either way.
	  if (newFile.exists()) {
		if(isOverwrite){
			log("copyFile6");
			if(!newFile.delete()){
				log("copyFile7");
				return;
			}
		}
	  } else if (!newFile.getParentFile().exists()) {
	    log("copyFile8");
	    if (!newFile.getParentFile().mkdirs()) {
	      log("copyFile9");
	      return;
	    }
	  }
	  InputStream inputStream = null;
	  OutputStream outputStream = null;
	  try {
	    inputStream = new FileInputStream(oldFile);
	    outputStream = new FileOutputStream(newFile);
	    byte[] buffer = new byte[1024 * 8];
	    int len = -1;
	    while ((len = inputStream.read(buffer)) != -1) {
	    	// Both log lines run once per chunk, so large files produce many log entries.
	    	log("copyFile10");
	      outputStream.write(buffer, 0, len);
	      log("copyFile11");
	    }
	  } catch (Exception e) {
	    e.printStackTrace();
	  } finally {
	    // Streams are closed separately, so a failure closing the output still lets the input be
	    // closed.
	    if (outputStream != null) {
	      try {
	        outputStream.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	      outputStream = null;
	    }
	    if (inputStream != null) {
	      try {
	        inputStream.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	      inputStream = null;
	    }
	  }
	}
	
	
	/**
	 * Asks the SDK to let the user pick a local image; success reports the SDK's outputPath, and
	 * failure reports the SDK message.
	 */
	public void selectPic() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SsjjFNParams params = new SsjjFNParams();
				SsjjEVDEVAN.getInstance().invoke(EvdeVanUnityActivity.this, "pickImageFromLocal", params, new SsjjFNListener() {
					@Override
					public void onCallback(int flag, String msg, SsjjFNParams obj) {
						if (flag == 0) {
							AndroidCallbackUnity.getInstance().Callback("AndroidSdkSelectPicSuccess",obj.get("outputPath"));
						} else {
								AndroidCallbackUnity.getInstance().Callback("AndroidSdkSelectPicFail",msg);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Builds a target path in the public DCIM/Camera directory, named from the current time with
	 * the pattern yyyyMMdd_HHmmss plus ".jpg", and lets the SDK take a camera picture into it.
	 */
	public void selfiePic() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String storageDirectory = Environment.getExternalStoragePublicDirectory(
				        Environment.DIRECTORY_DCIM) + "/Camera";

				String fileName = "";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

				fileName = sdf.format(new Date());
				fileName += ".jpg";

				File storageDir = new File(storageDirectory);
				// The result of mkdirs is not checked; if the directory cannot be created the SDK
				// receives a path it may be unable to write.
				if (!storageDir.exists()) {
					storageDir.mkdirs();
				}

				final String outputPath = storageDir + "/" + fileName;

				final SsjjFNParams params = new SsjjFNParams();
				params.add("outputPath", outputPath);

				SsjjEVDEVAN.getInstance().invoke(EvdeVanUnityActivity.this, "pickImageFromCamera", params, new SsjjFNListener() {
					@Override
					public void onCallback(int flag, String msg, SsjjFNParams obj) {

						// Only success is reported, and the path comes from the SDK's reply rather
						// than the outputPath built above.
						if (flag == 0) {
							AndroidCallbackUnity.getInstance().Callback("AndroidSdkSelfiePicSuccess",obj.get("outputPath"));
						}
					}
				});
			}
		});
	}
	
	
	
	/**
	 * Runs on the caller's thread, unlike selectPic and selfiePic. The aspect values are added as
	 * a pair only when both are non-zero, so aspectW 16 with aspectH 0 sends neither; width and
	 * height are each added on their own when non-zero.
	 */
	public void cropPic(final String inputPath, final String outputPath, final int aspectW, final int aspectH, final int outputW, final int outputH) {	
		final SsjjFNParams params = new SsjjFNParams();
		params.add("inputPath", inputPath);
		params.add("outputPath", outputPath);
		
		// zero values leave the size to the SDK
		if (aspectH == 0 || aspectW == 0) {
			
		} else {
			params.add("aspectW", Integer.toString(aspectW));
			params.add("aspectH", Integer.toString(aspectH));
		}
		
		if (outputW == 0) {
			
		} else {
			params.add("outputW", Integer.toString(outputW));
		}
		
		if (outputH == 0) {
			
		} else {
			params.add("outputH", Integer.toString(outputH));
		}
		
		SsjjEVDEVAN.getInstance().invoke(this, "pickImageFromCrop", params, new SsjjFNListener() {
			public void onCallback(int flag, String msg, SsjjFNParams obj) {

				// Only a successful crop is reported; the reply pairs the original inputPath with
				// the SDK's outputPath so the game side can match requests to results.
				if (flag == 0) {
						org.json.JSONObject backData = new org.json.JSONObject();
						try {
							backData.put("inputPath", inputPath);
							backData.put("outputPath", obj.get("outputPath"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AndroidCallbackUnity.getInstance().Callback("AndroidSdkCropPicSuccess",backData.toString());
				}
			}
		});
	}



	/**
	 * Hands the image at inputPath to the SDK's uploadImage function on the caller's thread;
	 * success reports inputPath with the returned url as JSON, and failure reports the SDK
	 * message.
	 */
	public void uploadPic(final String inputPath) {	
		final SsjjFNParams params = new SsjjFNParams();
		params.add("imagePath", inputPath);
		
		SsjjEVDEVAN.getInstance().invoke(this, "uploadImage", params, new SsjjFNListener() {
			public void onCallback(int flag, String msg, SsjjFNParams obj) {
				if (flag == 0) {
						org.json.JSONObject backData = new org.json.JSONObject();
						try {
							backData.put("inputPath", inputPath);
							backData.put("url", obj.get("url"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AndroidCallbackUnity.getInstance().Callback("AndroidSdkUploadPicSuccess",backData.toString());
				} else {
						AndroidCallbackUnity.getInstance().Callback("AndroidSdkUploadPicFail",msg);
				}
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The SDK is started first, before the other modules; its init result arrives later
		// through the listener set up in initEVDEVAN.
		initEVDEVAN();

		log("PushManager初始化成功");
		// Speech and sharing are initialised right after the SDK call; their own results are not
		// checked.
		IflytekManager.getInstance().init(this);
		log("IflytekManager初始化成功");
		log("FNShare初始化成功");
		FNShare.getInstance().init(this);
		log("FNShare初始化成功");
		
		// Needed by GetFreeMemory, GetUsedMemory and IsLowMemory, which return fallback values
		// until this line has run.
		mAM = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		// The return code of TP2Sdk.init is only logged.
		int ret = TP2Sdk.init(19005);
        log("TP2SDK init = " + ret);
	}

	/**
	 * Each lifecycle override calls the superclass first and then forwards the same event to the
	 * SDK.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SsjjEVDEVAN.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SsjjEVDEVAN.getInstance().onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SsjjEVDEVAN.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SsjjEVDEVAN.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		// The SDK, speech and share modules are released after the superclass has finished
		// destroying the activity.
		super.onDestroy();

		SsjjEVDEVAN.getInstance().onDestroy();
		IflytekManager.getInstance().onDestroy();
		FNShare.getInstance().release(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SsjjEVDEVAN.getInstance().onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SsjjEVDEVAN.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK receives every activity result, which the image picking, camera and crop
		// functions rely on to get their answers back.
		SsjjEVDEVAN.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only "true" in any letter case turns debug toasts on; any other value turns them off, and a
	 * null argument throws.
	 */
	public void setDebug(String isDebug){
		if(isDebug.equalsIgnoreCase("true"))
			mIsDebug = true;
		else
			mIsDebug = false;
	}
	
	public void setOauthInfo(String str){
        // Uses UnityPlayer.currentActivity as the context rather than this.
        SsjjEVDEVAN.getInstance().setOauthData(UnityPlayer.currentActivity,str);
	}
	
	/**
	 * Installs the login and account listener; initEVDEVAN calls it only after the SDK reports a
	 * successful init, so login events are not forwarded before that.
	 */
	public void setUserListener() {
	    runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SsjjEVDEVAN.getInstance().setUserListener(new SsjjFNUserListener() {

                    @Override
                    public void onLoginFailed(String message) {
                        // Failure is both reported to the game side and shown; a cancelled login
                        // only produces a debug toast and no callback.
                        AndroidCallbackUnity.getInstance().Callback("AndroidLoginError", message);
                        setMsgText("登录失败");
                    }

                    @Override
                    public void onLoginCancel() {
                        setMsgText("登录取消");
                        toast("登录取消");
                    }

                    @Override
                    public void onLoginSucceed(SsjjFNUser user) {
                        String tips = "";

                        tips += "name = " + user.name + Separator + "uid = " + user.uid + Separator + "ext = " + user.ext;

                        tips += "\n\n 正在进行登录验证...";

                        // The game side receives name, uid and ext as a JSON object; a
                        // JSONException only drops the fields not yet added.
                        JSONObject resJson = new JSONObject();

                        try {
                            resJson.put("name", user.name);
                            resJson.put("uid", user.uid);
                            resJson.put("ext", user.ext);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        String strSend = resJson.toString();
                        setMsgText(strSend);
                        log(strSend);
                        AndroidCallbackUnity.getInstance().Callback("AndroidLoginComplete", strSend);  
                    }

                    @Override
                    public void onLogout() {
                        // The payload is a fixed success text; a logout exception below is only
                        // logged and never reported.
                        AndroidCallbackUnity.getInstance().Callback("AndroidLoginOutSuccess", "注销成功");
                        setMsgText("注销成功");
                        toast("注销成功");

                    }

                    @Override
                    public void onLogoutException(String msg) {

                        log("注销异常");
                    }

                    @Override
                    public void onSwitchUser(SsjjFNUser user) {
                        log("切换账号成功");

                        // Same JSON shape as a normal login, sent under a different key so the
                        // game can tell a switch from a first login.
                        JSONObject resJson = new JSONObject();

                        try {
                            resJson.put("name", user.name);
                            resJson.put("uid", user.uid);
                            resJson.put("ext", user.ext);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        String strSend = resJson.toString();
                        AndroidCallbackUnity.getInstance().Callback("AndroidSwitchUserSuccess", strSend);

                        setMsgText(strSend);
                        log(strSend);

                    }

                });
            }
	    });
	}
	
	/**
	 * Starts the SDK login; the result arrives through the listener installed by setUserListener,
	 * not here.
	 */
	public void login() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().login(UnityPlayer.currentActivity);
			}
		});
	}
	
	public void switchUser() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().switchUser(UnityPlayer.currentActivity);
			}
		});
	}
	
	/**
	 * When called from onCreate this already runs on the main thread, so runOnUiThread executes
	 * the init immediately; the result still arrives later through the listener.
	 */
	public void initEVDEVAN() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().init(UnityPlayer.currentActivity, new SsjjFNInitListener() {
					@Override
					public void onFailed(String message) {
						AndroidCallbackUnity.getInstance().Callback("AndroidSdkInitFailed",message);
						log("初始化失败");
					}

					@Override
					public void onSucceed() {
						// The user listener is installed before success is reported, so a login
						// started right after AndroidSdkInitSuccess has its listener in place.
						setUserListener();
						AndroidCallbackUnity.getInstance().Callback("AndroidSdkInitSuccess","");
						log("初始化成功");
					}
				});
			}
		});
	}
	
	public void setAndroidCallbackUnityObjectName(String objectName)
    {
	    AndroidCallbackUnity.getInstance().Init(objectName);
    }
	
	/**
	 * Does nothing when the API is not supported, without any callback. Otherwise a non-cancelable
	 * progress dialog stays up until one of the two listener methods dismisses it.
	 */
	public void momoGetFriendList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetFriendList);
				if(isSurport) {
					final ProgressDialog progress = ProgressDialog.show(UnityPlayer.currentActivity, "朋友信息", "正在获取朋友信息，请稍后...", true, false);
					
					SsjjFNSpecial.getInstance().momoGetFriendList(0, new SsjjFNSpecialAdapter.MomoFriendListListener() {
						public void onFriendListSuccess(ArrayList<SsjjFNSpecialAdapter.MomoUserInfo> friends) {
							StringBuffer sb = new StringBuffer();
							
							// Builds one line per friend name for the dialog; an empty list shows
							// an empty dialog.
							for (SsjjFNSpecialAdapter.MomoUserInfo friend : friends) {
								sb.append(friend.name).append("\n");
								momoOtherUid = friend.userId;
							}
							
							new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("朋友资料").setMessage(sb.toString()).show();
							
							progress.dismiss();
						}
						
						public void onFriendListFailed() {
							progress.dismiss();
						}
					});
				}
			}
		});
	}
	
	public void momoHideUserCenterLogo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoHideUserCenterLogo);
				if(isSurport) {
					SsjjFNSpecial.getInstance().momoHideUserCenterLogo(UnityPlayer.currentActivity);
				}
			}
		});
	}

	public void momoShowUserCenterLogo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShowUserCenterLogo);
				if(isSurport) {
					// The second argument is passed to the SDK unchanged.
					SsjjFNSpecial.getInstance().momoShowUserCenterLogo(UnityPlayer.currentActivity, 2);
				}
			}
		});
	}

	public void momoFeedback() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoFeedback);
				if(isSurport) {
					SsjjFNSpecial.getInstance().momoFeedback(UnityPlayer.currentActivity);
				}
			}
		});
	}

	public void momoGetUserInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetUserInfo);
				if(isSurport) {
					final ProgressDialog progress = ProgressDialog.show(UnityPlayer.currentActivity, "信息", "正在获取信息，请稍后...", true, false);
					
					SsjjFNSpecial.getInstance().momoGetUserInfo(new SsjjFNSpecialAdapter.MomoGetUserInfoListener() {
						public void onGetInfoSuccess(SsjjFNSpecialAdapter.MomoUserInfo info) {
							new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("个人资料").setMessage(info.toString()).show();
							progress.dismiss();
						}

						public void onGetInfoFailed() {
							Toast.makeText(UnityPlayer.currentActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Looks up another user by id; a null id shows a hint instead of calling the SDK, while an
	 * unsupported API does nothing.
	 */
	public void momoGetUserInfo(String userId) {
		final String otherUserId = userId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetUserInfo);
				if(isSurport) {
					if (otherUserId != null) {
						final ProgressDialog progress = ProgressDialog.show(UnityPlayer.currentActivity, "信息", "正在获取信息，请稍后...", true, false);
						
						SsjjFNSpecial.getInstance().momoGetUserInfo(otherUserId, new SsjjFNSpecialAdapter.MomoGetUserInfoListener() {
							public void onGetInfoSuccess(SsjjFNSpecialAdapter.MomoUserInfo info) {
								new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("他人资料").setMessage(info.toString()).show();
								progress.dismiss();
							}

							public void onGetInfoFailed() {
								Toast.makeText(UnityPlayer.currentActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
								progress.dismiss();
							}
						});
					} else {
						Toast.makeText(UnityPlayer.currentActivity, "请先获取好友列表资料。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	public void momoShowUserCenter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShowUserCenter);
				if(isSurport) {
					SsjjFNSpecial.getInstance().momoShowUserCenter(UnityPlayer.currentActivity);
				}
			}
		});
	}

	public void momoGetShareWithUiItent() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetShareWithUiItent);
				if(isSurport) {
					final ProgressDialog progress = ProgressDialog.show(UnityPlayer.currentActivity, "分享", "正在分享，请稍后...", true, false);
					
					// Sends fixed demo text, image path and extra values; the game side gets no
					// callback, only toasts.
					SsjjFNSpecial.getInstance().momoGetShareWithUiItent(UnityPlayer.currentActivity, 2, "分享内容", "/mnt/sdcard/test.png", "U678", new SsjjFNSpecialAdapter.MomoShareListener() {
						public void onShareSuccess() {
							Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}

						public void onShareFailed() {
							Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
						
						public void onShareCancel() {
							Toast.makeText(UnityPlayer.currentActivity, "分享取消", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
					});
				}
			}
		});
	}
	
	public void momoShareToFriend() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShareToFriend);
				if(isSurport) {
					final ProgressDialog progress = ProgressDialog.show(UnityPlayer.currentActivity, "分享到好友", "正在分享，请稍后...", true, false);
					
					SsjjFNSpecial.getInstance().momoShareToFriend(UnityPlayer.currentActivity, "", "分享内容", "U678", new SsjjFNSpecialAdapter.MomoShareListener() {
						public void onShareSuccess() {
							Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}

						public void onShareFailed() {
							Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
						
						public void onShareCancel() {
							Toast.makeText(UnityPlayer.currentActivity, "分享取消", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
					});
				}
			}
		});
	}
	
	public void momoShareToFeed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShareToFeed);
				if(isSurport) {
					final ProgressDialog progress = ProgressDialog.show(UnityPlayer.currentActivity, "分享到留言板", "正在分享，请稍后...", true, false);
					
					SsjjFNSpecial.getInstance().momoShareToFeed(UnityPlayer.currentActivity, "分享内容", null, "U678", new SsjjFNSpecialAdapter.MomoShareListener() {
						public void onShareSuccess() {
							Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}

						public void onShareFailed() {
							Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
						
						public void onShareCancel() {
							Toast.makeText(UnityPlayer.currentActivity, "分享取消", Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * The returned status is checked against "0", "1" and "2", but no branch acts on it and
	 * nothing is reported.
	 */
	public void qihooQueryAntiAddiction() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_qihooQueryAntiAddiction);
				if(isSurport) {
					SsjjFNSpecial.getInstance().qihooQueryAntiAddiction(UnityPlayer.currentActivity, new SsjjFNSpecialAdapter.QihooQueryAntiAddictionListener() {
						public void onCompleted(String status) {
							if ("0".equals(status)) {
							} else if("1".equals(status)) {
							} else if("2".equals(status)) {
							}
						}
					});
				}
			}
		});
	}

	public void qihooRegRealName() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_qihooRegRealName);
				if(isSurport) {
					SsjjFNSpecial.getInstance().qihooRegRealName(UnityPlayer.currentActivity, new SsjjFNSpecialAdapter.QihooRegRealNameListener() {
						public void onCompleted(String status) {
						}
					});
				}
			}
		});
	}

	public void ucShowVipPage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_ucShowVipPage);
				if(isSurport) {
					SsjjFNSpecial.getInstance().ucShowVipPage(UnityPlayer.currentActivity, new SsjjFNSpecialAdapter.UCShowVipPageListener() {
						public void onExitPage() {
							
						}
						
						public void onFailed() {
							
						}
					});
				}
			}
		});
	}
	
	/**
	 * Reports support as the strings "true" or "false" so the game side can decide whether to
	 * offer showChuShouTV.
	 */
	public void isSupportChuShouTV() {
		log("showChuShouTV222222222222");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjEVDEVAN.getInstance().isSurportFunc("chushoutv_getOnlineRoomListWithUI");
				AndroidCallbackUnity.getInstance().Callback("AndroidSdkIsSupportChuShouTV",isSurport?"true":"false");
			}
		});
	}
	
	/**
	 * Opens the SDK's room list only when the function is supported; the callback is ignored, so
	 * no result is reported.
	 */
	public void showChuShouTV() {
		log("showChuShouTV111111111111");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isSurport = SsjjEVDEVAN.getInstance().isSurportFunc("chushoutv_getOnlineRoomListWithUI");
				if(isSurport){
					final SsjjFNParams params = new SsjjFNParams();
					SsjjEVDEVAN.getInstance().invoke(EvdeVanUnityActivity.this, "chushoutv_getOnlineRoomListWithUI", params, new SsjjFNListener() {
						@Override
						public void onCallback(int flag, String msg, SsjjFNParams obj) {
						}
					
					});
				}
			}
		});
	} 
	
	/**
	 * Copies strPath into Pictures/Screenshots under external storage, named with the current
	 * millisecond count plus ".png", then asks the media scanner to index it. The scan request is
	 * sent even when the copy fails, because copyFile returns nothing.
	 */
	public void saveCaptureToAlbum(final String strPath) {
		runOnUiThread(new Runnable() {
			public void run() {
				long time = System.currentTimeMillis();
				String timeFileName = String.valueOf(time) + ".png";
				String albumpath = Environment.getExternalStorageDirectory() + "/Pictures/Screenshots/" + timeFileName;
				log("albumpath:" + albumpath);
				copyFile(strPath, albumpath, true);
				log("copyFile12");
			    Intent mediaScannerInt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    File file = new File(albumpath);
			    Uri fileContentUri = Uri.fromFile(file);
			    mediaScannerInt.setData(fileContentUri);
			    EvdeVanUnityActivity.this.sendBroadcast(mediaScannerInt);
			}
		});
	}
	
	/**
	 * The support check runs on the caller's thread before anything is posted, so an unsupported
	 * SDK returns at once and the game side gets no callback.
	 */
	public void GetShareData(final String type,final String uid,final String role_id,final String role_name,final String role_level,final String server_id,final String server_name,final String callback_info) {
		if(!SsjjEVDEVAN.getInstance().isSurportFunc("getShareUrl")) {
			log("SsjjEVDEVAN 不支持 getShareUrl");
			return;
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SsjjFNParams params = new SsjjFNParams();
				params.add("uid", uid);

				params.add("roleId", role_id);
				params.add("roleName", role_name);
				params.add("roleLevel", role_level);
				params.add("serverId", server_id);
				params.add("serverName", server_name);
				params.add("callbackInfo", callback_info);
				
				log(String.format("getShareUrl(): %s,%s,%s,%s,%s,%s,%s", uid, role_id, role_name, role_level, server_id, server_name, callback_info));

				SsjjEVDEVAN.getInstance().invoke(EvdeVanUnityActivity.this, "getShareUrl", params, new SsjjFNListener() {
					@Override
					public void onCallback(int flag, String msg, SsjjFNParams obj) {
						log(String.format("getShareUrl() success: %d,%s,%s", flag, msg, obj != null ? obj.toString() : ""));
                        
	                    // A type equal to "mutiple" in any case opens a link share dialog, and its
	                    // outcome reaches the game only through shareListener; any other type
	                    // returns "1|url|qrcode", such as "1|u|q" for url u and qrcode q. A
	                    // failure returns "0|" followed by the SDK message.
	                    if(flag == 0){
	                        if(type.equalsIgnoreCase("mutiple")){
	                        	log("GetShareData1");
	                    		String url = obj.get("url");
	                    		log("GetShareData2:" + url);
	                            String qrdata = obj.get("qrdata");
	                    		log("GetShareData3:" + qrdata);
	                            String fullurl = obj.get("fullurl");
	                    		log("GetShareData4:" + fullurl);
	                            String iconurl = obj.get("iconurl");
	                    		log("GetShareData5:" + iconurl);
	                            String title = obj.get("title");
	                    		log("GetShareData6:" + title);
	                            String desc = obj.get("desc");
	                    		log("GetShareData7:" + desc);
	                            FNShareItem item = FNShareFactory.createLink(title, desc, fullurl, iconurl);
	                            log("GetShareData8:" + item);
	                            List<String> shareToList = FNShare.getInstance().getSurportList();

	                            // drop sina_weibo from the share targets
	                            for(int index = 0;index < shareToList.size(); index++){
	                                if("sina_weibo".equals(shareToList.toArray()[index])){
	                                	log("GetShareData9:" + shareToList.toString());
	                                    shareToList.remove(index);
	                                	log("GetShareData10:" + shareToList.toString());
	                                    break;
	                                }
	                            }
	                        	log("GetShareData11:" + shareToList);
	                            // shareDialogListener and shareListener are shared fields, so all
	                            // shares opened from this activity report through the same
	                            // callbacks.
	                            FNShare.getInstance().share(EvdeVanUnityActivity.this, shareToList, item,  
	                            		EvdeVanUnityActivity.this.shareDialogListener, EvdeVanUnityActivity.this.shareListener);
	                        	log("GetShareData12:");
		 
	                        }else{	                        
	                        	AndroidCallbackUnity.getInstance().Callback("AndroidSdkGetShareDataResult", "1"+"|"+obj.get("url")+"|"+obj.get("qrcode"));
	                        }
	                    }
	                    else{
	                    	AndroidCallbackUnity.getInstance().Callback("AndroidSdkGetShareDataResult", "0"+"|"+msg);
	                    }
					}
				});
			}
		});   
	}
	
	//本地推送
	public void localPushStart(String param){
	    runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	log("localPushStart()");
        		EventManager.getInstance().InitEvent(EvdeVanUnityActivity.this, param);
				log("param:" + param);
            }
	    });
	}
	
	/**
	 * Runs two SDK steps in sequence: loadShareConfig with the role data, then, only if that
	 * succeeds, createShareImage with the action type and background, and finally opens the share
	 * dialog with the generated image. A failure at either step is only logged or dropped, with no
	 * callback to the game side.
	 */
	public void ShareCapture(final String type,final String strBackGroup,final String uid,final String role_id,final String role_name,final String role_level,final String server_id,final String server_name) {
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SsjjFNParams params = new SsjjFNParams();
				params.add("uid", uid);
				params.add("roleId", role_id);
				params.add("roleName", role_name);
				params.add("roleLevel", role_level);
				params.add("serverId", server_id);
				params.add("serverName", server_name);
				log(String.format("ShareCapture(): %s,%s,%s,%s,%s,%s", uid, role_id, role_name, role_level, server_id, server_name));
				SsjjEVDEVAN.getInstance().invoke(EvdeVanUnityActivity.this, "loadShareConfig", params, new SsjjFNListener() {
					@Override
					public void onCallback(int flag, String msg, SsjjFNParams obj) {
						log(String.format("ShareCapture() success: %d,%s,%s", flag, msg, obj != null ? obj.toString() : ""));
						if(flag == 0){
							log("分享图片1");
					        // The image is requested at a fixed path, so each capture replaces the
					        // previous one; the path actually shared is the savePath returned by
					        // the SDK.
					        String savePath = Environment.getExternalStorageDirectory() + "/fnshare/share.jpg";//调用者指定保存路径
							log("分享图片2");
					        // This params shadows the outer one, which is only used for
					        // loadShareConfig.
					        SsjjFNParams params = new SsjjFNParams();
							log("分享图片3");
					        params.add("action",type);
							log("分享图片4");
					        params.add("savePath",savePath);
							log("分享图片5");
					        params.add("bg",strBackGroup); 
							log("分享图片6");
					        SsjjEVDEVAN.getInstance().invoke(EvdeVanUnityActivity.this, "createShareImage", params, new SsjjFNListener() {
				                @Override
				                public void onCallback(int flag, String msg, SsjjFNParams obj) {
					                if(flag == 0){
										log("分享图片7");
										String imagePath = obj.get("savePath");
										log("分享图片到微信8");
										FNShareItem item = FNShareFactory.createImage(imagePath);								
										log("分享图片9");
										List<String> shareToList = FNShare.getInstance().getSurportList();
										// drop qq_zone and sina_weibo from the share targets
										if((shareToList.size() > 0)){
								            // Walks backwards so removing an element does not
								            // shift the indexes still to be checked; every match
								            // of either key is removed.
								            for(int index = shareToList.size() - 1; index > -1; index--){
								            	if(("qq_zone".equals(shareToList.toArray()[index]))||
								            	   ("sina_weibo".equals(shareToList.toArray()[index]))){
								            		log("分享图片9:" + shareToList.toString());
							            			shareToList.remove(index);
							            			log("分享图片9:" + shareToList.toString());
								            	}
								            }
								        }
										log("分享图片10");
										FNShare.getInstance().share(EvdeVanUnityActivity.this, shareToList, item,
												EvdeVanUnityActivity.this.shareDialogListener, EvdeVanUnityActivity.this.shareListener);
										log("分享图片11");
					                }
				                }
				            });
	                    }
					}
				});
			}
		});
	}
	
	/**
	 * Sends the game side a flat list of name, flag pairs joined by Separator, for example
	 * "A␁true␁B␁false␁…␁showSpeaker␁true" with ␁ standing for the code-1 character. The eight SDK
	 * functions are queried; the thirteen names after them are always reported as supported, and
	 * only the final pair has no trailing separator.
	 */
	public void initSupportFuncCallBackUnity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] funcs = {SsjjFNTag.FUNC_hideFloatBar, SsjjFNTag.FUNC_logout,
                        SsjjFNTag.FUNC_showBBS, SsjjFNTag.FUNC_showFloatBar,
                        SsjjFNTag.FUNC_showGameCenter, SsjjFNTag.FUNC_showPlatformExitDialog,
                        SsjjFNTag.FUNC_showUserCenter, SsjjFNTag.FUNC_switchUser};

                String strCallbackInit = "";

                int i = 0;
                for (; i < funcs.length-1; i++) {
                    boolean isSurport = SsjjEVDEVAN.getInstance().isSurportFunc(funcs[i]);
                    if(isSurport){
                        strCallbackInit += funcs[i] + Separator  + "true" + Separator;
                    }else
                    {
                        strCallbackInit += funcs[i] + Separator  + "false" + Separator;
                    }
                }

                // The loop stops one short of the end, so i equals funcs.length - 1 here and this
                // handles the last SDK function with the same format as the loop.
                boolean isSurport = SsjjEVDEVAN.getInstance().isSurportFunc(funcs[i]);
                if(isSurport)
                {
                    strCallbackInit += funcs[i] + Separator + "true" + Separator;
                }
                else
                {
                    strCallbackInit += funcs[i] + Separator + "false" + Separator;
                }

                // functions always reported as supported
                strCallbackInit += "GetShareData"               + Separator + "true" + Separator +
                                  "SaveFileToPhotoLib"          + Separator + "true" + Separator +
                                  "CopyToClipBoard"             + Separator + "true" + Separator +
                                  "GetAllProcessName"           + Separator + "true" + Separator +
                                  "GetFreeMemory"               + Separator + "true" + Separator +
                                  "IsLowMemory"                 + Separator + "true" + Separator +
                                  "GetUsedMemory"               + Separator + "true" + Separator +
                                  "GetLocalPush"                + Separator + "true" + Separator +
                                  "GetSaveCaptrue"              + Separator + "true" + Separator +
                                  "GetShare"                    + Separator + "true" + Separator +                                
                                  "GetChuShouTV"                + Separator + "true" + Separator +
                                  "TP2OnUserLogin"              + Separator + "true" + Separator +
                                  "showSpeaker"                 + Separator + "true" ;
                                  
 
                AndroidCallbackUnity.getInstance().Callback("AndroidSdkInitSupprotFunction", strCallbackInit);
                log(strCallbackInit);
            }
        });
    }

    /**
     * Shows messages only while mIsDebug is true, so failures that are reported only by toast are
     * invisible once debug is turned off.
     */
    public void toast(final String msg) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                if(mIsDebug)
                    Toast.makeText(EvdeVanUnityActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
  
    public void CopyToClipBoard(final String value){
        runOnUiThread(new Runnable() {
            public void run() {
                log("复制至系统粘贴板：" + value);
                ClipboardManager cmb =(ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is empty; only the text value matters to apps pasting it.
                ClipData clipData = ClipData.newPlainText("", value);  
                cmb.setPrimaryClip(clipData);  
            }
        });
    }
  
    
    /**
     * Lets the SDK release its resources first; only when it signals completion is the activity
     * finished and the process killed, in that order.
     */
    public void releaseSDKAndExitApp(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {          
                SsjjEVDEVAN.getInstance().exit(new SsjjFNExitListener() {
                    @Override
                    public void onCompleted() {
                        log("SDK释放完资源，游戏可以退出");
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }        
        });  
    }
    
    public void showGameCenter() {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SsjjEVDEVAN.getInstance().showGameCenter(UnityPlayer.currentActivity);
            }
        });
    }
    
    public void checkUpdate() {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        // Results arrive on mSsjjFNUpdateListener, which is a field rather than a new
		        // listener per call.
		        SsjjEVDEVAN.getInstance().checkAndUpdateVersion(UnityPlayer.currentActivity, mSsjjFNUpdateListener);
            }
        });
    }

	/**
	 * Reports each update outcome under AndroidCheckUpdate with the callback's name as the
	 * payload, except cancelling a forced update, which exits the app instead of reporting.
	 */
	private SsjjFNUpdateListener mSsjjFNUpdateListener = new SsjjFNUpdateListener() {
        @Override
        public void onCheckVersionFailure() {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onCheckVersionFailure");
            log("检测版本失败");
            toast("检测版本失败");    
        }
        
        @Override
        public void onNetWorkError() {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onNetWorkError");
            log("检查更新网络错误");
            toast("检查更新网络错误");
        }
        
        @Override
        public void onException(String msg) {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onException");
            log("更新异常");
            toast("更新异常"); 
        }
        
        @Override
        public void onCancelForceUpdate() {
            // A forced update cannot be skipped, so cancelling it shuts the app down through the
            // SDK exit path.
            releaseSDKAndExitApp();
            log("用户取消强制更新");
            toast("用户取消强制更新");
        }
        
        @Override
        public void onCancelNormalUpdate() {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onCancelNormalUpdate");
            log("用户取消普通更新");
            toast("用户取消普通更新");
        }
        
        @Override
        public void onForceUpdateLoading() {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onForceUpdateLoading");
            log("强制更新加载中...");
            toast("强制更新加载中...");
        }
        
        @Override
        public void onNormalUpdateLoading() {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onNormalUpdateLoading");
            log("普通更新加载中...");
            toast("普通更新加载中...");   
        }
        
        @Override
        public void onNotNewVersion() {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onNotNewVersion");
            log("未发现新版本");        
        }
        
        @Override
        public void onNotSDCard() {
        	AndroidCallbackUnity.getInstance().Callback("AndroidCheckUpdate", "onNotSDCard");
            log("未发现SD卡");
            toast("未发现SD卡");          
        }
    };

    public void closeSpeaker() {  	
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	IflytekManager.getInstance().stop();
            }
        });
	}
	
	/**
	 * BufferData is passed to IflytekManager unchanged.
	 */
	public void playSpeech(String BufferData){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IflytekManager.getInstance().playSpeech(BufferData);
			}
		});
	}
	public void stopSpeech(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IflytekManager.getInstance().stopSpeech();
			}
		});
	}
	
	public void showSpeaker(String builtin_ui, String BufferData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// builtin_ui is read as a flag: only "true" in any case turns it on, and null
				// counts as false.
				IflytekManager.getInstance().start(builtin_ui != null && builtin_ui.equalsIgnoreCase("true"), BufferData);
			}
		});	
	}
    
   
    public void showFloatBar() {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        SsjjEVDEVAN.getInstance().showFloatBar(UnityPlayer.currentActivity);
            }
        });
    }
    
    public void hideFloatBar() {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        SsjjEVDEVAN.getInstance().hideFloatBar(UnityPlayer.currentActivity);
            }
        });
    }
    
    public void showBBS() {	    
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SsjjEVDEVAN.getInstance().showBBS(UnityPlayer.currentActivity);
            }
        });   
    }
    
    public void showUserCenter() {	    
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SsjjEVDEVAN.getInstance().showUserCenter(UnityPlayer.currentActivity);
            }
        });   
    }
    
    public void logout() {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SsjjEVDEVAN.getInstance().logout(UnityPlayer.currentActivity);
            }
        });
    }
    
	/**
	 * Uses the platform's own exit dialog when the SDK supports it, and otherwise shows a local
	 * confirm dialog; both exit choices end in releaseSDKAndExitApp, and cancelling does nothing.
	 */
	public void showExitDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog)) {
					SsjjEVDEVAN.getInstance().showPlatformExitDialog(new SsjjFNExitDialogListener() {
						@Override
						public void onCancel() {
							
						}

						@Override
						public void onExit() {
							releaseSDKAndExitApp();
						}
					});
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
					builder.setMessage("确定退出吗？");

					builder.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									releaseSDKAndExitApp();
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});

					builder.show();
				}
			}
		});	
	}

    
	/**
	 * The log* methods forward role and server events to the SDK unchanged on the main thread and
	 * report nothing back.
	 */
	public void logRoleLevel(String roleLevel, String serverId){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().logRoleLevel(roleLevel, serverId);
			}
		});
	}
	
	public void logSelectServer(String roleLevel, String userName, String serverId){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().logSelectServer(roleLevel, userName, serverId);
			}
		});
	}
	
	public void logCreateRole(String roleId, String roleName, String serverId, String serverName){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().logCreateRole(roleId, roleName, serverId, serverName);
			}
		});
	}
	
	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
			}
		});
	}
	
	public void logLoginFinish(String uid){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SsjjEVDEVAN.getInstance().logLoginFinish(uid);
			}
		});
	}
	
    /**
     * Fills an SsjjFNProduct from the arguments and starts payment on the main thread. Only
     * success is reported, with the product's callbackInfo so the game can match the order;
     * failure and cancel only show debug toasts.
     */
    public void pay(String uid, String productName, String productDesc, String price, String productCount, int rate, String productId, String coinName, String serverId, String roleName, String roleId, String level, String callbackInfo){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
        
        final SsjjFNProduct product = new SsjjFNProduct();
        product.uid = uid;
        product.productName = productName;
        product.productDesc = productDesc;
        product.price = price;
        product.productCount = productCount;
        product.rate = rate;
        product.productId = productId;
        product.coinName = coinName;    
        product.callbackInfo = callbackInfo;
        product.serverId = serverId;    
        product.roleName = roleName;    
        product.roleId = roleId;   
        product.level = level;    
        
        SsjjEVDEVAN.getInstance().pay(UnityPlayer.currentActivity, product, new SsjjFNPayListener() {
            @Override
            public void onFailed(String message) {
                toast("订单失败 " + message);
            }
            
            @Override
            public void onCancel() {
                toast("订单取消 ");
            }
            
            @Override
            public void onSucceed() {
            	AndroidCallbackUnity.getInstance().Callback("AndroidSdkPaySuccess", product.callbackInfo);
                toast("订单成功");
            }
        });
			}
        });
    }
    
    /**
     * Runs on the caller's thread, unlike most methods here; the return code is only logged.
     */
    public void TP2OnUserLogin(int result, int areaId, String roleId, String roleName){
        int ret = TP2Sdk.onUserLogin(result, areaId, roleId, roleName);
        log("TP2SDK.onUserLogin Ret = " + ret);
    }
    
    /**
     * Returns available system memory in MiB, rounded down; 3221225472 bytes gives 3072. Returns
     * -1 before onCreate has set mAM.
     */
    public int GetFreeMemory() {
        if (null == mAM)
            return -1;

        mAM.getMemoryInfo(mMI);
        return Long.valueOf(mMI.availMem / 1048576L).intValue();
    }

    /**
     * getTotalPss reports kilobytes, so dividing by 1024 gives this process's PSS in MB, rounded
     * down; -1 means mAM is not ready or no entry came back.
     */
    public int GetUsedMemory() {
        if (null == mAM)
            return -1;

        android.os.Debug.MemoryInfo[] mem_infos;
        mem_infos = mAM.getProcessMemoryInfo(new int[] { android.os.Process.myPid() } );

        if (mem_infos.length > 0)
            return mem_infos[0].getTotalPss() / 1024;

        return -1;
    }
    
    /**
     * Uses the system's lowMemory flag from the shared mMI; false before onCreate.
     */
    public boolean IsLowMemory() {
        if (null == mAM)
            return false;

        mAM.getMemoryInfo(mMI);
        return mMI.lowMemory;
    }
    
    /**
     * Inserts the file into the media store, looks up the stored file's path through the "_data"
     * column, and asks the media scanner to index that path. The game side gets "0" when the
     * insert and lookup finish and "2" if any exception is thrown along the way.
     */
    public void SaveFileToPhotoLib (final String file) {
    	runOnUiThread(new Runnable() {
            public void run() {
                String path = null;
                try {
                    ContentResolver cr = getContentResolver();
                    String url = MediaStore.Images.Media.insertImage(cr, 
                            new File(file).getAbsolutePath(), "", "");
                    Cursor c = 
                            getContentResolver().query(
                                    Uri.parse(url), null, null, null, null);
                    if (null != c) {
                        c.moveToFirst();
                        path = c.getString(c.getColumnIndex("_data"));
                        c.close();
                    }
                    log("图片" + file + "成功保存至" +
                            ((null == url) ? "(图库插入失败)" : url));
                    AndroidCallbackUnity.getInstance().Callback("AndroidSdkSaveFileToPhotoLibResult", "0");
                } catch(Exception e) {
                    log(e.getMessage());
                    AndroidCallbackUnity.getInstance().Callback("AndroidSdkSaveFileToPhotoLibResult", "2");
                }
                
                // The scan is requested only when the lookup found a path, whatever result was
                // reported above.
                if (null != path) {
                    log("刷新图库：" + path);
                    EvdeVanUnityActivity.this.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
                            Uri.fromFile(new File(path))));
                }
            }
        });
	}
    
    /**
     * Joins the running process names with a trailing "#" after each, so two processes p1 and p2
     * give "p1#p2#"; the result is empty when no ActivityManager is available.
     */
    public String GetAllProcessName() {
        String processNames = "";
        
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (null != am) {
            List<ActivityManager.RunningAppProcessInfo> process_infos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info: process_infos) {
                processNames += info.processName + "#";
            }
        }
        
        return processNames;
    }

}
