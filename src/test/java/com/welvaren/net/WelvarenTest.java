/*
 * Tests Welvaren's sign-in flow together with the counters it keeps in the "plugin_data"
 * preferences, its private version comparison and how it stores the channel id. setUp builds a
 * resumed activity and calls Welvaren.init with a game id and key; each sign-in's answer is
 * captured by an Answer, and dialogs are clicked through Robolectric shadows. idle runs the tasks
 * queued on the main looper so answers posted there arrive before the assertions.
 */
package com.welvaren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelvarenTest {

    /** Records the one answer a login gets. */
    static class Answer implements WelvarenDialogListener {
        /**
         * Each callback overwrites the last, so only the final answer is kept; null means none
         * came.
         */
        String result;

        public void onComplete(Bundle values) {
            result = "complete " + values.getString("uid") + " " + values.getString("name");
        }

        public void onCancel() {
            result = "cancel";
        }

        public void onWelvarenException(WelvarenException e) {
            result = "exception " + e.getMessage();
        }

        public void onError(DialogError e) {
            result = "error " + e.getMessage();
        }
    }

    private Activity activity;
    private SharedPreferences pluginPrefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preference file that holds key_plugin_error and key_plugin_reload_count; mode 0 is
        // MODE_PRIVATE.
        pluginPrefs = activity.getSharedPreferences("plugin_data", 0);
        Welvaren.init(activity, "game1", "key1");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Types the account into the latest dialog's EditText view, confirms it, and idles so the
     * answer is delivered.
     */
    private static void signIn(String account) {
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void compareVersionOrdersNumericallyThenByLength() throws Exception {
        // compareVersion is private and static, so it is called by reflection with a null
        // receiver; invoke returns a boxed Integer, hence the casts.
        Method compare = Welvaren.class.getDeclaredMethod("compareVersion", String.class, String.class);
        compare.setAccessible(true);
        assertEquals(0, compare.invoke(null, "3.7", "3.7"));
        // Segments compare as numbers: 10 > 9 gives a positive result, where a plain string
        // comparison of "3.10" and "3.9" would give a negative one.
        assertTrue((Integer) compare.invoke(null, "3.10", "3.9") > 0);
        // With equal leading segments, the version with more segments is greater.
        assertTrue((Integer) compare.invoke(null, "3.7", "3.7.1") < 0);
        // Non-numeric segments still order, "b" after "a".
        assertTrue((Integer) compare.invoke(null, "3.7.b", "3.7.a") > 0);
        // A null version sorts before any other, and two nulls are equal.
        assertTrue((Integer) compare.invoke(null, null, "1") < 0);
        assertEquals(0, compare.invoke(null, null, null));
    }

    @Test
    public void signInAnswersAccountAndResetsCounters() {
        // Reload count preset to 2 to show that a completed sign-in clears it.
        pluginPrefs.edit().putInt("key_plugin_reload_count", 2).commit();
        Answer answer = new Answer();
        Welvaren.getInstance().authorize(activity, answer);
        // authorize is expected to raise key_plugin_error to 1 before any answer comes.
        assertEquals(1, pluginPrefs.getInt("key_plugin_error", 0));
        signIn("alice");
        // The account alice is expected to come back with uid 100001.
        assertEquals("complete 100001 alice", answer.result);
        // A completed sign-in resets both counters to 0.
        assertEquals(0, pluginPrefs.getInt("key_plugin_error", -1));
        assertEquals(0, pluginPrefs.getInt("key_plugin_reload_count", -1));
        assertTrue(Welvaren.getInstance().isLogin());
    }

    @Test
    public void cancelResetsOnlyTheErrorCount() {
        pluginPrefs.edit().putInt("key_plugin_error", 2).putInt("key_plugin_reload_count", 1).commit();
        Answer answer = new Answer();
        // switchUser is expected to show the same sign-in dialog, which the test cancels.
        Welvaren.getInstance().switchUser(activity, answer);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel", answer.result);
        assertEquals(0, pluginPrefs.getInt("key_plugin_error", -1));
        // Cancel resets the error count but leaves the reload count at 1.
        assertEquals(1, pluginPrefs.getInt("key_plugin_reload_count", -1));
    }

    @Test
    public void channelIdFirstSetIsKeptForRequests() {
        Welvaren.setChannelId(activity, "channel_7");
        Welvaren.setChannelId(activity, "null");
        Welvaren.setChannelId(activity, "channel_8");
        // getChannel is expected to keep the first channel set, even though "null" and then
        // channel_8 were set after it.
        assertEquals("channel_7", SdkUtil.getChannel(activity));
        // getChannelId and the raw preference both hold the last value set.
        assertEquals("channel_8", Welvaren.getChannelId());
        assertEquals("channel_8", activity.getSharedPreferences("welvaren_infos", 0)
                .getString("ssjjsylocalchannelid_raw", ""));
    }

    @Test
    public void thirdReloadClearsErrorInfoAndAsksBeforeDownloading() throws Exception {
        // An empty base.zip at the SDK's file path, which the third reload is expected to delete.
        File zip = new File(SdkUtil.getFilePath(activity, "base.zip"));
        assertTrue(zip.createNewFile());
        // An error count of 3 with a reload count of 2 makes this authorize the third reload.
        pluginPrefs.edit().putInt("key_plugin_error", 3).putInt("key_plugin_reload_count", 2).commit();
        Answer answer = new Answer();
        Welvaren.getInstance().authorize(activity, answer);
        assertFalse(zip.exists());
        // the stored error info is cleared, so the next sign-in reports nothing
        assertEquals("", pluginPrefs.getString("key_plugin_error_info", null));
        // The reload count rises from 2 to 3.
        assertEquals(3, pluginPrefs.getInt("key_plugin_reload_count", 0));
        AlertDialog ask = latestDialog();
        // Before downloading, a prompt dialog with this title is expected.
        assertEquals("温馨提示", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining the download prompt answers the sign-in listener with cancel.
        assertEquals("cancel", answer.result);
    }
}
