/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker's picture, which nothing draws here.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
