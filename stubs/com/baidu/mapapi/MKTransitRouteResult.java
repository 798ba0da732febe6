// Stand-in for the map SDK's com.baidu.mapapi.MKTransitRouteResult: the result of a transit route search (not made by this stand-in).
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
