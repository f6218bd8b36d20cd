/*
 * Measures a SurfaceView to fit its parent by the chosen ratio and passes its surface to the
 * player bound to it. setAspectRatio and setVideoSize store values and request a new layout, which
 * onMeasure turns into a size. The surface callbacks track surfaceReady, so whichever comes later,
 * bindPlayer or surfaceCreated, calls setDisplay.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The surface the player draws on, sized inside its parent by the aspect ratio mode: 0 keeps the
 * video's own ratio (the whole parent while the video size is unknown), 4 is 16:9, 5 is 4:3 and 6
 * stretches over the whole parent. It hands its surface to the bound player whenever it exists.
 */
public final class RenderView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;
    public static final int AR_STRETCH = 6;

    private int aspectRatio = AR_ASPECT_FIT_PARENT;
    private int videoWidth;
    private int videoHeight;
    private IMediaPlayer player;
    /**
     * True between surfaceCreated and surfaceDestroyed; bindPlayer reads it to decide whether
     * setDisplay can happen now.
     */
    private boolean surfaceReady;

    public RenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        requestLayout();
    }

    /**
     * Gives the surface to mp at once when it is ready, else as soon as it is; null unbinds.
     */
    public void bindPlayer(IMediaPlayer mp) {
        this.player = mp;
        if (mp != null && surfaceReady) {
            mp.setDisplay(getHolder());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        float ratio;
        // Modes other than 4, 5 and 6, unknown values included, fall to the video's own ratio.
        switch (aspectRatio) {
            case AR_16_9_FIT_PARENT:
                ratio = 16F / 9F;
                break;
            case AR_4_3_FIT_PARENT:
                ratio = 4F / 3F;
                break;
            case AR_STRETCH:
                // A zero ratio skips the fitting below, so the view takes the whole measured size.
                ratio = 0F;
                break;
            default:
                ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0F;
                break;
        }
        // The box is shrunk on the side that is too long for the ratio. Example: a 1920x1080
        // parent in 4:3 gives 1920/1080 ≈ 1.78 > 1.33, so width becomes (int)(1080 × 1.333) = 1440
        // and height stays 1080.
        if (ratio > 0F && width > 0 && height > 0) {
            if ((float) width / height > ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Detaches the display before the surface goes away, so the player is not left holding the
        // destroyed surface.
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
