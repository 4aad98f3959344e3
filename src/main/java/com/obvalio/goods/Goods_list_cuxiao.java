package com.obvalio.goods;

/**
 * 促销商品列表：Goods_list 的网格，按传入的 type 取商品。
 */
public class Goods_list_cuxiao extends Goods_list {}
