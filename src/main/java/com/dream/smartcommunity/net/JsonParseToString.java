/*
 * Sends HTTP requests and returns the response as text, with one method that returns a stream and
 * a few multipart upload variants. Each method builds its own client with the shared timeout
 * fields, sends one request and reads the reply in one pass. Nothing is shared between calls
 * except those fields, so calls need no order. On failure, most methods return the JSON text
 * {"myerror":"Exception"}, so callers always get a parseable string. The exceptions are: the map
 * POST rethrows connect timeouts, the key/value POST and Form2 return "", and the stream GET
 * returns null.
 */
package com.dream.smartcommunity.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析，网络请求的封装
 */
public class JsonParseToString {

    /**
     * Used both to encode request bodies and to decode response bodies, so both directions are
     * UTF-8.
     */
    private static final String CHARSET = "UTF-8";
    public static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
    /**
     * Milliseconds, so 60000 is 60 seconds. These fields are public and not final, and they are
     * read each time a client is built, so a change applies only to requests started after it.
     */
    public static int timeoutConnection = 60000;
    public static int timeoutSocket = 60000;

    /**
     * Returns a new client on every call, so no connections are reused between requests. The
     * connect timeout bounds the TCP connect, and the socket timeout bounds each wait for data.
     */
    public static DefaultHttpClient getInstance() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * http post请求,键值对
     */
    public static String getStingWebServicePost(String strUrlPath, HashMap<String, String> hasmapMap) throws ConnectTimeoutException {
        //保存响应结果
        String strResult = "";
        //创建HttpParams以用来设置HTTP参数
        HttpParams httpParams = new BasicHttpParams();
        //设置连接超时和Socket超时
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        // The socket timeout limits how long a read may block once connected; 60000 lets a stalled
        // server hold the call for up to a minute per read.
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

        // Built inline with the same settings that getInstance applies.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        //创建HttpPost对像
        HttpPost httpRequest = new HttpPost(strUrlPath);

        // Pairs follow HashMap iteration order, not insertion order. A null map sends an empty
        // form body.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (hasmapMap != null) {
            Iterator<Map.Entry<String, String>> it = hasmapMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                // Logs every key and value through Utils.logDebug, which only prints while
                // Utils.DEBUG is true.
                Utils.logDebug("***post key=" + entry.getKey() + ",value=" + entry.getValue());
            }
        }

        try {

            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Percent-encodes the pairs as UTF-8. For example, {"a":"x y"} becomes the body a=x+y.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));

            System.out.println("http request url=" + httpRequest.getURI().toString() + ",post key size=" + params.size());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // The body is read whatever the status code, so an error page from the server is
            // returned as if it were a normal result.
            strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            int statecode = httpResponse.getStatusLine().getStatusCode();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // Only this method rethrows connect timeouts, so its callers must catch
            // ConnectTimeoutException. A new exception is thrown, so the original message is not
            // passed on. All other failures become the error JSON below.
            throw (new ConnectTimeoutException());

        } catch (Exception e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        }
        System.out.println("JsonParseToString,strResult=" + strResult);
        params.clear();
        return strResult;
    }

    //http请求，post
    public static String getStingWebServicePost(String webServiceUrl, String key, String value) {
        //保存响应结果
        String strResult = "";

        DefaultHttpClient httpClient = getInstance();
        //创建HttpPost对像
        HttpPost httpRequest = new HttpPost(webServiceUrl);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(key, value));
        // Unlike the map overload, a failure here leaves strResult as "", so callers see an empty
        // string rather than myerror JSON.
        try {
            Utils.logDebug("*********post value=" + value);
            httpRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            int statecode = httpResponse.getStatusLine().getStatusCode();
            // The status check only logs. The body is returned for any status.
            if (statecode == 200) {
                Utils.logDebug("*********state code=200");
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            Utils.logDebug("*********ConnectTimeoutException=" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();

            Utils.logDebug("*********ConnectTimeoutException=" + e.getMessage());
        }
        Utils.logDebug("*********ConnectTimeoutException=" + strResult);
        params.clear();
        return strResult;
    }

    //输入流http请求，get
    public static InputStream getInputStreamWebServiceGet(String strUrlPath) {
        // Stays null unless the status is exactly 200, so a null result covers both non-200
        // replies and exceptions. On success the caller receives the live content stream and has
        // to read it and close it.
        InputStream is = null;

        DefaultHttpClient httpClient = getInstance();
        HttpGet httpRequest = new HttpGet(strUrlPath);
        try {

            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statecode = httpResponse.getStatusLine().getStatusCode();
            if (statecode == 200) {
                is = httpResponse.getEntity().getContent();
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return is;
    }

    /**
     * 获取图片
     */
    public static void getPicuteWebServiceGet(String strUrlPath) {
        // Runs a GET and opens the response content on a 200 reply, but the stream stays local and
        // the method returns nothing to the caller.
        DefaultHttpClient httpClient = getInstance();
        HttpGet httpRequest = new HttpGet(strUrlPath);
        try {
            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statecode = httpResponse.getStatusLine().getStatusCode();
            if (statecode == 200) {
                InputStream is = httpResponse.getEntity().getContent();
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    //http请求，get
    public static String getStingWebServiceGet(String strUrlPath) {
        //保存响应结果
        String strResult = "";

        DefaultHttpClient httpClient = getInstance();
        // Only spaces are escaped, so "a b" becomes "a%20b"; other characters pass through
        // unchanged. The HttpGet is built before the try, so an invalid URL throws
        // IllegalArgumentException to the caller instead of producing error JSON, and a null path
        // throws NullPointerException.
        strUrlPath = strUrlPath.replaceAll(" ", "%20");
        HttpGet httpRequest = new HttpGet(strUrlPath);

        try {
            System.out.println("***url=" + strUrlPath);

            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statecode = httpResponse.getStatusLine().getStatusCode();
            // Both branches read the body, so the caller cannot tell a 200 reply from an error
            // status by the return value alone.
            if (statecode == 200) {
                strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            } else {
                strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // A timeout produces the same error text as every other exception, so callers cannot
            // tell the two apart.
            strResult = "{\"myerror\":\"Exception\"}";

        } catch (Exception e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        }
        System.out.println("JsonParseToString,strResult=" + strResult);
        return strResult;
    }


    //http请求，"jsonType"
    public static String getStingWebServicePostJson(String strUrlPath, JSONObject jsonObject) {
        //保存响应结果
        String strResult = "";

        DefaultHttpClient httpClient = getInstance();
        //创建HttpPost对像
        HttpPost httpRequest = new HttpPost(strUrlPath);

        try {


            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-Type", "application/json");
            // A null jsonObject throws NullPointerException here, which the generic catch turns
            // into error JSON.
            System.out.println("****json to str=" + jsonObject.toString());
            // Sends the JSON text as the raw UTF-8 body. The Content-Type header set above
            // declares it as JSON.
            httpRequest.setEntity(new StringEntity(jsonObject.toString(), CHARSET));

            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            int statecode = httpResponse.getStatusLine().getStatusCode();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        } catch (Exception e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        }
        System.out.println("JsonParseToString,strResult=" + strResult);
        return strResult;
    }

    //http请求，"json"修改
    public static String getStingWebServicePostJsonPut(String strUrlPath, String jsonStr) {
        //保存响应结果
        String strResult = "";

        DefaultHttpClient httpClient = getInstance();
        //HttpPut 对像
        HttpPut httpRequest = new HttpPut(strUrlPath);

        try {


            httpRequest.addHeader("Content-Type", "application/json");
            httpRequest.addHeader("Accept", "application/json");
            System.out.println("****json to str=" + jsonStr);
            httpRequest.setEntity(new StringEntity(jsonStr, CHARSET));

            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int statecode = httpResponse.getStatusLine().getStatusCode();

            System.out.println("*********status code=" + statecode);
            // A 204 No Content reply has no body, so the method returns the literal text "204".
            // Callers must treat "204" as success; any other status returns the server's body.
            if (204 == statecode) {
                strResult = statecode + "";
            } else {
                strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
                int statecode1 = httpResponse.getStatusLine().getStatusCode();
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        } catch (Exception e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        }
        System.out.println("JsonParseToString,strResult=" + strResult);
        return strResult;
    }


    /**
     * http请求，post键值对
     */
    public static String getStingWebService(String strUrlPath, HashMap<String, String> hasmapMap) {
        //保存响应结果
        String strResult = "";

        // This is the only method that folds a non-200 status into the result. For example, a 404
        // reply yields {"myerror":"404"}, while an exception yields {"myerror":"Exception"}.
        DefaultHttpClient httpClient = getInstance();
        HttpPost httpRequest = new HttpPost(strUrlPath);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (hasmapMap != null) {
            Iterator<Map.Entry<String, String>> it = hasmapMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        try {

            // No headers are set explicitly; the form entity supplies the
            // application/x-www-form-urlencoded content type.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));
            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            } else {
                strResult = "{\"myerror\":\"" + httpResponse.getStatusLine().getStatusCode() + "\"}";
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        } catch (Exception e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        }
        System.out.println("JsonParseToString,strResult=" + strResult);
        params.clear();
        return strResult;
    }

    //http请求，post表单
    public static String getStingWebServicePostForm(String webServiceUrl, HashMap<String, byte[]> hasmapMap) {
        //保存响应结果
        String strResult = "";
        DefaultHttpClient httpClient = getInstance();
        //创建HttpPost对像
        HttpPost httpRequest = new HttpPost(webServiceUrl);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        if (hasmapMap != null) {
            Iterator<Map.Entry<String, byte[]>> it = hasmapMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, byte[]> entry = it.next();
                // Each byte array is decoded to text with the platform default charset and then
                // form-encoded as UTF-8. The values therefore need to be text bytes for them to
                // arrive unchanged.
                params.add(new BasicNameValuePair(entry.getKey(), new String(entry.getValue())));
                try {
                    jsonObject.put(entry.getKey(), new String(entry.getValue()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {

            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpRequest.setEntity(new UrlEncodedFormEntity(params, CHARSET));
            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            int statecode = httpResponse.getStatusLine().getStatusCode();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        } catch (Exception e) {
            e.printStackTrace();

            strResult = "{\"myerror\":\"Exception\"}";

        }
        System.out.println("JsonParseToString,strResult=" + strResult);
        params.clear();
        return strResult;
    }


    //http请求，post表单,putForm
    public static String getStingWebServicePostForm2(String strUrl, HashMap<String, byte[]> hasmapMap) {
        getInstance();
        String result = "";
        new HttpPost(strUrl);
        // Multipart framing: each part opens with "--" plus the boundary and CRLF, and the body
        // ends with "--" plus the boundary plus "--". The Content-Type header must carry the same
        // boundary string.
        final String NEWLINE = "\r\n";
        final String PREFIX = "--";
        final String BOUNDARY = "******";
        try {
            // The part is sent as form field "file" with the fixed filename "image".
            String srcPath = "image";

            URL url = new URL(strUrl);
            HttpURLConnection conn = null;
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary="
                    + BOUNDARY);
            // writeBytes writes only the low byte of each char, which is enough for these ASCII
            // header lines.
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            ds.writeBytes(PREFIX + BOUNDARY + NEWLINE);
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file\"; filename=\"" + srcPath + "\"" + NEWLINE);
            ds.writeBytes(NEWLINE);
            // The part's content is the array stored under the "image" key. If that key is
            // missing, write receives null and throws; the catch then leaves the result as "".
            ds.write(hasmapMap.get("image"));
            ds.writeBytes(NEWLINE);
            // Closing delimiter: the trailing "--" tells the server that no more parts follow.
            ds.writeBytes(PREFIX + BOUNDARY + PREFIX + NEWLINE);
            ds.flush();


            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // Only the first line of the response is kept, so a multi-line reply is cut short. An
            // empty response gives null, because readLine returns null at end of stream.
            result = br.readLine();

            ds.close();
            is.close();


        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }


    //http请求，post表单,///post文件形式
    public static String getStingWebServicePostForm3(String webServiceUrl, HashMap<String, byte[]> hasmapMap) {

        //保存响应结果
        String strResult = "";
        DefaultHttpClient httpClient = getInstance();
        //创建HttpPost对像
        HttpPost httpRequest = new HttpPost(webServiceUrl);
        // MultipartEntity creates its own boundary. Copying its Content-Type header onto the
        // request keeps the header and the body in step.
        MultipartEntity entity = new MultipartEntity();

        // The uploaded file comes from this fixed path, not from hasmapMap. The file is read
        // during execute, so a missing file surfaces as an exception there and becomes the error
        // JSON.
        FileBody bin = new FileBody(new File(
                "/mnt/sdcard/letuimages" + "/" + "sina.png"),
                "image/png");

        entity.addPart("image", bin);

        try {

            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader(entity.getContentType());
            httpRequest.setEntity(entity);
            System.out.println("http request header=" + httpRequest.getAllHeaders().toString());
            System.out.println("http request params=" + httpRequest.getURI().toString());
            //http执行
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            strResult = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
            int statecode = httpResponse.getStatusLine().getStatusCode();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            strResult = "{\"myerror\":\"Exception\"}";

        } catch (Exception e) {
            e.printStackTrace();

            strResult = "{\"myerror\":\"Exception\"}";

        }
        System.out.println("*********JsonParseToString,strResult=" + strResult);
        return strResult;
    }


}
