/*
 * Inflates the incoming-call layout, fills in the caller's number and name, plays the stored call
 * video, and shows or hides the inflated layout as a full-screen system window through the shared
 * FloatWindowManager. A caller builds the view, then uses addToWindow, setCallInfo and playVideo.
 * Either button passes the decision to CallSchemeManager, removes the overlay and stops
 * CallFloatService. The window holds rootView, the inflated layout, not this FrameLayout, so every
 * visual change here targets rootView.
 */
package com.dordario.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.dordario.util.PrefsUtil;
import com.dordario.call.scheme.CallSchemeManager;
import com.dordario.call.service.CallFloatService;
import com.dordario.plue.R;

public class CallFloatView extends FrameLayout {
    private FloatWindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    /**
     * Public so callers can drive playback directly. It lives inside rootView.
     */
    public IjkVideoView videoPlayer;
    private TextView operatorText, numberText, rejectButton, acceptButton;

    public CallFloatView(final Context context) {
        super(context);
        // Inflated with no parent, so the layout root's own layout params are not applied;
        // addToWindow supplies the window params instead. rootView is never added as a child of
        // this FrameLayout, so the widgets below are looked up in the inflated tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.call_view_layout, null);
        videoPlayer = rootView.findViewById(R.id.videoPlayer);
        operatorText = rootView.findViewById(R.id.txtOperator);
        numberText = rootView.findViewById(R.id.txtNumber);
        rejectButton = rootView.findViewById(R.id.btnReject);
        acceptButton = rootView.findViewById(R.id.btnAccept);
        // The singleton keeps whichever context first created it; this context is only used if
        // none existed yet.
        windowManager = FloatWindowManager.getInstance(context);

        rejectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // A failure in the scheme manager is only logged, so the overlay is still
                    // removed and the service still stopped.
                    CallSchemeManager.getInstance(context).acceptRemote(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                removeFromWindow();
                context.stopService(new Intent(context,
                        CallFloatService.class));
            }
        });
        acceptButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    CallSchemeManager.getInstance(context).acceptCall(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                removeFromWindow();
                context.stopService(new Intent(context,
                        CallFloatService.class));
            }
        });

    }

    public void playVideo() {
        // PrefsUtil returns an empty string for an unset key, and that value goes to the player
        // unchanged.
        String callVideoPath = PrefsUtil.getString("call_video_path");
        videoPlayer.setUrl(callVideoPath);

        videoPlayer.setScreenScale(3);
        videoPlayer.start();
    }

    public void setCallInfo(String num, String operator) {
        // Concatenating with "" turns a null argument into the text "null" instead of throwing.
        numberText.setText("" + num);
        operatorText.setText("" + operator);
    }

    public void addToWindow() {
        // 取得LayoutParams对象
        layoutParams = new WindowManager.LayoutParams();

        // 参考常用五个坐标位
        layoutParams.gravity = Gravity.CENTER;

        // 设置起始位置的坐标值
        layoutParams.x = 0;
        layoutParams.y = 0;
        // From Android 8.0 (O), app-drawn overlay windows use TYPE_APPLICATION_OVERLAY in place of
        // TYPE_PHONE. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // No FLAG_NOT_FOCUSABLE is set, so the overlay can take focus and touches over the screen
        // it covers.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 将View加入至WindowManager
        windowManager.addView(rootView, layoutParams);
    }

    public void removeFromWindow() {
        // Releases whatever player the library's VideoViewManager tracks, then detaches rootView.
        // If rootView was never added, FloatWindowManager logs the failure and returns false,
        // which is ignored here.
        VideoViewManager.instance().releaseVideoPlayer();
        windowManager.removeView(rootView);
    }

    /**
     * 设置透明度
     */
    public void setAlpha(int alpha) {
        // Takes a percentage and clamps it to 0.1–0.9 on rootView: 95 gives 0.9, 5 gives 0.1, 50
        // gives 0.5. It overloads View.setAlpha(float) rather than overriding it.
        final float alphaValue = (float) (alpha / 100.0);
        if (alpha >= 90) {
            rootView.setAlpha(0.9f);
        }

        if (alpha <= 10) {
            rootView.setAlpha(0.1f);
        }

        if (10 < alpha && alpha < 90) {
            rootView.setAlpha(alphaValue);
        }
    }
}
