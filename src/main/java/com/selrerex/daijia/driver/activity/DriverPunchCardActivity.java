package com.selrerex.daijia.driver.activity;

/**
 * 司机打卡界面
 */
public class DriverPunchCardActivity extends BaseActivity {
}
