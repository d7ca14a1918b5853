/*
 * Cordova plugin that plays local video files in a native, full-screen Media3 player shown in its
 * own dialog above the web view, and reports playback to JavaScript. Each execute action posts its
 * player work to the UI thread, and replies through its own callback. Player changes go back as
 * plain strings through one kept-open event callback that JavaScript registers with
 * setEventCallback. A second dialog holds a recovery overlay with Retry and Back buttons, and a
 * repair action rebuilds playback of the current file and resumes it at a given second. A
 * screenshot of the showing window can be uploaded as multipart JPEG on a single background
 * thread.
 */
package com.velvoro.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state lives in fields touched only from the UI thread: execute, the lifecycle hooks
 * and the delayed redraws all post there before reading or changing the player, views or dialogs.
 */
public class VelvoroPlayer extends CordovaPlugin {

    private static final String TAG = "VelvoroPlayer";

    private Activity activity;

    /**
     * Built once by createPlayer on the main thread, so the main looper is the thread the player
     * must be used from; it stays null after onDestroy releases it.
     */
    private ExoPlayer player;

    private PlayerView playerView;

    /**
     * Non-cancelable dialog whose content is playerView; only the stop action and onDestroy
     * dismiss it, so it stays up across repair and recovery.
     */
    private Dialog playerDialog;

    private TextView nativeVideoName;

    private TextView nativeWatchTime;

    private TextView nativeLastSync;

    private TextView nativeCloseButton;

    private TextView nativeVersionText;

    /**
     * Root of the recovery screen, built lazily by ensureRecoveryOverlay and shown inside
     * recoveryDialog, a separate window that stacks above playerDialog.
     */
    private FrameLayout recoveryOverlay;

    private Dialog recoveryDialog;

    private TextView recoveryTitle;

    private TextView recoveryMessage;

    private TextView recoveryRetryButton;

    private TextView recoveryBackButton;

    /**
     * Set by the setEventCallback action and kept open, so sendEvent can deliver many results to
     * it; events raised before it is set are dropped.
     */
    private CallbackContext eventCallback;

    /**
     * Written by both the pause action and onPause, and cleared by onResume and the stop action;
     * onResume restarts playback only when it is true.
     */
    private boolean wasPlayingBeforePause = false;

    /**
     * One worker thread, so screenshot uploads run one at a time in request order; onDestroy shuts
     * it down with shutdownNow.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * The three current* fields describe the video last started by playLocalInternal, and are read
     * by the error event and the repair log lines.
     */
    private String currentFileName = "";

    private String currentVideoName = "";

    private int currentVideoId = 0;

    /**
     * Stays null until a play succeeds; repairLocalInternal refuses to run while it is null and
     * rebuilds the media item from it otherwise.
     */
    private Uri currentMediaUri = null;

    @Override
    protected void pluginInitialize() {
        // Player creation is posted to the UI thread because ExoPlayer binds to the looper of the
        // thread that builds it, and the views it draws into must be made there too.
        super.pluginInitialize();

        activity = cordova.getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createPlayer();
            }
        });
    }

    /**
     * Builds, in order, the player and its event listener, the PlayerView inflated from a named
     * layout, the player dialog and its overlay controls. The early return makes a repeat call do
     * nothing.
     */
    private void createPlayer() {
        if (player != null) {
            return;
        }

        player = new ExoPlayer.Builder(activity).build();

        player.addListener(new Player.Listener() {
            // Only READY and ENDED are reported, so IDLE and BUFFERING changes never reach
            // JavaScript from here.
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    sendEvent("ready");
                } else if (playbackState == Player.STATE_ENDED) {
                    sendEvent("ended");
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                Log.i(TAG, "Native video first frame rendered successfully");

                if (playerView != null) {
                    playerView.setVisibility(View.VISIBLE);
                    playerView.requestLayout();
                    playerView.invalidate();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    sendEvent("playing");
                } else {
                    sendEvent("paused");
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                String errorMessage = "Unknown playback error";

                if (error != null && error.getMessage() != null) {
                    errorMessage = error.getMessage();
                }

                Log.e(
                        TAG,
                        "VIDEO PLAYBACK ERROR | videoId="
                                + currentVideoId
                                + " | videoName="
                                + currentVideoName
                                + " | videoFileName="
                                + currentFileName
                                + " | error="
                                + errorMessage,
                        error
                );

                sendEvent(
                        "error|"
                                + currentVideoId
                                + "|"
                                + safeEventText(currentVideoName)
                                + "|"
                                + safeEventText(currentFileName)
                                + "|"
                                + safeEventText(errorMessage)
                );
            }
        });

        // The layout is found by name at run time rather than through a generated R constant;
        // getIdentifier returns 0 when no such resource exists.
        int layoutId = activity.getResources().getIdentifier(
                "velvoro_player_view",
                "layout",
                activity.getPackageName()
        );

        if (layoutId == 0) {
            // Thrown before playerView or the dialog is made, so none of the later setup in this
            // method runs.
            throw new IllegalStateException("velvoro_player_view layout not found");
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        playerView = (PlayerView) inflater.inflate(layoutId, null);

        playerView.setPlayer(player);
        playerView.setBackgroundColor(Color.BLACK);
        // The built-in controller is turned off; the only on-screen controls are the views added
        // by createNativeOverlay.
        playerView.setUseController(false);
        playerView.setVisibility(View.VISIBLE);

        createNativePlayerWindow();
    }

    /**
     * Wraps playerView in a titleless, non-cancelable dialog, so the back key and touches outside
     * it don't dismiss it, then adds the overlay controls. The guard keeps it to one dialog per
     * plugin instance.
     */
    private void createNativePlayerWindow() {
        if (playerDialog != null) {
            return;
        }

        playerDialog = new Dialog(activity);

        playerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playerDialog.setCancelable(false);
        playerDialog.setCanceledOnTouchOutside(false);
        playerDialog.setContentView(playerView);

        Window window = playerDialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.black);
            // Keeps the screen awake while the dialog is shown, apart from the activity's own
            // window flag set in playLocalInternal.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        createNativeOverlay();
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest by adding 0.5
     * before truncating. For example, 46 at density 2.625 gives 120.75 + 0.5 = 121.25, which
     * becomes 121.
     */
    private int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sizes the window to the full screen and hides the status and navigation bars in sticky
     * immersive mode. It is applied after each show, so a dialog that was dismissed and shown
     * again gets full-screen mode back.
     */
    private void applyFullscreenWindowFlags(Window window) {
        if (window == null) {
            return;
        }

        window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    /**
     * Adds controls to the overlay frame PlayerView draws above the video: a round close button at
     * the top right, a 105dp bottom bar that fades from transparent to near-black, and a version
     * badge at the bottom right. The bottom bar holds three labels placed by fixed margins. They
     * are the video name (24dp in, 25dp down), the watch time (24dp in, 56dp down) and the
     * last-sync text (185dp in, on the same row). If the layout has no overlay frame, none of the
     * TextView fields get set, and updateNativeOverlay's null checks skip them.
     */
    private void createNativeOverlay() {
        FrameLayout overlayFrame = playerView.getOverlayFrameLayout();

        if (overlayFrame == null) {
            Log.e(TAG, "Media3 overlay frame is unavailable");
            return;
        }

        nativeCloseButton = new TextView(activity);
        nativeCloseButton.setText("×");
        nativeCloseButton.setTextColor(Color.WHITE);
        nativeCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        nativeCloseButton.setGravity(Gravity.CENTER);
        nativeCloseButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        nativeCloseButton.setFocusable(true);
        nativeCloseButton.setClickable(true);

        GradientDrawable closeBackground = new GradientDrawable();
        closeBackground.setShape(GradientDrawable.OVAL);
        closeBackground.setColor(Color.argb(150, 0, 0, 0));
        closeBackground.setStroke(dp(1), Color.argb(180, 255, 255, 255));
        nativeCloseButton.setBackground(closeBackground);

        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                dp(46),
                dp(46),
                Gravity.TOP | Gravity.RIGHT
        );

        closeParams.setMargins(0, dp(18), dp(18), 0);
        overlayFrame.addView(nativeCloseButton, closeParams);

        // The close button only reports "close" to JavaScript; stopping playback and hiding the
        // window are left to the stop action.
        nativeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Native close button clicked");
                sendEvent("close");
            }
        });

        FrameLayout bottomBar = new FrameLayout(activity);

        GradientDrawable bottomBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.TRANSPARENT,
                        Color.argb(245, 0, 0, 0)
                }
        );

        bottomBar.setBackground(bottomBackground);

        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(105),
                Gravity.BOTTOM
        );

        overlayFrame.addView(bottomBar, bottomParams);

        nativeVideoName = new TextView(activity);
        nativeVideoName.setText("Loading video...");
        nativeVideoName.setTextColor(Color.WHITE);
        nativeVideoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nativeVideoName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        nativeVideoName.setSingleLine(true);
        nativeVideoName.setEllipsize(TextUtils.TruncateAt.END);

        FrameLayout.LayoutParams videoNameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(30)
        );

        videoNameParams.setMargins(
                dp(24),
                dp(25),
                dp(24),
                0
        );

        bottomBar.addView(nativeVideoName, videoNameParams);

        nativeWatchTime = new TextView(activity);
        nativeWatchTime.setText("00:00:00 / 00:00:00");
        nativeWatchTime.setTextColor(Color.WHITE);
        nativeWatchTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        FrameLayout.LayoutParams watchTimeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                dp(28)
        );

        watchTimeParams.setMargins(
                dp(24),
                dp(56),
                0,
                0
        );

        bottomBar.addView(nativeWatchTime, watchTimeParams);

        nativeLastSync = new TextView(activity);
        nativeLastSync.setText("Last Sync: --");
        nativeLastSync.setTextColor(Color.WHITE);
        nativeLastSync.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        FrameLayout.LayoutParams lastSyncParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                dp(28)
        );

        lastSyncParams.setMargins(
                dp(185),
                dp(56),
                0,
                0
        );

        bottomBar.addView(nativeLastSync, lastSyncParams);

        nativeVersionText = new TextView(activity);

        // getVersionName returns an empty string on failure and may return null, and both show as
        // "Unknown".
        String version = getVersionName();

        if (version == null || version.trim().length() == 0) {
            version = "Unknown";
        }

        nativeVersionText.setText("Version " + version);
        nativeVersionText.setTextColor(Color.WHITE);
        nativeVersionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nativeVersionText.setGravity(Gravity.CENTER);
        nativeVersionText.setSingleLine(true);

        GradientDrawable versionBackground = new GradientDrawable();
        versionBackground.setColor(Color.argb(155, 0, 0, 0));
        versionBackground.setCornerRadius(dp(5));
        nativeVersionText.setBackground(versionBackground);
        nativeVersionText.setPadding(dp(8), dp(4), dp(8), dp(4));

        FrameLayout.LayoutParams versionParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT
        );

        versionParams.setMargins(
                0,
                0,
                dp(12),
                dp(10)
        );

        overlayFrame.addView(nativeVersionText, versionParams);
    }

    /**
     * Creates the dialog if needed and shows it only when it is not already showing, so repeated
     * calls from play, repair and recovery neither stack windows nor reapply the full-screen
     * flags.
     */
    private void showNativePlayerWindow() {
        if (playerDialog == null) {
            createNativePlayerWindow();
        }

        if (playerDialog != null && !playerDialog.isShowing()) {
            playerDialog.show();

            applyFullscreenWindowFlags(playerDialog.getWindow());

            Log.i(TAG, "Native fullscreen player window shown");
        }
    }

    /**
     * Dismissing keeps the dialog object, so a later showNativePlayerWindow shows the same dialog
     * and views again.
     */
    private void hideNativePlayerWindow() {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
            Log.i(TAG, "Native fullscreen player window hidden");
        }
    }

    /**
     * Null or empty arguments fall back to the same placeholder text the labels start with, except
     * the name, which becomes "Video". The label fields may be null when the overlay frame was
     * missing, hence each check. It must run on the UI thread because it sets view text.
     */
    private void updateNativeOverlay(
            final String videoName,
            final String watchTime,
            final String lastSync
    ) {
        if (nativeVideoName != null) {
            nativeVideoName.setText(
                    videoName == null || videoName.length() == 0
                            ? "Video"
                            : videoName
            );
        }

        if (nativeWatchTime != null) {
            nativeWatchTime.setText(
                    watchTime == null || watchTime.length() == 0
                            ? "00:00:00 / 00:00:00"
                            : watchTime
            );
        }

        if (nativeLastSync != null) {
            nativeLastSync.setText(
                    lastSync == null || lastSync.length() == 0
                            ? "Last Sync: --"
                            : lastSync
            );
        }
    }

    /**
     * Builds the recovery screen once: a near-opaque black frame holding a centred column with
     * title, message, a Retry button that starts hidden and a Back button, all inside a titleless,
     * non-cancelable dialog. It does nothing while activity is null, and callers then see
     * recoveryOverlay still null.
     */
    private void ensureRecoveryOverlay() {
        if (recoveryOverlay != null || activity == null) {
            return;
        }

        recoveryOverlay = new FrameLayout(activity);
        recoveryOverlay.setBackgroundColor(Color.argb(235, 0, 0, 0));
        // A clickable, focusable root takes all touches and key focus, so nothing underneath
        // reacts while the overlay is up.
        recoveryOverlay.setClickable(true);
        recoveryOverlay.setFocusable(true);
        recoveryOverlay.setFocusableInTouchMode(true);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp(32), dp(28), dp(32), dp(28));

        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );

        boxParams.setMargins(dp(24), 0, dp(24), 0);
        recoveryOverlay.addView(box, boxParams);

        recoveryTitle = new TextView(activity);
        recoveryTitle.setTextColor(Color.WHITE);
        recoveryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        recoveryTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        recoveryTitle.setGravity(Gravity.CENTER);
        box.addView(recoveryTitle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        recoveryMessage = new TextView(activity);
        recoveryMessage.setTextColor(Color.WHITE);
        recoveryMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        recoveryMessage.setGravity(Gravity.CENTER);
        recoveryMessage.setPadding(0, dp(16), 0, dp(12));
        box.addView(recoveryMessage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        recoveryRetryButton = new TextView(activity);
        recoveryRetryButton.setText("Retry");
        recoveryRetryButton.setTextColor(Color.WHITE);
        recoveryRetryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        recoveryRetryButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        recoveryRetryButton.setGravity(Gravity.CENTER);
        recoveryRetryButton.setPadding(dp(28), dp(12), dp(28), dp(12));
        recoveryRetryButton.setClickable(true);
        recoveryRetryButton.setFocusable(true);

        GradientDrawable retryBackground = new GradientDrawable();
        retryBackground.setColor(Color.rgb(0, 132, 74));
        retryBackground.setCornerRadius(dp(8));
        recoveryRetryButton.setBackground(retryBackground);
        recoveryRetryButton.setVisibility(View.GONE);

        box.addView(recoveryRetryButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // Retry hides the overlay before reporting "retry", leaving JavaScript to decide whether
        // to call play or repair again.
        recoveryRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRecoveryOverlayInternal();
                sendEvent("retry");
            }
        });

        recoveryBackButton = new TextView(activity);
        recoveryBackButton.setText("Back");
        recoveryBackButton.setTextColor(Color.WHITE);
        recoveryBackButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        recoveryBackButton.setGravity(Gravity.CENTER);
        recoveryBackButton.setPadding(dp(28), dp(12), dp(28), dp(12));
        recoveryBackButton.setClickable(true);
        recoveryBackButton.setFocusable(true);

        GradientDrawable backBackground = new GradientDrawable();
        backBackground.setColor(Color.rgb(75, 75, 75));
        backBackground.setCornerRadius(dp(8));
        recoveryBackButton.setBackground(backBackground);

        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        backParams.topMargin = dp(10);
        box.addView(recoveryBackButton, backParams);
        // Back reports "close", the same event as the player's close button, so JavaScript handles
        // both the same way.
        recoveryBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRecoveryOverlayInternal();
                sendEvent("close");
            }
        });
        recoveryDialog = new Dialog(activity);
        recoveryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recoveryDialog.setCancelable(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.setContentView(recoveryOverlay);

        Window recoveryWindow = recoveryDialog.getWindow();

        if (recoveryWindow != null) {
            // A transparent window with no dimming leaves the shading to the overlay's own
            // 235-alpha black background.
            recoveryWindow.setBackgroundDrawableResource(android.R.color.transparent);
            recoveryWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            recoveryWindow.setDimAmount(0.0f);
        }
    }

    /**
     * The player dialog is shown before the recovery dialog, so the recovery window opens later
     * and sits on top. The full-screen flags are applied after show because that is the step that
     * makes the window visible. Null text falls back to the same defaults the execute action uses.
     */
    private void showRecoveryOverlayInternal(
            final String title,
            final String message,
            final boolean showRetry
    ) {
        ensureRecoveryOverlay();

        if (recoveryOverlay == null || recoveryDialog == null) {
            return;
        }

        recoveryTitle.setText(title == null ? "Connection problem" : title);
        recoveryMessage.setText(message == null ? "Please wait..." : message);
        // Retry appears only when asked for, so a plain "please wait" screen offers Back alone.
        recoveryRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);

        showNativePlayerWindow();

        if (!recoveryDialog.isShowing()) {
            recoveryDialog.show();
        }

        Window recoveryWindow = recoveryDialog.getWindow();

        if (recoveryWindow != null) {
            applyFullscreenWindowFlags(recoveryWindow);

            recoveryWindow.setBackgroundDrawableResource(android.R.color.transparent);
            recoveryWindow.setDimAmount(0.0f);
        }

        recoveryOverlay.setVisibility(View.VISIBLE);
        // bringToFront and requestFocus move remote or keyboard focus onto the overlay's buttons
        // instead of the player behind it.
        recoveryOverlay.bringToFront();
        recoveryOverlay.requestFocus();
    }

    /**
     * When the dialog is showing, dismissing it is enough and the overlay keeps VISIBLE; the
     * setVisibility branch only runs when the dialog is not up. showRecoveryOverlayInternal sets
     * the overlay VISIBLE again either way.
     */
    private void hideRecoveryOverlayInternal() {
        if (recoveryDialog != null && recoveryDialog.isShowing()) {
            recoveryDialog.dismiss();
            return;
        }

        if (recoveryOverlay != null) {
            recoveryOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Makes text safe as one pipe-separated event field by turning pipes, CR and LF into spaces,
     * so "a|b" becomes "a b". Null becomes an empty field.
     */
    private String safeEventText(String value) {
        if (value == null) {
            return "";
        }

        return value
                .replace("|", " ")
                .replace("\n", " ")
                .replace("\r", " ");
    }

    /**
     * Each result keeps the callback open, so the same JavaScript handler receives every later
     * event too; without keepCallback Cordova would close it after the first.
     */
    private void sendEvent(String eventName) {
        if (eventCallback == null) {
            return;
        }

        PluginResult result = new PluginResult(PluginResult.Status.OK, eventName);
        result.setKeepCallback(true);
        eventCallback.sendPluginResult(result);
    }

    /**
     * Returns true for every known action and false otherwise, which Cordova reports as an unknown
     * action. Most branches post work to the UI thread and answer from there. getDeviceInfo,
     * setEventCallback and the argument checks answer at once on the calling thread.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
            throws JSONException {

        if (action.equals("play")) {
            final String path = args.optString(0, "");
            final int videoId = args.optInt(1, 0);
            final String videoName = args.optString(2, "");
            final String videoFileName = args.optString(3, "");

            // Missing or non-string arguments become the optString defaults, so an absent path
            // lands here as an empty string.
            if (path.length() == 0) {
                callbackContext.error("Invalid local video path");
                return true;
            }

            // Only local files are played, so remote URLs are refused before any UI work starts.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                callbackContext.error("Native player requires a local file URI/path, not an HTTP URL");
                return true;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playLocalInternal(path, videoId, videoName, videoFileName, callbackContext);
                }
            });

            return true;
        }
        if (action.equals("resume")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.play();
                        Log.i(TAG, "Native player resume command executed");
                    }

                    callbackContext.success();
                }
            });

            return true;
        }

        if (action.equals("repair")) {
            // Negative seconds are clamped to 0 before repair runs.
            final int requestedPositionSeconds = Math.max(0, args.optInt(0, 0));

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    repairLocalInternal(requestedPositionSeconds, callbackContext);
                }
            });

            return true;
        }
        if (action.equals("pause")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        // Remembers whether it was playing, so a later onResume restarts it only
                        // in that case.
                        wasPlayingBeforePause = player.isPlaying();
                        player.pause();
                    }

                    callbackContext.success();
                }
            });

            return true;
        }

        if (action.equals("stop")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stop and clear reset the player to idle with no media, but currentMediaUri
                    // is left set, so a later repair still finds the last file.
                    if (player != null) {
                        player.stop();
                        player.clearMediaItems();
                    }

                    wasPlayingBeforePause = false;

                    if (playerView != null) {
                        playerView.setVisibility(View.GONE);
                    }

                    hideNativePlayerWindow();

                    // The web view's background is made transparent again after the native window
                    // closes; webView is the field CordovaPlugin provides.
                    if (webView != null && webView.getView() != null) {
                        webView.getView().setBackgroundColor(Color.TRANSPARENT);
                    }

                    if (activity != null) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    callbackContext.success();
                }
            });

            return true;
        }

        if (action.equals("seekTo")) {
            // Seconds are clamped at 0 and widened to long before scaling, so 90 seeks to 90000
            // ms.
            final int seconds = Math.max(0, args.optInt(0, 0));

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.seekTo(seconds * 1000L);
                        callbackContext.success();
                    } else {
                        callbackContext.error("Player is not initialized");
                    }
                }
            });

            return true;
        }

        if (action.equals("getCurrentTime")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Positions are truncated to whole seconds, so 59999 ms reports 59.
                    long value = player != null ? player.getCurrentPosition() : 0L;
                    callbackContext.success((int) Math.max(0L, value / 1000L));
                }
            });

            return true;
        }

        if (action.equals("getDuration")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Media3 reports a negative duration while it is unknown, and Math.max turns
                    // it into 0; 125500 ms reports 125.
                    long value = player != null ? player.getDuration() : 0L;
                    callbackContext.success((int) Math.max(0L, value / 1000L));
                }
            });

            return true;
        }

        if (action.equals("isPlaying")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callbackContext.success(
                            player != null && player.isPlaying() ? 1 : 0
                    );
                }
            });

            return true;
        }

        if (action.equals("getPlaybackStatus")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any failure while filling the object is only logged, so the caller always
                    // gets success, with fields up to the failing one filled in.
                    JSONObject status = new JSONObject();

                    try {
                        status.put("available", player != null);
                        // playbackState is the raw Media3 constant; without a player it reports
                        // STATE_IDLE.
                        status.put("playbackState", player != null ? player.getPlaybackState() : Player.STATE_IDLE);
                        status.put("isPlaying", player != null && player.isPlaying());
                        status.put("isLoading", player != null && player.isLoading());
                        status.put("positionMs", player != null ? Math.max(0L, player.getCurrentPosition()) : 0L);
                        status.put("bufferedPositionMs", player != null ? Math.max(0L, player.getBufferedPosition()) : 0L);
                    } catch (Exception exception) {
                        Log.e(TAG, "Unable to read native playback status", exception);
                    }

                    callbackContext.success(status);
                }
            });

            return true;
        }
        if (action.equals("setEventCallback")) {
            eventCallback = callbackContext;

            // NO_RESULT with keepCallback leaves the JavaScript call open, so this callback can
            // later receive every sendEvent result.
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);

            return true;
        }

        if (action.equals("getDeviceInfo")) {
            JSONObject info = new JSONObject();

            // Runs synchronously on the calling thread, since it only reads settings and package
            // data and touches no views.
            String deviceId = Settings.Secure.getString(
                    activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            info.put("deviceId", deviceId);
            info.put("isTV", isTelevision(activity));
            info.put("appVersionCode", getVersionCode());
            info.put("appVersionName", getVersionName());

            callbackContext.success(info);
            return true;
        }

        if (action.equals("setOverlayInfo")) {
            final String videoName = args.optString(0, "");
            final String watchTime = args.optString(1, "");
            final String lastSync = args.optString(2, "");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNativeOverlay(videoName, watchTime, lastSync);
                }
            });

            // Success is sent at once, before the posted overlay update has run on the UI thread.
            callbackContext.success();
            return true;
        }

        if (action.equals("showRecoveryOverlay")) {
            final String title = args.optString(0, "Connection problem");
            final String message = args.optString(1, "Please wait...");
            final boolean showRetry = args.optBoolean(2, false);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRecoveryOverlayInternal(title, message, showRetry);
                    callbackContext.success();
                }
            });

            return true;
        }

        if (action.equals("hideRecoveryOverlay")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideRecoveryOverlayInternal();
                    callbackContext.success();
                }
            });

            return true;
        }

        // Both arguments are trimmed and must not be empty; the work that follows is posted inside
        // captureScreenshotAndUpload.
        if (action.equals("captureAndUploadScreenshot")) {
            final String screenshotApiUrl = args.optString(0, "").trim();
            final String uploadToken = args.optString(1, "").trim();

            if (screenshotApiUrl.length() == 0) {
                callbackContext.error("Screenshot API URL is required");
                return true;
            }

            if (uploadToken.length() == 0) {
                callbackContext.error("Authentication token is required");
                return true;
            }

            captureScreenshotAndUpload(screenshotApiUrl, uploadToken, callbackContext);
            return true;
        }

        return false;
    }

    private void playLocalInternal(
            String path,
            int videoId,
            String videoName,
            String videoFileName,
            CallbackContext callbackContext
    ) {
        try {
            File file;

            if (path.startsWith("file://")) {
                file = new File(Uri.parse(path).getPath());
            } else {
                file = new File(path);
            }

            if (!file.isFile() || file.length() <= 0) {
                callbackContext.error("Local file not found: " + file.getAbsolutePath());
                return;
            }

            currentVideoId = videoId;
            currentVideoName = videoName != null ? videoName : "";
            // An empty file name from JavaScript falls back to the name on disk, so error events
            // always carry some file name.
            currentFileName = videoFileName != null && videoFileName.length() > 0
                    ? videoFileName
                    : file.getName();

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            playerView.setVisibility(View.VISIBLE);

            showNativePlayerWindow();

            updateNativeOverlay(
                    currentVideoName,
                    "00:00:00 / 00:00:00",
                    "Last Sync: --"
            );

            // Stopping and clearing first drops any previous item, so setMediaItem never overlaps
            // an old one.
            player.stop();
            player.clearMediaItems();

            Uri mediaUri;

            if (path.startsWith("file://")) {
                mediaUri = Uri.parse(path);
            } else {
                mediaUri = Uri.fromFile(new File(path));
            }

            MediaItem mediaItem = MediaItem.fromUri(mediaUri);

            // Saved only after the file check passed, so repair always reuses a file that existed
            // when playback started.
            currentMediaUri = mediaUri;

            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();

            // Two delayed redraws, at 300 ms and 1200 ms, repeat the same visibility and layout
            // refresh the first-frame callback does. They run whether or not a frame has arrived
            // yet.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerView != null) {
                        playerView.setVisibility(View.VISIBLE);
                        playerView.requestLayout();
                        playerView.invalidate();
                    }
                }
            }, 300);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerView != null && player != null) {
                        playerView.setVisibility(View.VISIBLE);
                        playerView.requestLayout();
                        playerView.invalidate();
                    }
                }
            }, 1200);

            Log.i(
                    TAG,
                    "Playing local video | videoId="
                            + currentVideoId
                            + " | videoName="
                            + currentVideoName
                            + " | videoFileName="
                            + currentFileName
                            + " | path="
                            + file.getAbsolutePath()
            );

            callbackContext.success();

        } catch (Exception e) {
            Log.e(TAG, "Unable to start local video", e);

            callbackContext.error(
                    e.getMessage() != null
                            ? e.getMessage()
                            : "Unable to play local video"
            );
        }
    }

    /**
     * Rebuilds playback of currentMediaUri from scratch and resumes it at the requested second. It
     * answers the call exactly once: success on the first frame rendered after the seek, or an
     * error on a player error, an exception or a 20-second timeout. The permanent listener from
     * createPlayer stays attached throughout, so ready, playing and paused events still go to
     * JavaScript during repair.
     */
    private void repairLocalInternal(int requestedPositionSeconds, CallbackContext callbackContext) {
        if (player == null || currentMediaUri == null) {
            callbackContext.error("No current video available for repair");
            return;
        }

        final long duration = player.getDuration();
        final long requestedMs = Math.max(0L, requestedPositionSeconds * 1000L);
        // A position at or past the end is pulled back one second so playback doesn't end at once.
        // With a 120000 ms duration, a request of 150 s gives 119000 ms, and 30 s stays 30000 ms.
        // When the duration is unknown (zero or negative) the request is used unchanged.
        final long resumePositionMs = duration > 0L && requestedMs >= duration
                ? Math.max(0L, duration - 1000L)
                : requestedMs;

        Log.w(
                TAG,
                "AUTO REPAIR started | videoId=" + currentVideoId
                        + " | positionMs=" + resumePositionMs
        );

        // Re-prepares the current media, seeks once it is ready and reports back on the first
        // frame rendered after the seek, a player error or the timeout, whichever comes first.
        final Handler handler = new Handler(Looper.getMainLooper());
        // One-element arrays act as flags the anonymous classes can change. completed makes sure
        // only the first of frame, error, timeout or exception answers, and seekApplied keeps the
        // seek to the first READY.
        final boolean[] completed = new boolean[]{false};
        final boolean[] seekApplied = new boolean[]{false};
        // Holds the listener so the timeout, declared before the listener exists, can still remove
        // it.
        final Player.Listener[] repairListenerRef = new Player.Listener[1];

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (completed[0]) {
                    return;
                }

                completed[0] = true;

                // onDestroy may have released the player and cleared the field by now.
                if (repairListenerRef[0] != null && player != null) {
                    player.removeListener(repairListenerRef[0]);
                }

                Log.e(
                        TAG,
                        "AUTO REPAIR timed out waiting for first rendered frame | videoId="
                                + currentVideoId
                );

                callbackContext.error("Player recovery timed out before a video frame was rendered");
            }
        };

        final Player.Listener repairListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Only the first READY after re-preparing triggers the seek and play. Without
                // seekApplied the READY that follows the seek would seek again and loop.
                if (completed[0] || seekApplied[0]) {
                    return;
                }

                if (state == Player.STATE_READY) {
                    seekApplied[0] = true;
                    player.seekTo(resumePositionMs);
                    player.play();
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                // Media3 renders a first frame before the first READY too; only the one rendered
                // after the seek, which Media3 reports again, answers.
                if (completed[0] || !seekApplied[0]) {
                    return;
                }

                completed[0] = true;
                handler.removeCallbacks(timeout);
                // Each finishing path removes this listener, so it never outlives its one answer;
                // the next repair adds a fresh one.
                player.removeListener(this);

                if (playerView != null) {
                    playerView.setVisibility(View.VISIBLE);
                    playerView.requestLayout();
                    playerView.invalidate();
                }

                Log.i(
                        TAG,
                        "AUTO REPAIR confirmed: first frame rendered | videoId="
                                + currentVideoId
                                + " | positionMs="
                                + player.getCurrentPosition()
                );

                callbackContext.success();
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (completed[0]) {
                    return;
                }

                completed[0] = true;
                handler.removeCallbacks(timeout);
                player.removeListener(this);

                Log.e(
                        TAG,
                        "AUTO REPAIR decoder error | videoId=" + currentVideoId,
                        error
                );

                callbackContext.error(
                        error.getMessage() != null
                                ? error.getMessage()
                                : "Decoder error during recovery"
                );
            }
        };

        // Filled in before addListener and postDelayed, so the timeout can always find the
        // listener it has to remove.
        repairListenerRef[0] = repairListener;

        Log.w(
                TAG,
                "AUTO REPAIR resetting decoder | videoId=" + currentVideoId
        );

        player.addListener(repairListener);
        // The timeout is armed before prepare, so it also covers a READY or first frame that never
        // comes.
        handler.postDelayed(timeout, 20000);

        try {
            showNativePlayerWindow();

            if (playerView != null) {
                playerView.setVisibility(View.VISIBLE);
                playerView.requestLayout();
                playerView.invalidate();
            }

            // pause, stop and clear drop the current media and everything built for it, and the
            // new item is prepared but not yet played; playback restarts from the READY handler
            // once the seek is set.
            player.pause();
            player.stop();
            player.clearMediaItems();
            player.setMediaItem(MediaItem.fromUri(currentMediaUri));
            player.prepare();
        } catch (Exception exception) {
            // A listener callback may already have answered, so the exception is reported only
            // when completed is still false.
            if (!completed[0]) {
                completed[0] = true;
                handler.removeCallbacks(timeout);
                player.removeListener(repairListener);

                Log.e(TAG, "AUTO REPAIR native player failed", exception);

                callbackContext.error(
                        exception.getMessage() != null
                                ? exception.getMessage()
                                : "Native player repair failed"
                );
            }
        }
    }
    /**
     * Copies the current window's pixels into a bitmap on the UI thread, then passes the bitmap to
     * uploadScreenshotBitmap on the background thread. The player dialog's window is used while it
     * is showing, else the activity window. Android versions below 8.0 are refused, since
     * PixelCopy for a Window needs API 26.
     */
    private void captureScreenshotAndUpload(
            final String screenshotApiUrl,
            final String uploadToken,
            final CallbackContext callbackContext
    ) {
        if (activity == null) {
            callbackContext.error("Activity is not available");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callbackContext.error("Screenshot capture requires Android 8.0 or newer");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Starting screenshot capture");

                    Window window = activity.getWindow();

                    if (playerDialog != null && playerDialog.isShowing() && playerDialog.getWindow() != null) {
                        window = playerDialog.getWindow();
                    }

                    // The size comes from the decor view, which is 0 by 0 before its first layout;
                    // that case is reported as an error and nothing is captured.
                    final int width = window.getDecorView().getWidth();
                    final int height = window.getDecorView().getHeight();

                    if (width <= 0 || height <= 0) {
                        callbackContext.error("Invalid screen size");
                        return;
                    }

                    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    // PixelCopy works asynchronously and calls back on the main looper given
                    // below, so this run() returns before the copy completes.
                    android.view.PixelCopy.request(
                            window,
                            bitmap,
                            new android.view.PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(int copyResult) {
                                    Log.i(TAG, "PixelCopy result=" + copyResult);

                                    if (copyResult != android.view.PixelCopy.SUCCESS) {
                                        // The bitmap is freed on failure here; on success
                                        // uploadScreenshotBitmap frees it after compressing.
                                        bitmap.recycle();
                                        callbackContext.error("PixelCopy failed: " + copyResult);
                                        return;
                                    }

                                    uploadScreenshotBitmap(
                                            bitmap,
                                            screenshotApiUrl,
                                            uploadToken,
                                            callbackContext
                                    );
                                }
                            },
                            new Handler(Looper.getMainLooper())
                    );

                } catch (Exception exception) {
                    callbackContext.error(
                            "Screenshot capture error: "
                                    + (exception.getMessage() != null ? exception.getMessage() : "unknown error")
                    );
                }
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 70, frees it, and POSTs one multipart part named
     * "screenshot" with a bearer token and 30-second timeouts. The callback is answered from the
     * worker thread: success for any 2xx status, otherwise an error carrying the status code or
     * exception text.
     */
    private void uploadScreenshotBitmap(
            final Bitmap bitmap,
            final String screenshotApiUrl,
            final String uploadToken,
            final CallbackContext callbackContext
    ) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;

                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                    bitmap.recycle();

                    byte[] jpegBytes = outputStream.toByteArray();
                    outputStream.close();

                    // An empty result means compression failed, and the request is never sent.
                    if (jpegBytes.length == 0) {
                        callbackContext.error("Screenshot compression failed");
                        return;
                    }

                    // The boundary ends in the current time in milliseconds; the same string opens
                    // the part in fileHeader and closes the body with a trailing "--".
                    String boundary = "----VelvoroScreenshot" + System.currentTimeMillis();

                    URL url = new URL(screenshotApiUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);

                    connection.setRequestProperty(
                            "Authorization",
                            "Bearer " + uploadToken
                    );

                    connection.setRequestProperty(
                            "Content-Type",
                            "multipart/form-data; boundary=" + boundary
                    );

                    connection.setRequestProperty(
                            "Accept",
                            "application/json"
                    );

                    OutputStream stream = connection.getOutputStream();

                    // Multipart body layout: boundary line, part headers, a blank line, the raw
                    // JPEG bytes, then CRLF and the closing boundary.
                    String fileHeader = "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"screenshot\"; filename=\"screenshot.jpg\"\r\n"
                            + "Content-Type: image/jpeg\r\n\r\n";

                    stream.write(fileHeader.getBytes(StandardCharsets.UTF_8));
                    stream.write(jpegBytes);
                    stream.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    stream.flush();
                    stream.close();

                    // getResponseCode sends the request and waits for the status, within the read
                    // timeout set above.
                    int responseCode = connection.getResponseCode();

                    if (responseCode >= 200 && responseCode < 300) {
                        Log.i(TAG, "Screenshot uploaded successfully");
                        callbackContext.success("Screenshot uploaded");
                    } else {
                        Log.e(TAG, "Screenshot upload failed | HTTP " + responseCode);

                        callbackContext.error(
                                "Screenshot upload HTTP " + responseCode
                        );
                    }

                } catch (Exception exception) {
                    Log.e(TAG, "Screenshot upload error", exception);

                    callbackContext.error(
                            "Screenshot upload error: "
                                    + (exception.getMessage() != null ? exception.getMessage() : "unknown error")
                    );

                } finally {
                    // Disconnect runs on every path, including errors thrown before or during the
                    // request.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Treats the device as a TV when the current UI mode is television or the system declares the
     * leanback feature, so either signal is enough.
     */
    private boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }

        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Uses the long version code on Android 9 and up and the int field below that; any failure
     * while reading package info returns 0.
     */
    private long getVersionCode() {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            }

            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Any failure returns an empty string, which the overlay shows as "Unknown" and getDeviceInfo
     * passes on as is.
     */
    private String getVersionName() {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Notes whether the video was playing and pauses it when the activity goes to the background,
     * so onResume can restart only what was playing.
     */
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        wasPlayingBeforePause = player.isPlaying();
                        Log.i(
                                TAG,
                                "Native player paused by lifecycle | wasPlayingBeforePause="
                                        + wasPlayingBeforePause
                        );
                        player.pause();
                    }
                }
            });
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared after every resume, so a second resume without a pause
                    // in between doesn't restart playback.
                    if (player != null && wasPlayingBeforePause) {
                        player.play();
                    }

                    wasPlayingBeforePause = false;
                }
            });
        }
    }

    /**
     * Stops the upload thread at once, then posts the release of the player, windows and view to
     * the UI thread. super.onDestroy runs right after the post, before that teardown runs. Fields
     * are nulled after release, so later posted work sees no player.
     */
    @Override
    public void onDestroy() {
        try {
            backgroundExecutor.shutdownNow();
        } catch (Exception ignored) {
        }

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.release();
                        player = null;
                    }

                    if (activity != null) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    if (recoveryDialog != null) {
                        try {
                            recoveryDialog.dismiss();
                        } catch (Exception ignored) {
                        }

                        recoveryDialog = null;
                    }

                    if (playerDialog != null) {
                        try {
                            playerDialog.dismiss();
                        } catch (Exception ignored) {
                        }

                        playerDialog = null;
                    }

                    if (playerView != null) {
                        // Detaching the player from the view before dropping the reference leaves
                        // the view holding no released player.
                        playerView.setPlayer(null);
                        playerView = null;
                    }
                }
            });
        }

        super.onDestroy();
    }
}
