package com.zalrato.common.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.error.DEInternalErrorCodes;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.preferences.DEUserPreferences;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A call to one method of a backend service class. Each doExecute runs the call again in the
 * background: the callback's onServiceStart on the UI thread, the request in the background,
 * then on the UI thread the subclass's onServiceFinished (also for failed responses) and the
 * callback's onServiceFinish. A time-out gives onServiceCancel instead.
 *
 * The request is a POST of {"serviceClass", "serviceMethod", "parameters"} to the service
 * address; the answer is {"status": "OK", "data": ..., ["jwt": ...]} or
 * {"status": "ERROR", "error": {"code", "message", "details", "solution"}}.
 */
public abstract class DEServiceCaller {

    public static interface ServiceCallback {
        void onServiceStart(DEServiceCaller serviceCaller);
        void onServiceCancel(DEServiceCaller serviceCaller);
        void onServiceFinish(DEServiceCaller serviceCaller);
    }

    // Calls whose caller leaves multipleThreadsEnabled off run one at a time, in the order started.
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    protected Activity              activity;
    // The callback; when null, the activity gets the events if it is a ServiceCallback.
    protected ServiceCallback       callback;
    protected String                serviceClassName;
    protected String                serviceMethodName;
    protected boolean               multipleThreadsEnabled = false;
    protected DEServiceResponse     serviceResponse;

    private DEConnectionProgressObserver progressObserver;
    private String                  registerCode;
    private Object                  tag;
    private volatile boolean        executing = false;

    public DEServiceCaller(Activity activity, String serviceClassName, String serviceMethodName) {
        this.activity = activity;
        this.serviceClassName = serviceClassName;
        this.serviceMethodName = serviceMethodName;
    }

    public DEServiceCaller(ServiceCallback callback, Activity activity, String serviceClassName, String serviceMethodName) {
        this(activity, serviceClassName, serviceMethodName);
        this.callback = callback;
    }

    public abstract JSONObject getInputServiceParameter() throws Exception;

    public abstract void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception;

    protected String getServiceAddress() {
        return "https://school-backend.example/services/responsible/responsible.php";
    }

    public void doExecute() {
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                executing = true;
                ServiceCallback serviceCallback = getCallback();
                if (serviceCallback != null) serviceCallback.onServiceStart(DEServiceCaller.this);
                Runnable work = new Runnable() {
                    @Override
                    public void run() {
                        doRun();
                    }
                };
                if (multipleThreadsEnabled) new Thread(work).start();
                else SERIAL_EXECUTOR.execute(work);
            }
        });
    }

    /**
     * Worker side: makes the request, then hands the outcome to the UI thread.
     */
    private void doRun() {
        JSONObject fullResponse = new JSONObject();
        DEServiceResponse response;
        try {
            fullResponse = doRequest();
            if ("OK".equals(fullResponse.getString("status"))) {
                response = new DEServiceResponse(true);
            } else {
                // Built from the service's JSON, so the code, message (ER53), details and
                // solution are the service's own.
                response = new DEServiceResponse(new DEServiceError(fullResponse.getJSONObject("error")));
            }
            if (fullResponse.has("jwt")) DEConnectionManager.storeJWT(activity, fullResponse.getString("jwt"));
        } catch (SocketTimeoutException e) {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    executing = false;
                    ServiceCallback serviceCallback = getCallback();
                    if (serviceCallback != null) serviceCallback.onServiceCancel(DEServiceCaller.this);
                }
            });
            return;
        } catch (ConnectException | NoRouteToHostException | UnknownHostException e) {
            response = new DEServiceResponse(new DEServiceError(activity, DEInternalErrorCodes.ERR_NOINTERNET));
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "doRun", e).doReportBug();
            response = new DEServiceResponse(new DEServiceError(activity, DEInternalErrorCodes.ERR_UNEXPECTED));
        }

        final DEServiceResponse finalResponse = response;
        final JSONObject finalFullResponse = fullResponse;
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                setServiceResponse(finalResponse);
                try {
                    onServiceFinished(finalResponse, finalFullResponse);
                } catch (Exception e) {
                    new DEBug(DEServiceCaller.this.getClass().getSimpleName(), "onServiceFinished", e).doReportBug();
                }
                executing = false;
                ServiceCallback serviceCallback = getCallback();
                if (serviceCallback != null) serviceCallback.onServiceFinish(DEServiceCaller.this);
            }
        });
    }

    /**
     * Makes the request on the worker thread and returns the service's whole answer. The
     * parameters are asked for first, so a subclass may set the address, class and method there.
     */
    JSONObject doRequest() throws Exception {
        JSONObject parameters = getRequestParameters();
        JSONObject request = new JSONObject();
        request.put("serviceClass", serviceClassName);
        request.put("serviceMethod", serviceMethodName);
        request.put("parameters", parameters);
        byte[] answer = DEConnectionManager.doRequest("POST", getServiceAddress(), request.toString().getBytes(StandardCharsets.UTF_8), progressObserver);
        return new JSONObject(new String(answer, StandardCharsets.UTF_8));
    }

    JSONObject getRequestParameters() throws Exception {
        return getInputServiceParameter();
    }

    void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    private ServiceCallback getCallback() {
        if (callback != null) return callback;
        return activity instanceof ServiceCallback ? (ServiceCallback) activity : null;
    }

    private static void postToUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean isExecuting()                        { return this.executing;        }

    public DEServiceResponse getServiceResponse()       { return this.serviceResponse;  }

    public void setProgressObserver(DEConnectionProgressObserver progressObserver) { this.progressObserver = progressObserver; }

    DEConnectionProgressObserver getProgressObserver()  { return this.progressObserver; }

    /**
     * The code set on this caller, else the stored one ("" when there is none).
     */
    public String getRegisterCode() {
        if (this.registerCode != null) return this.registerCode;
        return DEUserPreferences.getRegisterCode(this.activity);
    }

    public void setRegisterCode(String registerCode)    { this.registerCode = registerCode; }

    public Object getTag()                              { return this.tag;              }

    public void setTag(Object tag)                      { this.tag = tag;               }
}
