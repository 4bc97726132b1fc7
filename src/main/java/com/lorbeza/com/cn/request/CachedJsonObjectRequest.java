/*
 * Parses the raw response body as UTF-8 JSON and attaches Volley cache headers, turning encoding
 * or JSON failures into a ParseError response instead of throwing.
 */
package com.lorbeza.com.cn.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedJsonObjectRequest extends JsonObjectRequest{
	    public CachedJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
	        super(method, url, jsonRequest, listener, errorListener);
	    }
	
	    @Override
	    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
	        Response<JSONObject> resultResponse;
	        try {
	            // The charset is fixed to UTF-8 whatever the Content-Type header says, so a body
	            // in another encoding can decode wrongly or fail to parse.
	            String jsonString = new String(response.data, "UTF-8");
	            // The cache entry comes from the response headers, so Volley can store and reuse
	            // the result when they allow it.
	            resultResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
	        } catch (UnsupportedEncodingException e) {
	            resultResponse = Response.error(new ParseError(e));
	        } catch (JSONException e) {
	            resultResponse = Response.error(new ParseError(e));
	        }
	        return resultResponse;
	    }
}
