/*
 * Drives the VelvoroPlayer Cordova plugin end to end under Robolectric: each test gets a freshly
 * started MainActivity, finds the plugin instance Cordova loaded, and calls its actions through
 * execute with JSON arguments, as the JavaScript bridge would. startApp must install the fake
 * decoders before the activity is built, then finish the start page load, then register the event
 * callback, so every later event lands in the shared events recorder. Answers and events arrive
 * asynchronously, so helpers step the main looper's clock in small slices and poll recorded
 * results until they appear. Private plugin state such as the player, its view and its dialogs is
 * read by reflection.
 */
package com.velvoro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.sun.net.httpserver.HttpServer;
import com.velvoro.tv.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Each test starts the app from MainActivity and calls the plugin as Cordova's bridge does. */
@RunWith(RobolectricTestRunner.class)
public class VelvoroPlayerTest {

    /**
     * Holds the sample copies and the empty or corrupt files each test creates; JUnit deletes it
     * after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tests that destroy the activity themselves set this to null, so closeApp does not try to
     * pause and destroy it a second time.
     */
    private ActivityController<MainActivity> app;

    private VelvoroPlayer plugin;

    /** What Cordova's PluginManager held once the app had started, before any call. */
    private Object loadedAtStart;

    /**
     * The callback registered through setEventCallback in startApp; awaitEvent and has search its
     * results for the plugin's event strings.
     */
    private Call events;

    /** Records what the plugin answers, as Cordova's bridge would pass it to JavaScript. */
    static final class Call extends CallbackContext {
        /**
         * A copy-on-write list, so has and messages can iterate while further results are still
         * being added.
         */
        final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Call() {
            // No web view is given, since sendPluginResult is overridden and results are only
            // recorded here.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        /**
         * Matches on a prefix of the string message, so "error|9|" finds "error|9|a b
         * c|bad.mp4|..."; String.valueOf turns a null message into "null" instead of throwing.
         */
        boolean has(String start) {
            return results.stream()
                    .anyMatch(r -> String.valueOf(r.getStrMessage()).startsWith(start));
        }
    }

    @Before
    public void startApp() throws Exception {
        // Decoders go in before the activity is built, so they are already registered when the
        // plugin loads at startup.
        TvDevice.installDecoders();
        app = Robolectric.buildActivity(MainActivity.class).setup();

        // The host finishes loading the start page, so Cordova's load timeout never fires.
        WebView webView = (WebView) appView().getView();
        // Calling the shadow's client directly stands in for the page load a real WebView would
        // report.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, webView.getUrl(), null);
        client.onPageFinished(webView, webView.getUrl());

        PluginManager pluginManager = appView().getPluginManager();
        // The map is read directly because getPlugin creates a plugin on demand; only this read
        // shows whether VelvoroPlayer was already loaded at startup.
        Field pluginMap = PluginManager.class.getDeclaredField("pluginMap");
        pluginMap.setAccessible(true);
        loadedAtStart = ((Map<?, ?>) pluginMap.get(pluginManager)).get("VelvoroPlayer");
        plugin = (VelvoroPlayer) pluginManager.getPlugin("VelvoroPlayer");
        // Registered last and before any test body runs, so the recorder sees every event the
        // tests trigger.
        events = call("setEventCallback");
    }

    @After
    public void closeApp() {
        if (app != null) {
            app.pause().stop().destroy();
            // Lets the work posted during teardown run before the next test starts.
            idle(Duration.ofMillis(100));
        }
    }

    private CordovaWebView appView() throws Exception {
        // appView is not public on CordovaActivity, so it is read by reflection.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(app.get());
    }

    /**
     * Reads a private plugin field by name; the tests use player, playerView, playerDialog and
     * recoveryDialog.
     */
    private Object field(String name) throws Exception {
        Field field = VelvoroPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(plugin);
    }

    private Call call(String action, Object... args) throws Exception {
        Call call = new Call();
        // execute must return true, meaning the action was recognised; the answer itself may come
        // later and is read with answer.
        assertTrue(plugin.execute(action, new JSONArray(Arrays.asList(args)), call));
        // A short idle runs whatever the action posted to the main looper before the caller looks
        // at state.
        idle(Duration.ofMillis(10));
        return call;
    }

    /** Lets the main looper and ExoPlayer's own thread run for the given time of the app clock. */
    private static void idle(Duration time) {
        // Advances the clock in 10 ms steps: 100 ms gives ten steps, and any time under 10 ms
        // still gives one full step.
        for (long ms = 0; ms < time.toMillis(); ms += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real one-millisecond sleep gives ExoPlayer's playback thread wall-clock time
                // to act on each step.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles until done, for at most a minute of the app clock. */
    private static void idleUntil(BooleanSupplier done) {
        // At most 3000 rounds of 20 ms, which makes 60 seconds of app clock; the condition is
        // checked first, so an answer already present returns at once.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(20));
        }
    }

    /**
     * Only the first result counts as the answer; any later ones are ignored.
     */
    private static PluginResult answer(Call call) {
        idleUntil(() -> !call.results.isEmpty());
        // Reached when the wait ran out, turning a silent timeout into a clear failure.
        assertFalse("no answer", call.results.isEmpty());
        return call.results.get(0);
    }

    /** Waits for an event that starts with the given text. */
    private void awaitEvent(String start) {
        idleUntil(() -> events.has(start));
        // On failure the message lists every event received, separated by semicolons.
        assertTrue("no event " + start + " in " + messages(events), events.has(start));
    }

    private static String messages(Call call) {
        StringBuilder text = new StringBuilder();
        for (PluginResult result : call.results) {
            text.append(result.getStrMessage()).append(';');
        }
        return text.toString();
    }

    private static void assertOk(Call call) {
        PluginResult result = answer(call);
        // getStatus is an int, so it is compared with the enum's ordinal; the result's message
        // becomes the failure text.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
    }

    private static void assertError(String message, Call call) {
        PluginResult result = answer(call);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
    }

    private File video(String name) throws Exception {
        File file = folder.newFile(name);
        try (InputStream in = getClass().getResourceAsStream("/sample.mp4")) {
            // REPLACE_EXISTING is needed because newFile has already created the empty target
            // file.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Plays a copy of the sample and hands the player its surface, as the TV's display does. */
    private void play(String name) throws Exception {
        // The number comes back as the second field of events, as the error test shows with 9; the
        // call must answer OK before the surface is attached.
        assertOk(call("play", video(name + ".mp4").getAbsolutePath(), 7, name, ""));
        // The surface is handed over only after play, and the playing event is awaited only after
        // that.
        TvDevice.attachSurface((PlayerView) field("playerView"));
        awaitEvent("playing");
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given string exactly.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View playerWindow() throws Exception {
        return ((Dialog) field("playerDialog")).getWindow().getDecorView();
    }

    private static JSONObject answerJson(Call call) throws Exception {
        return new JSONObject(answer(call).getMessage());
    }

    @Test
    public void startLoadsThePlayerWithItsDialogAndOverlay() throws Exception {
        ExoPlayer player = (ExoPlayer) field("player");
        PlayerView playerView = (PlayerView) field("playerView");

        // Proves the plugin was created at app start, not lazily by the first getPlugin call.
        assertSame(plugin, loadedAtStart);
        assertNotNull(player);
        assertSame(player, playerView.getPlayer());
        ViewGroup content = playerWindow().findViewById(android.R.id.content);
        // The PlayerView must be the first child of the player dialog's content view.
        assertSame(playerView, content.getChildAt(0));
        assertNotNull(findText(playerWindow(), "×"));
        assertNotNull(findText(playerWindow(), "Version 1.0.7"));
        assertNotNull(findText(playerWindow(), "Last Sync: --"));
    }

    @Test
    public void playShowsThePlayerAndPlaysTwoFilesInTurn() throws Exception {
        ExoPlayer player = (ExoPlayer) field("player");

        play("first");
        assertTrue(((Dialog) field("playerDialog")).isShowing());
        assertNotNull(findText(playerWindow(), "first"));

        File second = video("second.mp4");
        assertOk(call("play", "file://" + second.getAbsolutePath(), 8, "second", ""));
        assertNotNull(findText(playerWindow(), "second"));
        // A second play replaces the current item rather than queueing it.
        assertEquals(1, player.getMediaItemCount());
        assertEquals(Uri.fromFile(second), player.getCurrentMediaItem().localConfiguration.uri);
        idle(Duration.ofMillis(300));
        assertTrue(player.isPlaying());
    }

    @Test
    public void playRefusesWhatIsNoLocalVideo() throws Exception {
        File empty = folder.newFile("empty.mp4");
        File missing = new File(folder.getRoot(), "none.mp4");

        assertError("Invalid local video path", call("play", "", 1, "a", "a.mp4"));
        assertError("Native player requires a local file URI/path, not an HTTP URL",
                call("play", "https://example.com/a.mp4", 1, "a", "a.mp4"));
        assertError("Local file not found: " + missing.getAbsolutePath(),
                call("play", missing.getAbsolutePath(), 1, "a", "a.mp4"));
        // An empty file is refused with the same message as a missing one.
        assertError("Local file not found: " + empty.getAbsolutePath(),
                call("play", "file://" + empty.getAbsolutePath(), 1, "a", "a.mp4"));
        // No refused call may open the player.
        assertFalse(((Dialog) field("playerDialog")).isShowing());
    }

    @Test
    public void unreadableFileSendsAnErrorEventWithSafeFields() throws Exception {
        File bad = folder.newFile("bad.mp4");
        Files.write(bad.toPath(), "this is no video".getBytes(StandardCharsets.UTF_8));

        // The title contains a pipe and a newline, which would break the pipe-separated event
        // fields.
        assertOk(call("play", bad.getAbsolutePath(), 9, "a|b\nc", ""));

        // In the event, both characters become spaces and only the file name appears, not its full
        // path.
        awaitEvent("error|9|a b c|bad.mp4|");
    }

    @Test
    public void pauseResumeSeekAndStopControlPlayback() throws Exception {
        ExoPlayer player = (ExoPlayer) field("player");
        play("first");

        assertOk(call("pause"));
        assertFalse(player.isPlaying());
        // seekTo takes seconds: 1 becomes 1000 ms.
        assertOk(call("seekTo", 1));
        assertEquals(1000, player.getCurrentPosition());
        // A negative second clamps to the start, 0 ms.
        assertOk(call("seekTo", -5));
        assertEquals(0, player.getCurrentPosition());
        assertOk(call("resume"));
        idle(Duration.ofMillis(300));
        assertTrue(player.isPlaying());

        assertOk(call("stop"));
        // stop clears the playlist, leaves the player idle and hides its dialog.
        assertEquals(0, player.getMediaItemCount());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertFalse(((Dialog) field("playerDialog")).isShowing());
    }

    @Test
    public void stateReadsReportThePlayback() throws Exception {
        play("first");
        assertOk(call("pause"));
        assertOk(call("seekTo", 1));
        idle(Duration.ofMillis(200));

        // Time reads answer whole seconds as strings; the sample lasts two seconds.
        assertEquals("1", answer(call("getCurrentTime")).getMessage());
        assertEquals("2", answer(call("getDuration")).getMessage());
        // isPlaying answers "0" or "1", not a boolean.
        assertEquals("0", answer(call("isPlaying")).getMessage());
        assertOk(call("resume"));
        idle(Duration.ofMillis(100));
        assertEquals("1", answer(call("isPlaying")).getMessage());

        JSONObject status = answerJson(call("getPlaybackStatus"));
        assertTrue(status.getBoolean("available"));
        assertEquals(Player.STATE_READY, status.getInt("playbackState"));
        assertTrue(status.getBoolean("isPlaying"));
        assertTrue(status.has("isLoading"));
        assertTrue(status.getLong("positionMs") >= 1000);
        // Buffering can only be at or ahead of the playback position.
        assertTrue(status.getLong("bufferedPositionMs") >= status.getLong("positionMs"));
    }

    @Test
    public void eventsReachTheKeptCallback() throws Exception {
        play("first");
        awaitEvent("ready");
        assertOk(call("pause"));
        awaitEvent("paused");
        assertOk(call("resume"));
        // After resuming, the two-second sample plays to its end within the wait.
        awaitEvent("ended");

        findText(playerWindow(), "×").performClick();
        assertTrue(events.has("close"));
        // Every event keeps the callback alive, so one registration receives them all.
        assertTrue(events.results.stream().allMatch(PluginResult::getKeepCallback));
    }

    @Test
    public void setOverlayInfoSetsTheLabelsWithFallbacks() throws Exception {
        assertOk(call("setOverlayInfo", "Movie", "00:01:00 / 00:02:00", "Last Sync: 10:00"));
        assertNotNull(findText(playerWindow(), "Movie"));
        assertNotNull(findText(playerWindow(), "00:01:00 / 00:02:00"));
        assertNotNull(findText(playerWindow(), "Last Sync: 10:00"));

        // Empty strings fall back to "Video", a zero time and "Last Sync: --".
        assertOk(call("setOverlayInfo", "", "", ""));
        assertNotNull(findText(playerWindow(), "Video"));
        assertNotNull(findText(playerWindow(), "00:00:00 / 00:00:00"));
        assertNotNull(findText(playerWindow(), "Last Sync: --"));
    }

    @Test
    public void recoveryScreenOffersRetryAndBack() throws Exception {
        // The third argument decides whether Retry is shown; the player dialog stays showing
        // beneath the recovery dialog.
        assertOk(call("showRecoveryOverlay", "Lost", "Reconnecting", true));
        Dialog recovery = (Dialog) field("recoveryDialog");
        View screen = recovery.getWindow().getDecorView();
        assertTrue(recovery.isShowing());
        assertTrue(((Dialog) field("playerDialog")).isShowing());
        assertNotNull(findText(screen, "Lost"));
        assertNotNull(findText(screen, "Reconnecting"));
        assertEquals(View.VISIBLE, findText(screen, "Retry").getVisibility());

        findText(screen, "Retry").performClick();
        assertFalse(recovery.isShowing());
        // Retry hides the recovery dialog and reports retry as an event.
        assertTrue(events.has("retry"));

        assertOk(call("showRecoveryOverlay", "Lost", "Please wait", false));
        // The same dialog's views are reused, so the earlier decor view now shows Retry as GONE.
        assertEquals(View.GONE, findText(screen, "Retry").getVisibility());
        findText(screen, "Back").performClick();
        assertFalse(recovery.isShowing());
        assertTrue(events.has("close"));

        assertOk(call("showRecoveryOverlay", "Lost", "Please wait", false));
        assertOk(call("hideRecoveryOverlay"));
        assertFalse(recovery.isShowing());
    }

    @Test
    public void repairResumesAtTheAskedSecond() throws Exception {
        // Repair needs a video that has already been played.
        assertError("No current video available for repair", call("repair", 1));
        ExoPlayer player = (ExoPlayer) field("player");
        play("first");

        assertOk(call("repair", 1));
        assertTrue(player.getCurrentPosition() >= 1000);
        idle(Duration.ofMillis(300));
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() > 1000);

        // Past the end, playback resumes one second before it.
        assertOk(call("repair", 99));
        long position = player.getCurrentPosition();
        // Asked for 99 s of a two-second video, the position lands within the last second before
        // the end.
        assertTrue(String.valueOf(position),
                position >= player.getDuration() - 1000 && position < player.getDuration());

        // Closed while a repair waits, the app answers on the timeout and doesn't crash.
        Call pending = new Call();
        // Called through execute directly, without idling, so the repair is still waiting when the
        // app is destroyed.
        plugin.execute("repair", new JSONArray(Arrays.asList(1)), pending);
        app.pause().stop().destroy();
        app = null;
        // answer keeps idling until the plugin's timeout produces this error.
        assertError("Player recovery timed out before a video frame was rendered", pending);
    }

    @Test
    public void deviceInfoReportsTheAppAndDevice() throws Exception {
        // deviceId echoes the platform's ANDROID_ID value.
        Settings.Secure.putString(
                app.get().getContentResolver(), Settings.Secure.ANDROID_ID, "tv-1");

        JSONObject info = answerJson(call("getDeviceInfo"));
        assertEquals("tv-1", info.getString("deviceId"));
        // Robolectric's default configuration is neither a TV UI mode nor a leanback device.
        assertFalse(info.getBoolean("isTV"));
        // The version name also appears in the overlay as "Version 1.0.7".
        assertEquals(10007, info.getLong("appVersionCode"));
        assertEquals("1.0.7", info.getString("appVersionName"));
    }

    @Test
    @Config(qualifiers = "television")
    public void deviceInfoKnowsATelevisionByUiModeOrLeanback() throws Exception {
        // Robolectric's UiModeManager does not follow the qualifier by itself, as a TV's does.
        UiModeManager uiModeManager =
                (UiModeManager) app.get().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(answerJson(call("getDeviceInfo")).getBoolean("isTV"));

        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        // With the UI mode back to normal, the leanback feature alone is enough to report a TV.
        shadowOf(app.get().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertTrue(answerJson(call("getDeviceInfo")).getBoolean("isTV"));
    }

    @Test
    public void screenshotIsUploadedAsMultipartJpeg() throws Exception {
        // One-element arrays let the server's handler lambda store what it received.
        byte[][] body = new byte[1][];
        String[] authorization = new String[1];
        // Port 0 lets the system pick a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            authorization[0] = exchange.getRequestHeaders().getFirst("Authorization");
            body[0] = exchange.getRequestBody().readAllBytes();
            // Any path other than /fail answers 201, which the plugin accepts as success.
            int status = exchange.getRequestURI().getPath().equals("/fail") ? 500 : 201;
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            play("first");

            // The token is trimmed before use, so " key " becomes "Bearer key".
            Call upload = call("captureAndUploadScreenshot", url + "/shots", " key ");
            assertEquals("Screenshot uploaded", answer(upload).getStrMessage());
            assertEquals("Bearer key", authorization[0]);
            // ISO-8859-1 maps each byte to one character, so string indexes equal byte indexes in
            // the body.
            String text = new String(body[0], StandardCharsets.ISO_8859_1);
            assertTrue(text.contains("Content-Disposition: form-data; name=\"screenshot\";"));
            // The first blank line ends the part's headers; the 4 skips the CRLF CRLF to the first
            // image byte.
            int jpeg = text.indexOf("\r\n\r\n") + 4;
            assertEquals((byte) 0xFF, body[0][jpeg]);
            // FF D8 is the start-of-image marker every JPEG begins with.
            assertEquals((byte) 0xD8, body[0][jpeg + 1]);

            assertError("Screenshot upload HTTP 500",
                    call("captureAndUploadScreenshot", url + "/fail", "key"));
            // A blank URL is refused even though it is not empty.
            assertError("Screenshot API URL is required",
                    call("captureAndUploadScreenshot", " ", "key"));
            assertError("Authentication token is required",
                    call("captureAndUploadScreenshot", url, ""));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void activityPauseResumeAndDestroyFollowThePlayer() throws Exception {
        ExoPlayer player = (ExoPlayer) field("player");
        play("first");

        app.pause();
        idle(Duration.ofMillis(100));
        // Pausing the activity pauses playback, and resuming it plays again.
        assertFalse(player.isPlaying());
        app.resume();
        idle(Duration.ofMillis(100));
        assertTrue(player.isPlaying());

        // Paused by the user, the video stays paused when the app comes back.
        assertOk(call("pause"));
        app.pause();
        app.resume();
        idle(Duration.ofMillis(100));
        // The user's pause wins over the activity's own resume.
        assertFalse(player.isPlaying());

        assertOk(call("showRecoveryOverlay", "Lost", "Please wait", false));
        Dialog playerDialog = (Dialog) field("playerDialog");
        Dialog recoveryDialog = (Dialog) field("recoveryDialog");
        app.pause().stop().destroy();
        app = null;
        idle(Duration.ofMillis(100));
        // Destroying the activity releases the player, clears its field and closes both dialogs.
        assertNull(field("player"));
        assertFalse(playerDialog.isShowing());
        assertFalse(recoveryDialog.isShowing());
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        // An unknown action makes execute return false rather than send an answer.
        assertFalse(plugin.execute("rewind", new JSONArray(), new Call()));
    }
}
