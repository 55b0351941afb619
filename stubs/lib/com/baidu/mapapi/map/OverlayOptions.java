/*
 * Stand-in of Baidu's OverlayOptions (com.baidu.mapapi.map): base of what is added to the BaiduMap
 * stand-in.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
