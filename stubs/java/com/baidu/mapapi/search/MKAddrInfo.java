/*
 * Plain stand-in for the Baidu map SDK (renderer), written from the app's callers.
 * Appears only as a parameter type of MKSearchListener; MKSearch never produces one.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
