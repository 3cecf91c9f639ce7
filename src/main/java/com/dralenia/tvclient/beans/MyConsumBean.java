package com.dralenia.tvclient.beans;

/**
 * 我的消费实体
 */
public class MyConsumBean {

}
