/*
 * Tests the speech manager's recording and playback against Robolectric's simulated microphone and
 * media player. Results are read from the lines collected in UnityPlayer.messages under the
 * callback name "Speech", each "Speech<TAB>method<TAB>payload". Each test gets a fresh activity
 * and a cleared message list, and tearDown destroys the manager and removes any microphone source
 * so fake audio from one test can't reach the next.
 */
package com.iflytek.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;

import com.evdevan.unity.AndroidCallbackUnity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class IflytekManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IflytekManager manager = IflytekManager.getInstance();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before Init and init so an earlier test's lines can't satisfy waitFor.
        UnityPlayer.messages.clear();
        AndroidCallbackUnity.getInstance().Init("Speech");
        manager.init(activity);
    }

    @After
    public void tearDown() {
        manager.onDestroy();
        ShadowAudioRecord.clearSource();
    }

    /** Runs the main looper until Unity has received a message for method, and returns it. */
    private String waitFor(String method) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates a copy, since messages may be added while it is read.
            for (String line : new ArrayList<String>(UnityPlayer.messages)) {
                if (line.startsWith("Speech\t" + method + "\t")) {
                    return line;
                }
            }
            Thread.sleep(10);
        }
        // Fails after about five seconds, listing every message seen.
        throw new AssertionError("no " + method + " in " + UnityPlayer.messages);
    }

    @Test
    public void startWithoutScreenSavesSilenceAndReportsNoSpeech() throws Exception {
        File audio = new File(tmp.getRoot(), "speech.wav");
        manager.start(false, audio.getPath());
        assertNull(ShadowDialog.getLatestDialog());

        // With no speech in the recording, the run ends in error code 20007 instead of a result.
        assertEquals("Speech\tAndroidSdkSpeechError\t20007", waitFor("AndroidSdkSpeechError"));
        List<String> seen = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IflytekManager")) {
            seen.add(item.msg);
        }
        // indexOf gives -1 for a missing entry, so both the presence of onBeginOfSpeech and its
        // order before onEndOfSpeech are checked.
        assertTrue(seen.toString(), seen.indexOf("onBeginOfSpeech") < seen.indexOf("onEndOfSpeech")
                && seen.indexOf("onBeginOfSpeech") >= 0);
        // four seconds of 16 kHz 16-bit audio with no speech, behind a WAV header
        assertEquals(44 + 4 * 32000, audio.length());
        // A WAV file must start with the four bytes RIFF.
        byte[] riff = new byte[4];
        try (FileInputStream in = new FileInputStream(audio)) {
            in.read(riff);
        }
        assertEquals("RIFF", new String(riff));
    }

    @Test
    public void startWithScreenShowsItUntilStop() throws Exception {
        // a microphone that delivers its silence in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                try {
                    // Sleeps the real duration of the bytes asked for at 32000 bytes a second, for
                    // example 3200 bytes for 100 ms; an interrupt returns 0 at once.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        File audio = new File(tmp.getRoot(), "speech.wav");
        // The screen shows before start returns, so the dialog can be read right away.
        manager.start(true, audio.getPath());
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen.isShowing());

        // Stopping well before four seconds leaves the file shorter than a full 128044-byte
        // recording.
        manager.stop();
        assertEquals("Speech\tAndroidSdkSpeechError\t20007", waitFor("AndroidSdkSpeechError"));
        assertFalse(screen.isShowing());
        assertTrue(audio.length() < 44 + 4 * 32000);
    }

    @Test
    public void playSpeechPlaysTheFileAndStopSpeechStopsIt() throws Exception {
        File audio = tmp.newFile("speech.wav");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[64]);
        }
        // A 1000 ms clip with no preparation delay, so it is still playing when checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        manager.playSpeech(audio.getPath());
        // Runs the work start posted on the main looper so the player is started.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = manager.mPlayer;
        assertTrue(player.isPlaying());

        manager.stopSpeech();
        assertNull(manager.mPlayer);
        // The player is released, which leaves its shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playSpeechOfMissingFileReportsThePlayerError() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.wav");
        manager.playSpeech(missing.getPath());

        String line = waitFor("AndroidSdkPlaySpeechError");
        // The payload is the exception's toString, so it starts with its class name.
        assertTrue(line, line.startsWith("Speech\tAndroidSdkPlaySpeechError\tjava.io.FileNotFoundException"));
        assertNull(manager.mPlayer);
    }
}
