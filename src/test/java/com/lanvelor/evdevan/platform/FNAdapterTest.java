/*
 * Drives the platform functions through the SsjjEVDEVAN singleton as a game activity would: setUp
 * builds a resumed activity, resets the shared temp manager and adapter, calls init, and installs
 * a user listener that records each callback as a string in events. The init answer is recorded
 * first, so tests read their own answers from index 1 onward. Dialogs are found and clicked
 * through Robolectric shadows; idle runs only tasks already queued on the main looper, and await
 * polls for answers made on background threads.
 */
package com.lanvelor.evdevan.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evdevan.stub.GameServer;
import com.lanvelor.evdevan.core.FNGuestManager;
import com.lanvelor.evdevan.core.SsjjEVDEVAN;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNTempManager;
import com.lanvelor.evdevan.core.entity.SsjjFNUser;
import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The platform jobs, through the facade as the game's activity calls it. */
@RunWith(RobolectricTestRunner.class)
public class FNAdapterTest {
    /**
     * Callbacks in the order they arrive, as strings such as "login t42 guest" or "failed msg";
     * index 0 is expected to hold "init" from setUp.
     */
    private final List<String> events = new ArrayList<String>();
    private Activity activity;
    /**
     * The facade is a process-wide singleton shared by all tests, which is why setUp resets its
     * adapter and the temp manager rather than building a new one.
     */
    private final SsjjEVDEVAN sdk = SsjjEVDEVAN.getInstance();

    private final SsjjFNUserListener userListener = new SsjjFNUserListener() {
        public void onLoginSucceed(SsjjFNUser user) {
            events.add("login " + user.uid + " " + user.name);
        }

        public void onLoginFailed(String msg) {
            events.add("failed " + msg);
        }

        public void onLoginCancel() {
            events.add("cancel");
        }

        public void onLogout() {
            events.add("logout");
        }

        public void onLogoutException(String msg) {
            events.add("logoutException " + msg);
        }

        public void onSwitchUser(SsjjFNUser user) {
            events.add("switch " + user.uid + " " + user.name);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SsjjFNTempManager.getInstance().reset();
        // Clearing it also drops any adapter an earlier test left on the shared singleton.
        sdk.setSsjjFNAdapter(null); // the facade loads the platform adapter by name
        sdk.init(activity, new SsjjFNInitListener() {
            public void onSucceed() {
                events.add("init");
            }

            public void onFailed(String msg) {
                events.add("init failed " + msg);
            }
        });
        // Set after init, so every test's login, logout and switch answers reach the recording
        // listener.
        sdk.setUserListener(userListener);
    }

    private static void idle() {
        // Runs only the tasks already queued on the paused main looper; work still running on
        // other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work until the last event is one that starts with what. */
    private void await(String what) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds; on timeout it returns quietly and the
        // following assertion reports the failure. Example: with events ["init", "failed x"] a
        // call with "failed" stops at once.
        for (int i = 0; i < 400 && (events.isEmpty() || !events.get(events.size() - 1).startsWith(what)); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static AlertDialog dialog() {
        // The dialog Robolectric last saw shown, whichever code opened it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Opens the sign-in dialog, types the account into its view (which must be an EditText) and
     * confirms it.
     */
    private void login(String account) {
        sdk.login(activity);
        idle();
        ((EditText) shadowOf(dialog()).getView()).setText(account);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void loginCancel() {
        sdk.login(activity);
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Index 1, since index 0 is the init answer.
        assertEquals("cancel", events.get(1));
    }

    @Test
    public void loginWithoutNetworkFails() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login fails after a single idle, without any sign-in dialog
        // being clicked.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.login(activity);
        idle();
        assertEquals("failed 网络异常", events.get(1));
    }

    @Test
    public void guestLoginAnswersTheServersGuest() throws Exception {
        // Serves the guest-login reply from a cache folder: GameServer answers a request for
        // /URL_TEMPLOGIN with the file of that name.
        File dir = new File(activity.getCacheDir(), "server");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "URL_TEMPLOGIN"));
        out.write("{\"code\":1,\"msg\":\"ok\",\"data\":{\"tempUid\":\"t42\",\"tempName\":\"guest\"}}".getBytes("UTF-8"));
        out.close();
        GameServer server = new GameServer(dir);
        String saved = SsjjFNLang.URL_TEMPLOGIN;
        SsjjFNLang.URL_TEMPLOGIN = server.getBaseUrl() + "URL_TEMPLOGIN";
        try {
            // The request goes over real HTTP off the main thread, so the test waits with await
            // rather than a single idle.
            FNGuestManager.getInstance().guestLogin(activity);
            await("login");
        } finally {
            // Restored in finally so a failing wait still leaves the default URL for later tests
            // and stops the server.
            SsjjFNLang.URL_TEMPLOGIN = saved;
            server.stop();
        }
        // tempUid and tempName from the served JSON arrive as user.uid and user.name.
        assertEquals("login t42 guest", events.get(1));
    }

    @Test
    public void testDialogButtonsDriveThe4399Apis() throws Exception {
        // Signs in as bob before the test dialog is opened.
        login("bob");
        FNTestDialog4399 dialog = new FNTestDialog4399(activity);
        dialog.show();
        idle();
        // The dialog's views are reached by position: content root, then its scroll child, then
        // the main column; reordering the children of FNTestDialog4399 changes these indexes.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup main = (ViewGroup) scroll.getChildAt(0);
        main.getChildAt(0).performClick(); // 获取小助手功能支持列表
        idle();
        // After the list is fetched, the fourth child of the main column is expected to hold one
        // button per supported function, 13 in all.
        ViewGroup funcs = (ViewGroup) main.getChildAt(3);
        assertEquals(13, funcs.getChildCount());
        assertEquals("分享游戏", ((Button) funcs.getChildAt(0)).getText().toString());
        funcs.getChildAt(0).performClick();
        idle();
        // Pressing the first function button is expected to show a dialog whose message names
        // function 1001.
        assertEquals("功能 1001", shadowOf(dialog()).getMessage().toString());
        main.getChildAt(2).performClick(); // 扫码登录
        idle();
        click(DialogInterface.BUTTON_POSITIVE); // 确认登录
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        main.getChildAt(1).performClick(); // 图片上传, of a file this device lacks
        // Polls for up to about 10 seconds until the dialog's log tag reports a failure, since the
        // upload runs off the main thread.
        for (int i = 0; i < 400 && !ShadowLog.getLogsForTag("FNTestDialog4399").toString().contains("failed"); i++) {
            Thread.sleep(25);
            idle();
        }
        // The first log line is the loading report 0/1, written before the missing file makes the
        // upload fail.
        assertTrue(ShadowLog.getLogsForTag("FNTestDialog4399").get(0).msg.startsWith("loading: 0/1"));
    }

    @Test
    public void uploadPictureReportsLoadingThenTheUrl() throws Exception {
        // Calls the static upload API directly with two bytes, without any login.
        FNSpecialApi4399.uploadPicture(activity, new byte[]{1, 2}, false, new SsjjFNListener() {
            public void onCallback(int code, String desc, SsjjFNParams params) {
                // Loading callbacks are recorded as "code current/total" and the others as "code
                // desc"; the assertions below expect CODE_LOADING to be 3 and success to be 1.
                events.add(code + " " + (code == FNSpecialApi4399.CODE_LOADING
                        ? params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_CURRENT_FUNCS) + "/"
                        + params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_TOTAL_FUNCS) : desc));
            }
        });
        // The trailing space keeps a code such as 13 from matching the success code 1.
        await("1 ");
        assertEquals("3 0/1", events.get(1));
        assertEquals("3 1/1", events.get(2));
        // The success description is a file: URL ending in .jpg.
        assertTrue(events.get(3), events.get(3).matches("1 file:/.*\\.jpg"));
    }

    @Test
    public void fourUnansweredLoginsEndInTheRecoveryFailure() throws Exception {
        // Four login calls in a row, with no dialog answered in between.
        for (int i = 0; i < 4; i++) {
            sdk.login(activity); // the first three sign-in dialogs are left open
        }
        // The fourth call is expected to show a loading dialog instead of another sign-in prompt.
        assertEquals("正在加载...", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        await("failed");
        assertEquals("failed 获取插件版本失败", events.get(1));
        // idleFor moves the paused looper's clock forward two seconds, so the delayed error toast
        // gets shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("登录错误啦！请退出重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckAnswersOnceForBothSources() throws Exception {
        // A Proxy implements every listener method by recording its name, so the test needs no
        // list of the interface's methods; for void methods the Boolean from add is ignored.
        sdk.checkAndUpdateVersion(activity, (SsjjFNUpdateListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SsjjFNUpdateListener.class},
                (proxy, method, args) -> events.add("update " + method.getName())));
        await("update");
        // The extra 200 ms and idle give a second, late answer time to show up in events, so the
        // next check can see that none came.
        Thread.sleep(200);
        idle();
        assertEquals("[init, update onCheckVersionFailure]", events.toString()); // the plugin's earlier answer is held back
    }
}
