/*
 * Stand-in for the Baidu search SDK's transit route result (never asked for here).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
