// Stand-in for the vendor Bluetooth SDK (not served): progress of a scan.
package com.dravaren.bluetooth.vtxtdevicesdk.search.response;

import com.dravaren.bluetooth.vtxtdevicesdk.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
