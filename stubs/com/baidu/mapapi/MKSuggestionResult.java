// Stand-in for the map SDK's com.baidu.mapapi.MKSuggestionResult: the result of a suggestion search (not made by this stand-in).
package com.baidu.mapapi;

public class MKSuggestionResult {
}
