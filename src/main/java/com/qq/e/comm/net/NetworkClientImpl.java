/*
 * Sends HTTP requests on a thread pool: each request is wrapped in a TaskCallable that opens the
 * connection, applies headers, timeouts and any body, follows redirects through followRedirect and
 * lets the request build its Response. The submit overloads wrap that callable in a NetFutureTask
 * carrying a Priority, so the pool's PriorityBlockingQueue hands waiting tasks to threads lowest
 * priority value first. Results reach either the returned Future or a NetworkCallBack that runs on
 * the pool thread.
 */
package com.qq.e.comm.net;

import com.qq.e.comm.net.rr.Request;
import com.qq.e.comm.net.rr.Response;
import com.qq.e.comm.util.GDTLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.StringDecoder;

public class NetworkClientImpl implements NetworkClient {

    public static final NetworkClient instance = new NetworkClientImpl();
    /**
     * Fifteen is only the initial capacity; the queue is unbounded and orders tasks through
     * NetFutureTask.compareTo.
     */
    public PriorityBlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<Runnable>(
            15);
    /**
     * Because the queue accepts every task, ThreadPoolExecutor never grows past the five core
     * threads, and further tasks wait in priority order.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(5, 10,
            180L, TimeUnit.SECONDS, taskQueue);

    /**
     * Follows up to three HTTP redirects (301, 302, 303), carrying over the
     * timeouts and one saved request property to each new connection.
     */
    public static HttpURLConnection followRedirect(HttpURLConnection urlConn)
            throws IOException {
        if (urlConn == null) {
            return null;
        }
        int redirects = 0;
        int connectTimeout = urlConn.getConnectTimeout();
        int readTimeout = urlConn.getReadTimeout();
        // Only this one property is carried to redirected connections; the request's other headers
        // are not.
        String savedProperty = null;
        try {
            savedProperty = urlConn.getRequestProperty(StringDecoder.decode(""));
        } catch (Exception e) {
        }

        // Up to three redirects succeed; a fourth raises the count to 4, ends the loop and throws
        // without connecting to its target.
        while (redirects <= 3) {
            urlConn.connect();
            int responseCode = urlConn.getResponseCode();
            if ((responseCode == 302) || (responseCode == 301)
                    || (responseCode == 303)) {
                String redirectUrl = urlConn
                        .getHeaderField(StringDecoder.decode(""));
                urlConn.disconnect();
                urlConn = (HttpURLConnection) new URL(redirectUrl)
                        .openConnection();
                // Each new connection starts with default timeouts, so the saved ones are copied
                // onto it.
                urlConn.setConnectTimeout(connectTimeout);
                urlConn.setReadTimeout(readTimeout);
                if (savedProperty != null) {
                    urlConn.setRequestProperty(StringDecoder.decode(""), savedProperty);
                }
            } else {
                break;
            }
            ++redirects;
        }
        if (redirects > 3) {
            urlConn.disconnect();
            throw new IOException(StringDecoder.decode("") + 3 + " "
                    + urlConn.getURL());
        }
        return urlConn;
    }

    /**
     * Runs one request on a pool thread; with a callback, results and failures go to the callback,
     * and without one they go to the Future.
     */
    public static class TaskCallable implements Callable<Response> {
        public final Request request;
        public final NetworkCallBack callback;

        public TaskCallable(Request request) {
            this(request, null);
        }

        public TaskCallable(Request request, NetworkCallBack callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public Response call() throws Exception {
            Response response = null;
            Exception exception = null;
            try {
                response = execute();
            } catch (Exception e) {
                exception = e;
            }
            // With autoClose on, the response is disconnected right after onResponse, so callbacks
            // must read the body there, and callers of the Future receive a closed response.
            if (exception == null) {
                if (callback != null) {
                    callback.onResponse(request, response);
                }
                if (request.isAutoClose()) {
                    response.close();
                }
            } else if (callback != null) {
                // With a callback the failure is handed over rather than thrown, and the Future
                // yields null.
                GDTLogger.w(StringDecoder.decode(""), exception);
                callback.onException(exception);
                if (response != null) {
                    response.close();
                }
            } else {
                // Without a callback, Future.get reports this as an ExecutionException.
                throw exception;
            }
            return response;
        }

        public final Response execute() throws Exception {
            HttpURLConnection urlConnection = null;
            URL url = new URL(request.getUrlWithParas());
            urlConnection = (HttpURLConnection) url.openConnection();
            for (Map.Entry<String, String> entry : request.getHeaders()
                    .entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(),
                        entry.getValue());
            }
            // This is set after the request's own headers, so it replaces any header of the same
            // name.
            String propertyValue = StringDecoder.decode("")
                    + System.getProperty(StringDecoder.decode("")) + StringDecoder.decode("");
            urlConnection.setRequestProperty(StringDecoder.decode(""), propertyValue);
            // A value of zero or less, the unset default in AbstractRequest, falls back to 30000
            // ms; the read timeout below follows the same rule.
            if (request.getConnectionTimeOut() > 0) {
                urlConnection.setConnectTimeout(request.getConnectionTimeOut());
            } else {
                urlConnection.setConnectTimeout(30000);
            }
            if (request.getSocketTimeOut() > 0) {
                urlConnection.setReadTimeout(request.getSocketTimeOut());
            } else {
                urlConnection.setReadTimeout(30000);
            }
            // Only the method with ordinal 1 sends a body; a chunk length of 0 means the default
            // size, so the body length need not be known beforehand.
            if (request.getMethod().ordinal() == 1) {
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0);
                byte[] postData = request.getPostData();
                if (postData != null && postData.length > 0) {
                    OutputStream out = new BufferedOutputStream(
                            urlConnection.getOutputStream());
                    try {
                        out.write(postData);
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
            }
            // The response is built from the final connection, which may differ from the one
            // opened here.
            urlConnection = followRedirect(urlConnection);
            return request.initResponse(urlConnection);
        }

    }

    public static class NetFutureTask<T> extends FutureTask<T> implements
            Comparable<NetFutureTask<T>> {
        public final Priority priority;

        public NetFutureTask(Callable<T> task, Priority priority) {
            super(task);
            this.priority = priority;
        }

        @Override
        public int compareTo(NetFutureTask<T> other) {
            if (other == null) {
                return 1;
            } else {
                return priority.value() - other.priority.value();
            }
        }

        @Override
        public boolean equals(Object other) {
            // Two distinct tasks are equal whenever their priority values match, which keeps
            // equals in line with compareTo and hashCode.
            if (other == null) {
                return false;
            }
            if (other.getClass() != NetFutureTask.class) {
                return false;
            }
            return this.compareTo((NetFutureTask<T>) other) == 0;
        }

        @Override
        public int hashCode() {
            return priority.value();
        }

    }

    public static NetworkClient getInstance() {
        return instance;
    }

    @Override
    public Future<Response> submit(Request request) {
        // Priority.Mid is the default.
        return this.submit(request, Priority.Mid);
    }

    @Override
    public Future<Response> submit(Request request, Priority priority) {
        NetFutureTask<Response> future = new NetFutureTask<Response>(
                new TaskCallable(request), priority);
        // The task itself is queued when all five core threads are busy.
        this.executor.execute(future);
        // Logs the count of tasks waiting, not those running.
        GDTLogger.d(StringDecoder.decode("") + taskQueue.size());
        return future;
    }

    @Override
    public void submit(Request request, NetworkCallBack callback) {
        this.submit(request, Priority.Mid, callback);
    }

    @Override
    public void submit(Request request, Priority priority,
            NetworkCallBack callback) {
        this.submit(request, priority, callback, executor);
    }

    @Override
    public void submit(Request request, Priority priority,
            NetworkCallBack callback, Executor exe) {
        // A null executor drops the request, and the callback is never called.
        if (exe == null) {
            GDTLogger.d(StringDecoder.decode(""));
            return;
        }
        NetFutureTask<Response> future = new NetFutureTask<Response>(
                new TaskCallable(request, callback), priority);
        exe.execute(future);
        // This logs this client's queue size even when the task went to another executor.
        GDTLogger.d(StringDecoder.decode("") + taskQueue.size());
    }

}
