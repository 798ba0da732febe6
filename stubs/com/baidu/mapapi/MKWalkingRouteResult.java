// Stand-in for the map SDK's com.baidu.mapapi.MKWalkingRouteResult: the result of a walking route search (not made by this stand-in).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
