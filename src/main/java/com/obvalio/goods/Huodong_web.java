package com.obvalio.goods;

import com.obvalio.ad.Ad_MyWebView;

/**
 * 活动网页：与 Ad_MyWebView 相同，读 ad_url。
 */
public class Huodong_web extends Ad_MyWebView {}
