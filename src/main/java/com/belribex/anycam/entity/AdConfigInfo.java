package com.belribex.anycam.entity;

/**
 * 一个广告位的配置。应用不读取它的任何字段。
 */
public class AdConfigInfo {
}
