// Stands in for OkGo's GET request: here just the url a download task fetches.
package com.lzy.okgo.request;

public class GetRequest<T> {
    public final String url;

    public GetRequest(String url) {
        this.url = url;
    }
}
