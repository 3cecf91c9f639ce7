package com.dralenia.tvclient.ui.act.im;

/**
 * 更新页面
 */
public interface NoticeAccountFragment {
    /**
     * @param isContactMe   true contact me (联系我) ,  false my pics (我的赞)
     */
    void noticeData(boolean isContactMe);
}
