/*
 * Each public call names a path and hands its parameters to get or post, which both end in call;
 * json then wraps the body in JsonBaseBean. call builds and runs the request only on subscription,
 * so nothing is sent until an observer attaches, and each new subscription sends again. Parameters
 * travel as flat name, value, name, value arrays, so their order matters.
 */
package com.pridato.studyplatform.http;

import android.text.TextUtils;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.lzy.okgo.model.HttpParams;
import com.pridato.framework.model.JsonBaseBean;
import com.pridato.framework.utilcode.util.Utils;
import com.pridato.studyplatform.AppApplication;
import com.pridato.studyplatform.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The study server's calls. The base address is the "SERVER_URL" setting, else
 * R.string.server_url; every request carries the "sessionId" header. An answer whose code is not
 * 200 becomes an error carrying its msg. Work runs on io, results arrive on the main thread.
 */
public class ServerApi {
    /**
     * One client shared by every call, so connections and threads are pooled rather than made per
     * request.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Observable<JsonBaseBean> testApi() {
        return json(get("test"));
    }

    public static Observable<JsonBaseBean> login() {
        return json(post("login"));
    }

    public static Observable<JsonBaseBean> getUserStudent() {
        return json(get("student"));
    }

    public static Observable<JsonBaseBean> playList(String parentId) {
        return json(get("playList", "parentId", parentId));
    }

    public static Observable<JsonBaseBean> subtimVideoPlay(String resourceId) {
        return json(post("videoPlay", "resourceId", resourceId));
    }

    public static Observable<JsonBaseBean> subtimCourseChapter(String courseId, String chapterId, int seconds) {
        // seconds goes out as its decimal string, e.g. 90 becomes learningTime=90.
        return json(post("courseChapter", "courseId", courseId, "chapterId", chapterId, "learningTime", String.valueOf(seconds)));
    }

    /**
     * Uploads the compressed image when there is one, else the original file, as part "file".
     */
    public static Observable<JsonBaseBean> UploadOne(BaseMedia media) {
        return json(call("upload", () -> {
            // Only an ImageMedia can have a compressed copy; other media, or an image with an
            // empty compress path, sends the original path.
            String path = media instanceof ImageMedia && !TextUtils.isEmpty(((ImageMedia) media).getCompressPath())
                    ? ((ImageMedia) media).getCompressPath() : media.getPath();
            File file = new File(path);
            // The part's file name is the last path segment, e.g. a path ending photos/b.jpg sends
            // b.jpg.
            return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        }));
    }

    public static Observable<JsonBaseBean> learningNotesAdd(HttpParams params) {
        // Only entries of urlParamsMap become form fields; anything else params holds is not sent.
        return json(post("notes", pairs(params)));
    }

    public static Observable<JsonBaseBean> learningCommentAdd(HttpParams params) {
        return json(post("comments", pairs(params)));
    }

    /**
     * Emits the whole answer, which carries the openid at its top level.
     */
    public static Observable<String> getOpenId(String code) {
        // Skips json, so the raw body reaches the caller as a string, still only after call's
        // code-200 check.
        return get("openId", "code", code);
    }

    /**
     * Flattens the map in its iteration order into the layout post expects, e.g. {a=1, b=2} gives
     * [a, 1, b, 2].
     */
    private static String[] pairs(HttpParams params) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            pairs.add(e.getKey());
            pairs.add(e.getValue());
        }
        return pairs.toArray(new String[0]);
    }

    private static Observable<JsonBaseBean> json(Observable<String> answer) {
        return answer.map(JsonBaseBean::new);
    }

    private static Observable<String> get(String path, String... query) {
        return call(path, null, query);
    }

    /**
     * A form post of name/value pairs; a null value leaves its field out.
     */
    private static Observable<String> post(String path, String... form) {
        return call(path, () -> {
            FormBody.Builder builder = new FormBody.Builder();
            // Steps by pairs and stops before a lone trailing name, so [a, 1, b] posts only a=1;
            // the query loop in call does the same.
            for (int i = 0; i + 1 < form.length; i += 2) {
                if (form[i + 1] != null) builder.add(form[i], form[i + 1]);
            }
            return builder.build();
        });
    }

    /**
     * Sends the request when subscribed and emits the body of a code-200 answer.
     */
    private static Observable<String> call(String path, Callable<RequestBody> body, String... query) {
        return Observable.fromCallable(() -> {
            // Read on every call, so a changed SERVER_URL applies to the next request; path is
            // appended directly, so the base must end with a slash, and an unparseable result
            // makes HttpUrl.get throw, which reaches the observer as onError.
            String base = AppApplication.getSpUtils().getString("SERVER_URL");
            if (TextUtils.isEmpty(base)) base = Utils.getApp().getString(R.string.server_url);
            HttpUrl.Builder url = HttpUrl.get(base + path).newBuilder();
            for (int i = 0; i + 1 < query.length; i += 2) url.addQueryParameter(query[i], query[i + 1]);
            Request.Builder request = new Request.Builder().url(url.build())
                    .header("sessionId", AppApplication.getSpUtils().getString("STUDY_USER_SESSIONID"));
            // Built inside fromCallable, so an exception from the body surfaces as onError rather
            // than escaping to the caller.
            if (body != null) request.post(body.call());
            // try-with-resources closes the response, releasing its connection, on every path, the
            // throws below included.
            try (Response response = client.newCall(request.build()).execute()) {
                // Statuses outside 200-299 fail before the body is read, e.g. HTTP 500.
                if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
                String text = response.body().string();
                // A body that is not a JSON object throws JSONException, which also surfaces as
                // onError.
                JSONObject answer = new JSONObject(text);
                // optInt gives 0 when code is missing or not numeric, so such answers fail too;
                // without msg the message is "code " plus the raw value, e.g. "code null".
                if (answer.optInt("code") != 200) {
                    throw new Exception(answer.optString("msg", "code " + answer.opt("code")));
                }
                return text;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
