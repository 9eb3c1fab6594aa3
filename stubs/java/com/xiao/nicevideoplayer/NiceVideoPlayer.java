// Stand-in for NiceVideoPlayer. It plays nothing: there is no decoder here (the library's
// ijkplayer is native code), so start() goes straight to the error state, which the controller
// shows. It keeps the url, headers and player type it is set up with.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {

    public static final int TYPE_IJK = 111;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;

    private int mPlayerType = TYPE_IJK;
    private int mCurrentState = STATE_IDLE;
    private String mUrl;
    private Map<String, String> mHeaders;
    private NiceVideoPlayerController mController;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        mController.reset();
        mController.setNiceVideoPlayer(this);
        addView(mController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isIdle() {
        return mCurrentState == STATE_IDLE;
    }

    public void start() {
        if (mCurrentState != STATE_IDLE) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mCurrentState = STATE_ERROR;
        if (mController != null) {
            mController.onPlayStateChanged(mCurrentState);
        }
    }

    public void release() {
        mCurrentState = STATE_IDLE;
        if (mController != null) {
            mController.reset();
        }
    }
}
