package com.dralenia.tvclient.beans;

/**
 * 我的卡包实体
 */
public class MyCardsBean {

}
