/*
 * Sends a RequestBase to the base URL from Configuration plus the request's path. A request with
 * files goes as a Volley multipart POST on the shared queue. Otherwise its fields become one JSON
 * object posted through SPHttpClient on an AsyncTask. Both routes hand an SPResult to the IFTask,
 * or null when no response arrived. post_url is shared state written by SendRequest, and each
 * route copies it when its request object is built.
 */
package pl.lorriro.zielone.library;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.lorriro.zielone.Configuration;
import pl.lorriro.zielone.com.RequestBase;
import pl.lorriro.zielone.utils.VolleyMultipartRequest;
import pl.lorriro.zielone.utils.VolleySingleton;

public class SPSender {

	private final SPHttpClient io;
    private final Context context;
    /**
     * Overwritten by every SendRequest. A request keeps the value it copied when it was built, so
     * a later send does not redirect it.
     */
    private String post_url = "";

	public SPSender(Context context){
        this.post_url = Configuration.getApiURI();
		this.io=new SPHttpClient();
        this.context = context;
	}

    /**
     * Example: a RequestPing has no files, so it posts JSON to the base URI plus
     * "/apicommon/ping/".
     */
    public void SendRequest(RequestBase request, IFTask listener){

        post_url=Configuration.getApiURI() + request.getRequestPath();
        if(request.hasImages()){
            SendRJsonTaskWithFile(request, listener);
        } else {
            new SendJsonTask(listener).execute(request.getDataAsPairs());
        }
    }
    /**
     * Does not set post_url itself, so calling it directly uses whatever URL was set last.
     */
    public void SendRJsonTaskWithFile(final RequestBase request, final IFTask listener) {

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, post_url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // new String(byte[]) decodes with the platform default charset.
                        String resultResponse = new String(response.data);
                        SPResult r = new SPResult();
                        r.setResultString(resultResponse);
                        r.setResultCode(response.statusCode);
                        listener.onTaskCompleted(r);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP response was received, as with a
                        // timeout or no connection. The null then reaches SPResponse and becomes
                        // error 500.
                        NetworkResponse networkResponse = error.networkResponse;
                        if(networkResponse==null){
                            listener.onTaskCompleted(null);

                        } else {
                            String resultResponse = new String(networkResponse.data);
                            // An error status with a body is passed on so that SPResponse can read
                            // the server's "error" object.
                            SPResult r = new SPResult(networkResponse.statusCode, resultResponse);
                            listener.onTaskCompleted(r);
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("api_token", request.getData().get("api_token"));
                params.put("name", "");
                params.put("location", "");

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // Each file is read whole into memory under key file1, file2 and so on, and sent
                // as image/jpeg. A file that fails to open or read is skipped, but the counter
                // still advances, so key numbers can have gaps.
                Map<String, DataPart> params = new HashMap<>();
                int i = 0;
                for (File file : request.getFiles()){
                    i++;
                    byte[] b = new byte[(int) file.length()];
                    try {
                        // read the file into bytes
                        FileInputStream fis = new FileInputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        bis.read(b, 0, b.length);
                        bis.close();
                        params.put("file"+i, new DataPart(file.getName(), b, "image/jpeg"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                return params;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(volleyMultipartRequest);
    }

	private class SendJsonTask extends AsyncTask<List<Pair<String,String>>, Void, SPResult> {

        IFTask listener;
        /**
         * Copied from post_url when the task is created, so a send that starts later cannot change
         * this task's target.
         */
        private final String url = post_url;

        public SendJsonTask(IFTask listener){
            this.listener = listener;
        }

		@Override
        protected void onPreExecute() {
        }
        @SafeVarargs
		@Override
		protected final SPResult doInBackground(List<Pair<String,String>>... params) {
			try {

                // Example: pairs (login, a) and (password, b) become {"login":"a","password":"b"}.
                String body = getQueryAsJsonString(params[0]);

				// Any exception thrown while building or posting is logged and the task returns
				// null.
				return io.PostString(url,body);

			} catch (Exception e) {
				Log.e("SPSender","SendData: "+e.getMessage());
			}
			return null;
		}

		@Override
        protected void onPostExecute(SPResult r){
            if(listener!=null){
                listener.onTaskCompleted(r);
            }


		}

        /**
         * Builds a form-encoded string in UTF-8. For example, (a, "x y") and (b, "1") give
         * "a=x+y&b=1".
         */
        private String getQuery(List<Pair<String,String>> params) throws UnsupportedEncodingException
        {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Pair<String,String> pair : params)
            {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(pair.first, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.second, "UTF-8"));
            }

            return result.toString();
        }

        /**
         * A repeated key keeps its last value.
         */
        private String getQueryAsJsonString(List<Pair<String,String>> params) throws UnsupportedEncodingException
        {
            Map<String,Object> objMap = new HashMap<>();
            for (Pair<String,String> pair : params)
            {
                objMap.put(pair.first, pair.second);
            }
            JSONObject json = new JSONObject(objMap);
            return json.toString();
        }

        /**
         * Joins the values with no keys or separators, so (a,"1") and (b,"2") give "12".
         */
        private String getQueryOne(List<Pair<String,String>> params)
        {
            StringBuilder result = new StringBuilder();
            for (Pair<String,String> pair : params)
            {
                result.append(pair.second);
            }
            return result.toString();
        }
	}
}
