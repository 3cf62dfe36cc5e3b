// Stand-in for the Baidu map SDK's BitmapDescriptor (the location marker icon): only a type; the app passes null.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
