/*
 * execute and CloseSession reach the network only through send, which keeps the session id in the
 * connection between calls. One object therefore serves one session until CloseSession or a
 * SessionExpired reply clears it. Return and out values are matched by position: each parameter
 * whose direction is not 1 takes the next entry of result. With one input and one return value,
 * result[0] fills the return. fromReply turns only dbxType 26, 6, 18, 4 and 37 into values; any
 * other type or a missing entry gives null.
 */
package com.lanronia.javaandroid;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Stand-in for the REST client library's DSRESTConnection: sends each command over HTTP to
// http://host:port/datasnap/rest/<Class>/<Method>/<args>/ and fills the out and return parameters from
// the reply {"result":[...]}. A GET puts every input in the URL; a POST names the method as "%22Method%22"
// and puts the inputs from the first JSON or stream one on in the body (one value raw, several as
// {"_parameters":[...]}). The server's session id comes back in the header "Pragma: dssession=ID" and is
// sent with every later request; before it, Basic authorization is sent. A failure, a non-200 status or
// an {"error":...} / {"SessionExpired":...} reply throws DBXException.

public class DSRESTConnection {
    private static final int CONNECT_TIMEOUT = 5000;

    private String host;
    private int port;
    private String userName;
    private String password;
    private String sessionId;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public DSRESTCommand CreateCommand() {
        return new DSRESTCommand();
    }

    public void execute(DSRESTCommand command) throws DBXException {
        int dot = command.text.indexOf('.');
        String method = command.text.substring(dot + 1);
        boolean post = command.requestType == DSHTTPRequestType.POST;
        StringBuilder url = new StringBuilder("/datasnap/rest/" + command.text.substring(0, dot) + "/");
        url.append(post ? "%22" + method + "%22/" : method + "/");
        JSONArray body = new JSONArray();
        for (DSRESTParameter p : command.parameters) {
            int dir = p.metaData.direction;
            if (dir != 1 && dir != 3)
                continue;
            Object v = p.getValue().value;
            boolean plain = p.metaData.dbxType != 37 && p.metaData.dbxType != 33;
            if (post && (!plain || body.length() > 0))
                body.put(v instanceof TJSONValue ? ((TJSONValue) v).json : v == null ? JSONObject.NULL : v);
            else
                url.append(encode(v == null ? "" : v.toString())).append('/');
        }
        String text = null;
        if (post) {
            text = body.toString();
            text = body.length() == 1 ? text.substring(1, text.length() - 1) : "{\"_parameters\":" + text + "}";
        }
        JSONArray result = send(post ? "POST" : "GET", url.toString(), text).optJSONArray("result");
        int i = 0;
        for (DSRESTParameter p : command.parameters) {
            int dir = p.metaData.direction;
            if (dir == 1)
                continue;
            Object v = result == null ? null : result.opt(i++);
            p.getValue().value = fromReply(v, p.metaData.dbxType);
        }
    }

    /** Ends the server session this connection holds. */
    public void CloseSession() {
        if (sessionId == null)
            return;
        try {
            send("GET", "/datasnap/rest/DSAdmin/CloseSession/", null);
        } catch (DBXException e) {
            // the session is gone either way
        }
        sessionId = null;
    }

    private JSONObject send(String verb, String path, String body) throws DBXException {
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL("http", host, port, path).openConnection();
            http.setConnectTimeout(CONNECT_TIMEOUT);
            http.setRequestMethod(verb);
            http.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            if (sessionId != null)
                http.setRequestProperty("Pragma", "dssession=" + sessionId);
            else
                http.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                        (userName + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            if (body != null) {
                http.setDoOutput(true);
                OutputStream out = http.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = http.getResponseCode();
            String pragma = http.getHeaderField("Pragma");
            if (pragma != null && pragma.startsWith("dssession="))
                sessionId = pragma.substring("dssession=".length()).split(",")[0];
            String reply = read(status == 200 ? http.getInputStream() : http.getErrorStream());
            JSONObject json = status == 200 || reply.startsWith("{") ? new JSONObject(reply) : new JSONObject();
            if (json.has("SessionExpired")) {
                sessionId = null;
                throw new DBXException(json.optString("SessionExpired"));
            }
            if (json.has("error"))
                throw new DBXException(json.optString("error"));
            if (status != 200)
                throw new DBXException("HTTP " + status + " " + http.getResponseMessage());
            return json;
        } catch (IOException | JSONException e) {
            throw new DBXException(e.toString());
        } finally {
            if (http != null)
                http.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; )
            buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }

    private static String encode(String s) throws DBXException {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (IOException e) {
            throw new DBXException(e.toString());
        }
    }

    private static Object fromReply(Object v, int dbxType) {
        if (v == null || v == JSONObject.NULL)
            return null;
        switch (dbxType) {
            case 26: return v.toString();
            case 6: return ((Number) v).intValue();
            case 18: return ((Number) v).longValue();
            case 4: return v;
            case 37: return TJSONValue.wrap(v);
            default: return null;
        }
    }
}
