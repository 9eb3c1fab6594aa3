// Stand-in for NiceVideoPlayer's controller base: the overlay a player shows, told about the
// player it belongs to and about its play state.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void reset();
}
