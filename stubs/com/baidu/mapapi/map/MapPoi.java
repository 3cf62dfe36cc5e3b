// Stand-in for the Baidu map SDK's MapPoi: only a type in a listener signature; no POIs exist without a renderer.
package com.baidu.mapapi.map;

public class MapPoi {
}
