/*
 * Keeps one process-wide floating download window. createDownLoadWindow adds it to the screen,
 * updateView writes the download position, waiting count or progress into it, and
 * removeSmallWindow takes it off. All state is static, so every caller shares the window, its
 * layout params and the cached WindowManager. updateView does nothing until a window has been
 * created.
 */
package com.dralenia.tvclient.windows;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.bean.DownInfosBean;

/**
 * MyWindowManager是一个管理悬浮窗口的工具类，它把添加悬浮窗口、删除悬浮窗口、以及更新悬浮窗口的方法都封装在里面，
 * 另外还提供了用于判断悬浮窗口是否创建的方法
 */
public class MyWindowManager {

    /**
     * Last download position and waiting count passed to updateView; both are rewritten on every
     * updateView call made while the window exists.
     */
    public static int currentSize = 0;
    public static int leftSize = 0;
    /**
     * 小悬浮窗View的实例
     */
    private static FloatWindowSmallView downLoadWindow;

    /**
     * 小悬浮窗View的参数
     */
    private static LayoutParams downLoadWindowParams;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager mWindowManager;

    public static int getCurrentSize() {
        return currentSize;
    }

    public static void setCurrentSize(int currentSize) {
        MyWindowManager.currentSize = currentSize;
    }

    public static int getLeftSize() {
        return leftSize;
    }

    public static void setLeftSize(int leftSize) {
        MyWindowManager.leftSize = leftSize;
    }


    /**
     * 创建下载窗口，根据需求进行调整
     *
     * @param context 必须为应用程序的Context.
     */
    @SuppressWarnings("deprecation")
    public static void createDownLoadWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Calling this again while a window exists does nothing, so the view is only ever added
        // once.
        if (downLoadWindow == null) {
            downLoadWindow = new FloatWindowSmallView(context);
            // Params outlive removal, so a re-created window reuses the first position and flags
            // rather than recomputing them from the current screen size.
            if (downLoadWindowParams == null) {
                downLoadWindowParams = new LayoutParams();
                downLoadWindowParams.type = LayoutParams.TYPE_PHONE;
                downLoadWindowParams.format = PixelFormat.RGBA_8888;
                // Not-touch-modal lets touches outside the window reach the windows behind it.
                downLoadWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE; //设置不能获取焦点
                downLoadWindowParams.width = LayoutParams.WRAP_CONTENT;
                downLoadWindowParams.height = LayoutParams.WRAP_CONTENT;
                // For example, on a 1920x1080 screen x is 640 and y is 1080 - 650 = 430.
                downLoadWindowParams.x = screenWidth / 3;
                downLoadWindowParams.y = screenHeight - 650;
            }
            downLoadWindow.setParams(downLoadWindowParams);
            windowManager.addView(downLoadWindow, downLoadWindowParams);
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context 必须为应用程序的Context.
     */
    public static void removeSmallWindow(Context context) {
        if (downLoadWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(downLoadWindow);
            // Clearing the reference lets createDownLoadWindow build a fresh view next time and
            // makes isWindowShowing return false.
            downLoadWindow = null;
        }
    }

    /**
     * 更新小悬浮窗上的下载信息：为true时更新下载序号和等待数量，否则更新下载进度。
     *
     * @param context 可传入应用程序上下文。
     */
    public static void updateView(Context context, DownInfosBean downBean, boolean updateSize) {
        if (downLoadWindow != null) {
            TextView percentView = (TextView) downLoadWindow.findViewById(R.id.percent);
            ProgressBar pb = (ProgressBar) downLoadWindow.findViewById(R.id.progress);
            TextView waitingSizeView = (TextView) downLoadWindow.findViewById(R.id.waiting_size);
            // Sizes are recorded before the branch, so they change even on progress-only updates.
            setCurrentSize(downBean.downPos);
            setLeftSize(downBean.waitingPos);
            if (updateSize) {
                percentView.setText("下载第" + downBean.downPos + "个");
                waitingSizeView.setText("等待下载" + downBean.waitingPos + "个");
            } else {
                // Progress should be in 0–100, since the bar's maximum is 100.
                pb.setProgress(downBean.progress);
            }
        }
    }

    /**
     * 是否有下载悬浮窗显示在屏幕上。
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isWindowShowing() {
        return downLoadWindow != null;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 必须为应用程序的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // The WindowManager from the first context is cached and reused for all later calls,
        // whatever context they pass.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

}
