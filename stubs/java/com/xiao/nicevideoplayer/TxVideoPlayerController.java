// Stand-in for NiceVideoPlayer's standard controller, built in code: the cover image, the title
// at the top, and a play button in the middle. Tapping play asks the player to start; since
// nothing can be played here, the controller then says so.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TxVideoPlayerController extends NiceVideoPlayerController {

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mCenterStart;
    private final TextView mError;

    public TxVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(20, 20, 20, 20);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mCenterStart = new TextView(context);
        mCenterStart.setText("\u25B6");
        mCenterStart.setTextColor(Color.WHITE);
        mCenterStart.setTextSize(40);
        addView(mCenterStart, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mCenterStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNiceVideoPlayer != null && mNiceVideoPlayer.isIdle()) {
                    mNiceVideoPlayer.start();
                }
            }
        });

        mError = new TextView(context);
        mError.setText("视频播放失败");
        mError.setTextColor(Color.WHITE);
        mError.setVisibility(View.GONE);
        addView(mError, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setImage(int resId) {
        mImage.setImageResource(resId);
    }

    public ImageView imageView() {
        return mImage;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        if (playState == NiceVideoPlayer.STATE_ERROR) {
            mCenterStart.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void reset() {
        mImage.setVisibility(View.VISIBLE);
        mCenterStart.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
    }
}
