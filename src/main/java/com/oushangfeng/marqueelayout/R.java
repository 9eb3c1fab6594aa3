package com.oushangfeng.marqueelayout;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    /**  alpha animation */
    public static final int enableAlphaAnim=0x7f0101c4;
    /**  scale animation */
    public static final int enableScaleAnim=0x7f0101c5;
    /**  marquee orientation */
    public static final int orientation=0x7f0101c3;
    /**  scroll time */
    public static final int scrollTime=0x7f0101c2;
    /**  switch time */
    public static final int switchTime=0x7f0101c1;
  }
  public static final class id {
    private id() {}

    public static final int down=0x7f100094;
    public static final int left=0x7f100040;
    public static final int right=0x7f100041;
    public static final int up=0x7f10003b;
  }
  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher=0x7f030000;
  }
  public static final class styleable {
    private styleable() {}

    /** Attributes that can be used with a MarqueeLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MarqueeLayout_enableAlphaAnim com.oushangfeng.marqueelayout:enableAlphaAnim}</code></td><td>alpha animation</td></tr>
           <tr><td><code>{@link #MarqueeLayout_enableScaleAnim com.oushangfeng.marqueelayout:enableScaleAnim}</code></td><td>scale animation</td></tr>
           <tr><td><code>{@link #MarqueeLayout_orientation com.oushangfeng.marqueelayout:orientation}</code></td><td>marquee orientation</td></tr>
           <tr><td><code>{@link #MarqueeLayout_scrollTime com.oushangfeng.marqueelayout:scrollTime}</code></td><td>scroll time</td></tr>
           <tr><td><code>{@link #MarqueeLayout_switchTime com.oushangfeng.marqueelayout:switchTime}</code></td><td>switch time</td></tr>
           </table>
           @see #MarqueeLayout_enableAlphaAnim
           @see #MarqueeLayout_enableScaleAnim
           @see #MarqueeLayout_orientation
           @see #MarqueeLayout_scrollTime
           @see #MarqueeLayout_switchTime
         */
    public static final int[] MarqueeLayout = {
      0x7f0101c1, 0x7f0101c2, 0x7f0101c3, 0x7f0101c4,
      0x7f0101c5
    };
    /**
          <p>This symbol is the offset where the {@link com.oushangfeng.marqueelayout.R.attr#enableAlphaAnim}
          attribute's value can be found in the {@link #MarqueeLayout} array.

          @attr description
          alpha animation
          @see com.oushangfeng.marqueelayout.R.styleable#MarqueeLayout
        */
    public static final int MarqueeLayout_enableAlphaAnim = 3;
    /**
          <p>This symbol is the offset where the {@link com.oushangfeng.marqueelayout.R.attr#enableScaleAnim}
          attribute's value can be found in the {@link #MarqueeLayout} array.

          @attr description
          scale animation
          @see com.oushangfeng.marqueelayout.R.styleable#MarqueeLayout
        */
    public static final int MarqueeLayout_enableScaleAnim = 4;
    /**
          <p>This symbol is the offset where the {@link com.oushangfeng.marqueelayout.R.attr#orientation}
          attribute's value can be found in the {@link #MarqueeLayout} array.

          @attr description
          marquee orientation
          @see com.oushangfeng.marqueelayout.R.styleable#MarqueeLayout
        */
    public static final int MarqueeLayout_orientation = 2;
    /**
          <p>This symbol is the offset where the {@link com.oushangfeng.marqueelayout.R.attr#scrollTime}
          attribute's value can be found in the {@link #MarqueeLayout} array.

          @attr description
          scroll time
          @see com.oushangfeng.marqueelayout.R.styleable#MarqueeLayout
        */
    public static final int MarqueeLayout_scrollTime = 1;
    /**
          <p>This symbol is the offset where the {@link com.oushangfeng.marqueelayout.R.attr#switchTime}
          attribute's value can be found in the {@link #MarqueeLayout} array.

          @attr description
          switch time
          @see com.oushangfeng.marqueelayout.R.styleable#MarqueeLayout
        */
    public static final int MarqueeLayout_switchTime = 0;
  }
}
