/*
 * A screen whose initData and initView hooks do nothing.
 */
package com.belribex.anycam;

/**
 * 设置页。应用里只用到它的类名（更新对话框据此区分来源）。
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
    }
}
