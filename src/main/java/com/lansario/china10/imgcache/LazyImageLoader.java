package com.lansario.china10.imgcache;

/**
 * 图片延迟加载器:App 启动时创建,图片的实际加载由 App.imageLoader 完成
 */
public class LazyImageLoader {
}
