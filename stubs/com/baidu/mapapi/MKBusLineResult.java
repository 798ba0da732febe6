// Stand-in for the map SDK's com.baidu.mapapi.MKBusLineResult: the result of a bus line search (not made by this stand-in).
package com.baidu.mapapi;

public class MKBusLineResult {
}
