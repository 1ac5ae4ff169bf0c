/*
 * Wraps Volley so callers can send form or JSON requests and receive the response as text through
 * a RequestCallback. All instances share one RequestQueue, built lazily from the application
 * context. Each request carries an Authorization header made of a fixed prefix and the
 * AuthenticationKey from the session preferences. When Utils.isOnline reports no connection, no
 * request is sent, the constructor's dialog is dismissed and InternetErrorActivity is started
 * instead.
 */
package com.norsatix.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norsatix.InternetErrorActivity;
import com.norsatix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsyncWebServiceLoader
{

    private RequestQueue requestQueue;
    private Context context;
    private Dialog progressDialog;
    private String Session="SilverSpoon";
    private String AUTH_KEY="Authorization";
    private SharedPreferences preferences;
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so that concurrent first calls create only one queue. Using the application
     * context keeps the queue from holding a reference to an activity.
     */
    private static synchronized RequestQueue getSharedQueue(Context context)
    {
        if (sharedQueue==null)
            sharedQueue=Volley.newRequestQueue(context.getApplicationContext());
        return sharedQueue;
    }

    /**
     * With no dialog passed in, the offline path has nothing to dismiss.
     */
    public AsyncWebServiceLoader(Context context)
    {
        requestQueue=getSharedQueue(context);
        this.context=context;
    }


    public AsyncWebServiceLoader(Context context,Dialog progressDialog)
    {
        this.context=context;
        requestQueue=getSharedQueue(context);
        this.progressDialog=progressDialog;

    }


    /**
     * Sends parms as form fields through getParams. The response string goes unchanged to
     * onSuccess, and for an error only error.getMessage(), which can be null, goes to onFailure.
     */
    public void getStringResult(int method,String url,final HashMap<String,String> parms,final RequestCallback requestCallback)
    {
        preferences=context.getSharedPreferences(Session,Context.MODE_PRIVATE);
        // Reads the key on each call rather than in the constructor, so the header follows the
        // current session key. With no key stored, the header carries only the prefix.
        final String AuthenticationKey="amx "+preferences.getString("AuthenticationKey","");

        if (Utils.isOnline(context))
        {
            StringRequest stringRequest=new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestCallback.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestCallback.onFailure(error.getMessage());
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String,String> headers=new HashMap<>();
                    headers.put(AUTH_KEY,AuthenticationKey);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return parms;
                }
            };

            // Uses the default 2500 ms timeout and one retry. With a multiplier of 1.0, Volley
            // doubles the timeout, so the retry waits 5000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,1,1.0f));
            requestQueue.add(stringRequest);
        }
        else
        {
            // Neither callback runs on this path, so dismissing the dialog here is the only
            // cleanup.
            if (progressDialog!=null)
                progressDialog.dismiss();
            context.startActivity(new Intent(context, InternetErrorActivity.class));
        }
    }



    /**
     * @param method get,post put ,delete
     * @param url the URL to hit to get respone from web service
     * @param jsonObject container for JSONobject
     * @param requestCallback call back for Success or failure
     */
    public void getJsonRequest(int method,String url,JSONObject jsonObject, final RequestCallback requestCallback)
    {
        // Sends the JSONObject as the request body and turns the parsed response back into a
        // string, so both methods give callers text.
        preferences=context.getSharedPreferences(Session,Context.MODE_PRIVATE);
        final String AuthenticationKey="amx "+preferences.getString("AuthenticationKey","");

        if (Utils.isOnline(context))
        {
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(method, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestCallback.onSuccess(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestCallback.onFailure(error.getMessage());
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String,String> headers=new HashMap<>();
                    headers.put(AUTH_KEY,AuthenticationKey);
                    return headers;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
            requestQueue.add(jsonObjectRequest);
        }
        else
        {
            if (progressDialog!=null)
                progressDialog.dismiss();

            context.startActivity(new Intent(context, InternetErrorActivity.class));

        }
    }


    
}
