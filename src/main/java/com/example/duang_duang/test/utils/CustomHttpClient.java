/*
 * Sends blocking HTTP GET and POST requests through one lazily created, pooled client and turns
 * each outcome into a single String. The get method and both post overloads follow the same path.
 * Each builds the request and runs it through getInstance. It returns the joined body for status
 * 200, an empty string for 204, and an error constant otherwise. Any Exception raised inside is
 * logged and mapped to CONNECT_ERROR, TIMEOUT_ERROR, OTHER_ERROR or SERVER_ERROR instead of being
 * thrown. All calls share the one client, so its pool, timeouts and protocol settings apply to
 * every request.
 */
package com.example.duang_duang.test.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class CustomHttpClient
{
  /**
   * Read timeout in milliseconds (30 s): a socket wait longer than this raises
   * SocketTimeoutException, which the request methods turn into TIMEOUT_ERROR.
   */
  private static final int SO_TIMEOUT = 30000;
  public static final String TAG = "CustomHttpClient";
  public static final String SERVER_ERROR = "CustomHttpClient_error_serverError";
  public static final String OTHER_ERROR = "CustomHttpClient_error_otherError";
  public static final String CONNECT_ERROR = "CustomHttpClient_error_connectError";
  public static final String TIMEOUT_ERROR = "CustomHttpClient_error_timeoutError";
  /**
   * Every error value returned below begins with this prefix, so a result can be tested for
   * failure with startsWith rather than against each constant.
   */
  public static final String ERROR_PREFIX = "CustomHttpClient_error_";
  private static final String CHARSET = "ISO-8859-1";
  /**
   * Connect timeout in milliseconds; exceeding it raises ConnectTimeoutException and so
   * TIMEOUT_ERROR.
   */
  private static final int CONN_TIMEOUT = 30000;
  /**
   * Maximum wait in milliseconds for a free connection from the pool; exceeding it raises
   * ConnectionPoolTimeoutException.
   */
  private static final int TIMEOUT = 30000;
  /**
   * Created on first use by getInstance and never replaced once set; it is only read or written
   * under the class lock.
   */
  private static HttpClient _instance = null;

  public CustomHttpClient()
  {
  }

  // Lazily builds one shared client backed by a thread-safe connection pool.
  private static synchronized HttpClient getInstance()
  {
    // The method is synchronized, so two threads calling it first at the same moment still build
    // only one client and one pool.
    if (_instance == null)
    {
      HttpParams localHttpParams = new BasicHttpParams();
      HttpProtocolParams.setVersion(localHttpParams, HttpVersion.HTTP_1_1);
      // This charset is the default for request and response entities that carry no charset of
      // their own.
      HttpProtocolParams.setContentCharset(localHttpParams, "ISO-8859-1");
      // With expect-continue on, a POST sends its headers first and waits for a 100 Continue
      // before sending the body.
      HttpProtocolParams.setUseExpectContinue(localHttpParams, true);
      HttpProtocolParams.setUserAgent(localHttpParams, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
      ConnManagerParams.setTimeout(localHttpParams, TIMEOUT);
      HttpConnectionParams.setConnectionTimeout(localHttpParams, CONN_TIMEOUT);
      HttpConnectionParams.setSoTimeout(localHttpParams, SO_TIMEOUT);
      SchemeRegistry localSchemeRegistry = new SchemeRegistry();
      localSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      localSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      // The thread-safe manager lets the single client serve several threads at once, each leasing
      // its own pooled connection.
      ThreadSafeClientConnManager localThreadSafeClientConnManager = new ThreadSafeClientConnManager(localHttpParams, localSchemeRegistry);
      _instance = new DefaultHttpClient(localThreadSafeClientConnManager, localHttpParams);
    }
    return _instance;
  }

  public static String get(String url)
  {

    BufferedReader in = null;
    try
    {
      StringBuffer returnText = new StringBuffer("");
      HttpGet localHttpGet = new HttpGet(url);
      // execute leases a pooled connection that stays leased until the response entity is read to
      // the end or consumed, which is why every branch below does one or the other.
      HttpResponse httpResponse = getInstance().execute(localHttpGet);
      int resCode = httpResponse.getStatusLine().getStatusCode();
      Log.d("CustomHttpClient", "resCode" + resCode);
      if (200 == resCode) {
        in = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
          .getContent()));
        String line;
        // readLine strips line endings and the loop adds none, so a body of "a\nb" comes back as
        // "ab".
        while ((line = in.readLine()) != null) {
          returnText.append(line);
        }
        in.close();

        return returnText.toString();
      }
      // Consuming the unread entity returns the connection to the pool; without this, the
      // connection would stay leased and later requests could wait out TIMEOUT.
      EntityUtils.consume(httpResponse.getEntity());

      if (204 == resCode) {
        return "";
      }
      // Any status other than 200 or 204 lands here, so 201, 404 and 500 all yield SERVER_ERROR.
      return "CustomHttpClient_error_serverError";
    }
    catch (HttpHostConnectException e) {
      Log.e("CustomHttpClient", e.getMessage());
      return "CustomHttpClient_error_connectError";
    } catch (ConnectionPoolTimeoutException e) {
      Log.e("CustomHttpClient", e.getMessage());
      return "CustomHttpClient_error_timeoutError";
    } catch (ConnectTimeoutException e) {
      Log.e("CustomHttpClient", e.getMessage());
      return "CustomHttpClient_error_timeoutError";
    } catch (SocketTimeoutException e) {
      Log.e("CustomHttpClient", e.getMessage());
      return "CustomHttpClient_error_timeoutError";
    } catch (Exception e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_otherError";
    }
    finally {
      // Closes the reader when reading failed partway; on the success path it was already closed,
      // and closing a BufferedReader again does nothing.
      if (in != null)
        try {
          in.close();
        } catch (Exception e) {
          Log.e("CustomHttpClient", e.getMessage());
        }
    }
  }

  /**
   * Posts jsonString as a UTF-8 body, so non-Latin characters are sent as UTF-8 bytes regardless
   * of CHARSET; status and exception handling match get.
   */
  public static String post( String url,  String jsonString)
  {
    BufferedReader in = null;
    try
    {
      StringBuffer returnText = new StringBuffer("");
      HttpPost httpPost = new HttpPost(url);
      httpPost.addHeader("Content-Type", "application/json");
      StringEntity stringentity = new StringEntity(jsonString, "UTF-8");
      stringentity.setContentType(new BasicHeader("Content-Type", "text/plain"));
      httpPost.setEntity(stringentity);
      HttpResponse httpResponse = getInstance().execute(httpPost);
      int resCode = httpResponse.getStatusLine().getStatusCode();
      Log.d("CustomHttpClient", "resCode" + resCode);
      if (200 == resCode) {
        in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
        String line;
        while ((line = in.readLine()) != null) {
          returnText.append(line);
        }
        in.close();

        return returnText.toString();
      }
      EntityUtils.consume(httpResponse.getEntity());

      if (204 == resCode) {
        return "";
      }
      return "CustomHttpClient_error_serverError";
    }
    catch (HttpHostConnectException e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_connectError";
    } catch (ConnectionPoolTimeoutException e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_timeoutError";
    } catch (ConnectTimeoutException e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_timeoutError";
    } catch (SocketTimeoutException e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_timeoutError";
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_otherError";
    }
    finally {
      if (in != null)
        try {
          in.close();
        } catch (Exception e) {
          Log.e("CustomHttpClient", e.getMessage());
        }
    }
  }

  /**
   * Posts the map from reqEntity.getParams as a form-encoded body, so {"a":"1 2","b":"x"} is sent
   * as a=1+2&b=x, in the map's iteration order.
   */
  public static String post(String url,  RequestEntity reqEntity)
  {
    BufferedReader in = null;
    try
    {
      StringBuffer returnText = new StringBuffer("");
      HttpPost httpPost = new HttpPost(url);

      List<NameValuePair> resultPair = new ArrayList();
      Iterator localIterator = reqEntity.getParams().entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry entry = (Map.Entry)localIterator.next();
        // Keys and values are cast to String; any other type throws ClassCastException, which the
        // outer catch turns into OTHER_ERROR.
        String k =  (String)entry.getKey();
        String v =  (String)entry.getValue();
        resultPair.add(new BasicNameValuePair(k, v));
      }
      try
      {
        UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(resultPair, "UTF-8");
        httpPost.setEntity(uefEntity);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return "CustomHttpClient_error_serverError";
      }

      // From here on, the handling of status codes and exceptions is the same as in get.
      HttpResponse httpResponse = getInstance().execute(httpPost);
      int resCode = httpResponse.getStatusLine().getStatusCode();
      Log.d("CustomHttpClient", "resCode" + resCode);
      if (200 == resCode) {
        in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
        String line;
        while ((line = in.readLine()) != null) {
          returnText.append(line);
        }
        in.close();

        return returnText.toString();
      }
      EntityUtils.consume(httpResponse.getEntity());

      if (204 == resCode) {
        return "";
      }
      return "CustomHttpClient_error_serverError";
    }
    catch (HttpHostConnectException e) {
      e.printStackTrace();
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_connectError";
    } catch (ConnectionPoolTimeoutException e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_timeoutError";
    } catch (ConnectTimeoutException e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_timeoutError";
    } catch (SocketTimeoutException e) {
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_timeoutError";
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("CustomHttpClient", e.toString());
      return "CustomHttpClient_error_otherError";
    }
    finally {
      if (in != null)
        try {
          in.close();
        } catch (Exception e) {
          Log.e("CustomHttpClient", e.getMessage());
        }
    }
  }
}
