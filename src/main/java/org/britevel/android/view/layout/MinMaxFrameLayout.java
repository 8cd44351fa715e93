/*
 * Switches a video window between filling its parent and a small 160 x 90 dp box anchored to the
 * bottom left or bottom right corner. The video variants also open or close the fragment's control
 * menu. init supplies the parent and the corner. Without it the small window goes bottom right and
 * is not brought to the front. Layout params are cast to FrameLayout params, so the parent must be
 * a FrameLayout.
 */
package org.britevel.android.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galbedex.tower.basekit.utils.common.ScreenUtils;

import org.britevel.android.fragments.video.BaseVideoFragment;

/**
 * 视频窗口的布局
 */

public class MinMaxFrameLayout extends FrameLayout {

    /**
     * Minimized size, a 16:9 box converted from dp to pixels.
     */
    private final int mMinWidth = ScreenUtils.dip2px(getContext(), 160);
    private final int mMinHeight = ScreenUtils.dip2px(getContext(), 90);

    private boolean isStartLeft;
    private FrameLayout parentFrameLayout;

    public MinMaxFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void init(FrameLayout parentFrameLayout, boolean isStartLeft) {
        this.parentFrameLayout = parentFrameLayout;
        this.isStartLeft = isStartLeft;
    }


    /**
     * 视频放大模式
     * 先放大窗口
     * 再打开视频控制菜单
     */
    public void setVideoMaximum(BaseVideoFragment videoFragment) {
        // A null fragment leaves both the window and the menu unchanged.
        if (videoFragment != null) {
            //先放大窗口
            setWindowMaximum();
            //再打开视频控制菜单
            videoFragment.openControl();
        }
    }


    //放大窗口
    public void setWindowMaximum() {
        // Only width and height are reset; any gravity set while minimized stays in the params.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }


    /**
     * 视频缩小模式
     */
    public void setVideoMinimize(BaseVideoFragment videoFragment) {
        if (videoFragment != null) {
            //缩小窗口
            setWindowMinimize(isStartLeft);
            //关闭视频控制菜单
            videoFragment.closeControl();
        }
    }

    //缩小窗口
    public void setWindowMinimize(boolean isStartLeft) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = mMinWidth;
        params.height = mMinHeight;
        // This replaces any earlier gravity rather than combining with it.
        params.gravity = Gravity.BOTTOM | (isStartLeft ? Gravity.LEFT : Gravity.RIGHT);
        setLayoutParams(params);
        // Moves this view last among the parent's children, so it draws on top of them.
        if (parentFrameLayout != null)
            parentFrameLayout.bringChildToFront(this);
    }
}
