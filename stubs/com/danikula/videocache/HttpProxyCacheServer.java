// Stand-in for danikula's AndroidVideoCache HttpProxyCacheServer (com.danikula:videocache), which
// is not served. No local caching proxy runs: getProxyUrl hands back the given URL, so playback
// streams it directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
