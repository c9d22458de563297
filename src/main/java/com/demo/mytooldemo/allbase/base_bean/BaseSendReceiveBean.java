package com.demo.mytooldemo.allbase.base_bean;

/**
 * The event that AllBaseActivity receives from EventBus and hands to onMessage.
 */
public class BaseSendReceiveBean {
}
