/*
 * Stand-in for the TV's part, which no registry serves: an H.264 and an AAC decoder registered
 * with Robolectric's MediaCodec shadows, and a display surface handed to the PlayerView's
 * TextureView.
 */
package com.velvoro.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.view.TextureView;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.ui.PlayerView;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

final class TvDevice {

    private TvDevice() {
    }

    static void installDecoders() {
        // Media3 keeps decoder lists in a static cache that outlives Robolectric's reset.
        MediaCodecUtil.clearDecoderInfoCache();

        // Bytes are passed through: frames carry no pictures, only their timing.
        addDecoder("test.h264.decoder",
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible},
                (in, out) -> out.put(in),
                profile(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCLevel4),
                profile(CodecProfileLevel.AVCProfileConstrainedBaseline,
                        CodecProfileLevel.AVCLevel4));

        // Each access unit becomes one whole frame of silent 16-bit PCM.
        addDecoder("test.aac.decoder",
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2),
                null,
                (in, out) -> {
                    in.position(in.limit());
                    out.put(new byte[2048]);
                },
                profile(CodecProfileLevel.AACObjectLC, 0));
    }

    /** Hands a surface to the PlayerView's TextureView, as the display does once it is laid out. */
    static void attachSurface(PlayerView playerView) {
        TextureView textureView = (TextureView) playerView.getVideoSurfaceView();
        textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 64, 64);
    }

    private static void addDecoder(String name, MediaFormat format, int[] colorFormats,
            ShadowMediaCodec.CodecConfig.Codec codec, CodecProfileLevel... profiles) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setProfileLevels(profiles)
                        .setColorFormats(colorFormats)
                        .build())
                .build());
        ShadowMediaCodec.addDecoder(
                name, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, codec));
    }

    private static CodecProfileLevel profile(int profile, int level) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }
}
