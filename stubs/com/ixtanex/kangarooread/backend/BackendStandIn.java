// Stand-in for the product's backend (not available): an HTTP server on 127.0.0.1 (okhttp3
// mockwebserver) answering the app's JSON envelope.
//
// A request path (without the leading "/" and the query, e.g. "v1/user/circle/circle_detail")
// is answered, first match wins, from:
//   1. an answer set in code: setResponse(path, [httpCode,] body) gives the body as is,
//      setData(path, dataJson) wraps dataJson in the success envelope;
//   2. a file <dataDir>/<path with "/" replaced by "_">.json, e.g.
//      v1_user_circle_circle_detail.json, read at request time. A file whose JSON is an object
//      with a "resultStatus" key is the full envelope and is sent as is (use it for failure
//      codes, hasMore, dataCount); anything else is the data and is wrapped in the success
//      envelope;
//   3. otherwise the success envelope with no data.
// In keys set in code and in file names, "%s" stands for one path segment (as in net.Urls),
// e.g. v2_order_coupon_book_list_%s.json answers v2/order/coupon/book_list/42 (an exact key or
// file wins over a "%s" one). The success envelope is
//   {"resultStatus":{"code":1000,"msg":"success","message":"success"},"data":<data>,
//    "hasMore":false,"dataCount":"<array size, else 0>"}.
// Every request is recorded (method, path, query, headers, body) for tests to read.
// The app reaches the server through its host settings; baseUrl() gives the address to put there.
package com.ixtanex.kangarooread.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class BackendStandIn {

    /** One request the server received. */
    public static final class RecordedCall {
        public final String method;
        /** Decoded path without the leading "/" and without the query. */
        public final String path;
        /** Raw query (after "?"), or null. */
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        RecordedCall(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        /** Header value by case-insensitive name, or null. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        /** The body parsed as a JSON object, or null when it is not one. */
        public JSONObject jsonBody() {
            try {
                Object o = JSON.parse(body);
                return o instanceof JSONObject ? (JSONObject) o : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return method + " /" + path + (query == null ? "" : "?" + query) + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    private static final class Answer {
        final int httpCode;
        final String body;

        Answer(int httpCode, String body) {
            this.httpCode = httpCode;
            this.body = body;
        }
    }

    private static BackendStandIn current;

    private final MockWebServer server = new MockWebServer();
    private final File dataDir;
    private final Map<String, Answer> answers = Collections.synchronizedMap(new LinkedHashMap<String, Answer>());
    private final List<RecordedCall> calls = Collections.synchronizedList(new ArrayList<RecordedCall>());

    private BackendStandIn(File dataDir) {
        this.dataDir = dataDir;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /** Starts the server on a free port of 127.0.0.1 (stopping one already running). dataDir may be null. */
    public static synchronized BackendStandIn start(File dataDir) throws IOException {
        stop();
        BackendStandIn backend = new BackendStandIn(dataDir);
        backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
        current = backend;
        return backend;
    }

    /** The running server, or null. */
    public static synchronized BackendStandIn current() {
        return current;
    }

    /** Base URL of the running server, "http://127.0.0.1:<port>/". */
    public static synchronized String baseUrl() {
        if (current == null) {
            throw new IllegalStateException("BackendStandIn is not started");
        }
        return current.getBaseUrl();
    }

    public static synchronized void stop() {
        if (current != null) {
            try {
                current.server.shutdown();
            } catch (IOException ignored) {
            }
            current = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public int getPort() {
        return server.getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    // ---- answers set in code

    private static String key(String path) {
        String p = path == null ? "" : path;
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    /** Answers path with dataJson wrapped in the success envelope. */
    public void setData(String path, String dataJson) {
        answers.put(key(path), new Answer(200, envelope(dataJson)));
    }

    /** Answers path with body as is (HTTP 200). */
    public void setResponse(String path, String body) {
        setResponse(path, 200, body);
    }

    /** Answers path with body as is and that HTTP code. */
    public void setResponse(String path, int httpCode, String body) {
        answers.put(key(path), new Answer(httpCode, body == null ? "" : body));
    }

    public void clearResponses() {
        answers.clear();
    }

    // ---- recorded requests

    /** Every request so far, oldest first. */
    public List<RecordedCall> getRequests() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Requests to that path (leading "/" and query ignored), oldest first. */
    public List<RecordedCall> getRequests(String path) {
        String k = key(path);
        List<RecordedCall> out = new ArrayList<>();
        for (RecordedCall c : getRequests()) {
            if (c.path.equals(k)) {
                out.add(c);
            }
        }
        return out;
    }

    public void clearRequests() {
        calls.clear();
    }

    // ---- envelopes

    /** The success envelope around dataJson (null or empty = no data). */
    public static String envelope(String dataJson) {
        Object data = dataJson == null || dataJson.trim().isEmpty() ? null : JSON.parse(dataJson, com.alibaba.fastjson.parser.Feature.OrderedField);
        JSONObject status = new JSONObject(true);
        status.put("code", 1000);
        status.put("msg", "success");
        status.put("message", "success");
        JSONObject root = new JSONObject(true);
        root.put("resultStatus", status);
        root.put("data", data);
        root.put("hasMore", false);
        root.put("dataCount", String.valueOf(data instanceof JSONArray ? ((JSONArray) data).size() : 0));
        return JSON.toJSONString(root, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    /** An envelope with another result code (no data). */
    public static String failure(int code, String msg) {
        JSONObject status = new JSONObject(true);
        status.put("code", code);
        status.put("msg", msg);
        status.put("message", msg);
        JSONObject root = new JSONObject(true);
        root.put("resultStatus", status);
        root.put("data", null);
        return JSON.toJSONString(root, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    // ---- dispatch

    private static boolean matches(String template, String path, String separator) {
        if (!template.contains("%s")) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        String[] parts = template.split("%s", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append("[^").append(separator).append("]+");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.matches(regex.toString(), path);
    }

    private Answer codeAnswer(String path) {
        synchronized (answers) {
            Answer exact = answers.get(path);
            if (exact != null) {
                return exact;
            }
            for (Map.Entry<String, Answer> e : answers.entrySet()) {
                if (matches(e.getKey(), path, "/")) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private File dataFile(String path) {
        if (dataDir == null || !dataDir.isDirectory()) {
            return null;
        }
        String name = path.replace('/', '_');
        File exact = new File(dataDir, name + ".json");
        if (exact.isFile()) {
            return exact;
        }
        File[] files = dataDir.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.endsWith(".json") && matches(n.substring(0, n.length() - 5), name, "_")) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String fileAnswer(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Object parsed = text.trim().isEmpty() ? null : JSON.parse(text);
        if (parsed instanceof JSONObject && ((JSONObject) parsed).containsKey("resultStatus")) {
            return text;
        }
        return envelope(text);
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        StringBuilder path = new StringBuilder();
        if (url != null) {
            for (String segment : url.pathSegments()) {
                if (path.length() > 0) {
                    path.append('/');
                }
                path.append(segment);
            }
        } else {
            path.append(key(request.getPath()));
        }
        String p = path.toString();
        Map<String, String> headers = new LinkedHashMap<>();
        Headers h = request.getHeaders();
        for (int i = 0; i < h.size(); i++) {
            headers.put(h.name(i), h.value(i));
        }
        String body = request.getBody() == null ? "" : request.getBody().readUtf8();
        calls.add(new RecordedCall(request.getMethod(), p, url == null ? null : url.encodedQuery(), headers, body));

        int code = 200;
        String text;
        Answer set = codeAnswer(p);
        if (set != null) {
            code = set.httpCode;
            text = set.body;
        } else {
            File file = dataFile(p);
            try {
                text = file == null ? envelope(null) : fileAnswer(file);
            } catch (Exception e) {
                code = 500;
                text = "cannot read " + file + ": " + e;
            }
        }
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(text);
    }
}
