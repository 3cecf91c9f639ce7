package com.dralenia.tvclient.beans;

/**
 * 我的图片详情
 */
public class MyPicsbean {

    public String headimg;// 头像
    public String dearname;// 用户名
    public String device;// 设备
    public String id;// 唯一ID
    public String userid;// 用户ID
    public int usercomment_num;// 评论人数
    public int clickpraise_num;// 点赞数目
    /**
     * isopen and isClickPraise are 0/1 ints, defaulting to 0.
     */
    public int isopen;// 是否公开 0：否 1：是 
    public String filekey;// 图片地址
    public String type;// 类型
    public String lbs_dst;// 图片地址
    public String push_time;// 推送时间
    public String lbs_src;
    public int isClickPraise;// 我是否点赞
    public int tvcomment_num;// 电视端评论数量
    /**
     * Per their comments, filekey and lbs_dst both hold an image address.
     */
    public String filekeyUrl;//网络图片的路径
}
