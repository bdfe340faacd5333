/*
 * Replaces the stock media controller's controls with its own play/pause and fullscreen buttons
 * for a SASVideoView. init builds both buttons and their click handlers. setAnchorView then
 * reshapes the framework layout, hiding the first row and moving the custom buttons into the
 * second row around the time labels and progress bar. setMediaPlayer records which SASVideoView is
 * attached, and that reference drives the play/pause icon, the fullscreen visibility rule in
 * updateFullscreenButton and both click handlers. The fullscreen icon and the enter/exit choice
 * follow mFullscreenState, which only setFullscreenState changes.
 */
package com.smartadserver.android.videolibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SASMediaController extends MediaController {
    private ImageButton mFullscreenButton;
    private ImageButton mPlayPauseButton;
    private View.OnClickListener mFullscreenClickListener;
    private View.OnClickListener mPlayPauseClickListener;
    private boolean mShowFullscreenButton = true;
    /**
     * Set by setMediaPlayer; null when the player is not a SASVideoView, which disables both click
     * handlers and hides the fullscreen button.
     */
    SASVideoView mAttachedSASVideoView = null;
    boolean mFullscreenState = false;
    private ProgressBar mProgress;

    public SASMediaController(Context context) {
        super(context);
        this.init(context);
    }

    public SASMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public SASMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        this.init(context);
    }

    private void init(Context context) {
        this.mFullscreenButton = new ImageButton(context);
        this.mFullscreenButton.setImageBitmap(SASBitmapResources.ENTER_FULLSCREEN_ICON);
        this.mFullscreenButton.setOnClickListener(this.mFullscreenClickListener);
        this.mFullscreenButton.setBackgroundDrawable(null);
        // Both buttons share these params; -2 is WRAP_CONTENT for width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        float density = this.getResources().getDisplayMetrics().density;
        this.mFullscreenButton.setLayoutParams(layoutParams);
        // Reads mFullscreenState at click time: false asks the attached view's
        // FullscreenModeHandler to enter fullscreen, true asks it to exit. It does not flip the
        // state itself, so the icon changes only when setFullscreenState is called. Without an
        // attached view or handler the click does nothing.
        this.mFullscreenClickListener = new OnClickListener() {
            public void onClick(View v) {
                if (!SASMediaController.this.mFullscreenState) {
                    if (SASMediaController.this.mAttachedSASVideoView != null) {
                        SASVideoView.FullscreenModeHandler handler = SASMediaController.this.mAttachedSASVideoView.getFullscreenModeHandler();
                        if (handler != null) {
                            handler.enterFullscreen();
                        }
                    }
                } else if (SASMediaController.this.mAttachedSASVideoView != null) {
                    SASVideoView.FullscreenModeHandler handler = SASMediaController.this.mAttachedSASVideoView.getFullscreenModeHandler();
                    if (handler != null) {
                        handler.exitFullscreen();
                    }
                }

            }
        };
        // Scale grows with screen density, e.g. density 2.0 gives 1.0 and density 3.0 gives 1.5.
        this.mFullscreenButton.setScaleX((float) (0.5D * (double) density));
        this.mFullscreenButton.setScaleY((float) (0.5D * (double) density));
        // Four density-independent pixels truncated to whole pixels, e.g. density 2.625 gives
        // 10.5, stored as 10.
        int padding = (int) (4.0F * this.getResources().getDisplayMetrics().density);
        this.mFullscreenButton.setPadding(padding, padding, padding, padding);
        // Attaches the click handler now that the field holds it.
        this.mFullscreenButton.setOnClickListener(this.mFullscreenClickListener);
        this.updateFullscreenButton();
        this.mPlayPauseButton = new ImageButton(context);
        this.mPlayPauseButton.setImageBitmap(SASBitmapResources.PAUSE_ICON);
        this.mPlayPauseButton.setBackgroundDrawable(null);
        this.mPlayPauseButton.setLayoutParams(layoutParams);
        this.mPlayPauseButton.setScaleX((float) (0.5D * (double) density));
        this.mPlayPauseButton.setScaleY((float) (0.5D * (double) density));
        this.mPlayPauseButton.setPadding(padding, padding, padding, padding);
        // Toggles playback on the attached view, then refreshes the icon to match the new state.
        this.mPlayPauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SASMediaController.this.mAttachedSASVideoView != null) {
                    if (SASMediaController.this.mAttachedSASVideoView.isPlaying()) {
                        SASMediaController.this.mAttachedSASVideoView.pause();
                    } else {
                        SASMediaController.this.mAttachedSASVideoView.start();
                    }

                    SASMediaController.this.updatePlayPauseButton();
                }

            }
        });
    }

    /**
     * Shows the pause icon while the video plays and the play icon otherwise; does nothing until a
     * SASVideoView is attached.
     */
    final void updatePlayPauseButton() {
        if (this.mPlayPauseButton != null && this.mAttachedSASVideoView != null) {
            if (this.mAttachedSASVideoView.isPlaying()) {
                this.mPlayPauseButton.setImageBitmap(SASBitmapResources.PAUSE_ICON);
            } else {
                this.mPlayPauseButton.setImageBitmap(SASBitmapResources.PLAY_ICON);
            }
        }

    }

    public boolean isShowFullscreenButton() {
        return this.mShowFullscreenButton;
    }

    /**
     * Relies on the framework layout: child 0 is a LinearLayout whose first row holds the stock
     * transport buttons. Its second row holds TextViews at indexes 0 and 2 and the progress view
     * at index 1. A different layout makes these casts throw ClassCastException.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        LinearLayout anchorLayout = (LinearLayout)super.getChildAt(0);
        LinearLayout row1 = (LinearLayout)anchorLayout.getChildAt(0);
        // 8 is View.GONE, so the whole row of stock buttons is hidden and takes no space.
        row1.setVisibility(8);
        LinearLayout row2 = (LinearLayout)anchorLayout.getChildAt(1);
        int padding = (int) (4.0F * this.getResources().getDisplayMetrics().density);
        int margin = (int) (3.0F * this.getResources().getDisplayMetrics().density);
        View progressView = row2.getChildAt(1);
        TextView time = (TextView)row2.getChildAt(0);
        TextView time_current = (TextView)row2.getChildAt(2);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)time.getLayoutParams();
        // 17 is Gravity.CENTER; both time labels and the progress bar are centered in the row, and
        // the labels get a 3 dp bottom margin.
        params1.gravity = 17;
        params1.bottomMargin = margin;
        params1 = (LinearLayout.LayoutParams)time_current.getLayoutParams();
        params1.gravity = 17;
        params1.bottomMargin = margin;
        params1 = (LinearLayout.LayoutParams)progressView.getLayoutParams();
        params1.gravity = 17;
        progressView.setLayoutParams(params1);
        row2.setPadding(padding, padding, padding, padding);
        if (this.mShowFullscreenButton) {
            // A view can have only one parent, so the button is detached from any earlier row
            // before being added; adding it while still attached would throw on a repeated
            // setAnchorView.
            ViewParent fullscreenParent = this.mFullscreenButton.getParent();
            if (fullscreenParent != null && fullscreenParent instanceof ViewGroup) {
                ((ViewGroup)fullscreenParent).removeView(this.mFullscreenButton);
            }

            this.mFullscreenButton.setPadding(padding, padding, padding, padding);
            row2.addView(this.mFullscreenButton);
        }

        // Find the stock pause button of the hidden row so it can be replaced by our own one.
        ImageButton pauseButton = null;

        // Matches by resource name, so an ImageButton qualifies only if its id name contains pause
        // and a SASVideoView is attached; the last match wins.
        for(int i = 0; i < row1.getChildCount(); ++i) {
            View child = row1.getChildAt(i);
            if (child instanceof ImageButton && !child.equals(this.mFullscreenButton)) {
                ImageButton ib = (ImageButton)child;
                String res = this.getResources().getResourceName(ib.getId());
                if (res.contains("pause") && this.mAttachedSASVideoView != null) {
                    pauseButton = ib;
                }
            }
        }

        if (pauseButton != null) {
            ViewParent pauseParent = pauseButton.getParent();
            if (pauseParent != null && pauseParent instanceof ViewGroup) {
                ((ViewGroup)pauseParent).removeView(pauseButton);
            }
        }

        // Detached from any previous row for the same one-parent reason as the fullscreen button.
        ViewParent playPauseParent = this.mPlayPauseButton.getParent();
        if (playPauseParent != null && playPauseParent instanceof ViewGroup) {
            ((ViewGroup)playPauseParent).removeView(this.mPlayPauseButton);
        }

        this.mPlayPauseButton.setPadding(padding, padding, padding, padding);
        // Index 0 places play/pause before the first time label.
        row2.addView(this.mPlayPauseButton, 0);
    }

    /**
     * Only swaps the icon and the flag read by the fullscreen click handler; it does not change
     * the video's layout.
     */
    public void setFullscreenState(boolean fullscreenState) {
        this.mFullscreenState = fullscreenState;
        if (this.mFullscreenState) {
            this.mFullscreenButton.setImageBitmap(SASBitmapResources.EXIT_FULLSCREEN_ICON);
        } else {
            this.mFullscreenButton.setImageBitmap(SASBitmapResources.ENTER_FULLSCREEN_ICON);
        }

    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // A SASVideoView becomes the attached view. Another player is passed on only if it is not
        // the attached view's internal video view, so re-registering that inner view keeps the
        // wrapper attached and leaves the super player unchanged.
        if (player instanceof SASVideoView) {
            this.mAttachedSASVideoView = (SASVideoView)player;
            super.setMediaPlayer(player);
        } else if (this.mAttachedSASVideoView == null || this.mAttachedSASVideoView.getInternalVideoView() != player) {
            this.mAttachedSASVideoView = null;
            super.setMediaPlayer(player);
        }

        this.updateFullscreenButton();
    }

    public void setShowFullscreenButton(boolean showFullscreenButton) {
        this.mShowFullscreenButton = showFullscreenButton;
        this.updateFullscreenButton();
    }

    @Override
    public void show(int timeout) {
        // Playback may have changed while the controller was hidden, so the icon is refreshed on
        // each show.
        super.show(timeout);
        this.updatePlayPauseButton();
    }

    public void updateFullscreenButton() {
        // Visible (0) only when the button is enabled, a SASVideoView is attached and that view
        // has a fullscreen handler; otherwise GONE (8).
        if (this.mShowFullscreenButton && this.mAttachedSASVideoView != null && this.mAttachedSASVideoView.getFullscreenModeHandler() != null) {
            this.mFullscreenButton.setVisibility(0);
        } else {
            this.mFullscreenButton.setVisibility(8);
        }

    }
}
