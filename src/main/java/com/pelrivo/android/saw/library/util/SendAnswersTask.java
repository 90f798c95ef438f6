/*
 * Posts a map of form fields to a fixed URL on a background thread and reports the outcome to an
 * optional listener. doInBackground sends the first map as URL-encoded key=value pairs and returns
 * the HTTP status, or 0 on any exception. onPostExecute then calls onUploadSuccess for 200 or 204
 * and onUploadFailure otherwise, each with an empty title and message.
 */
package com.pelrivo.android.saw.library.util;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrivo.android.library.task.UploadTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SendAnswersTask extends AsyncTask<HashMap<String,String>, Void, Integer>
{

    private static final String TAG = SendAnswersTask.class.getSimpleName();
    private String postURL;

    /**
     * Read only in onPostExecute, so a null listener simply gets no callback.
     */
    private UploadTask.IUploadResult resultListener;


    public SendAnswersTask(String url){
        this.postURL = url;
    }


    private void error(String aTitle, String aMessage) {
        if (resultListener != null){
                resultListener.onUploadFailure(aTitle, aMessage);
        }
    }
    private void success(String aTitle, String aMessage) {
        if (resultListener != null){
            resultListener.onUploadSuccess(aTitle, aMessage);
        }
    }

    public void setListener(UploadTask.IUploadResult aListener){
        this.resultListener = aListener;
    }


    @Override
    @SafeVarargs
    protected final Integer doInBackground(HashMap<String,String>... aData)
    {
        int responseCode = 0;

        try
        {
            URL url = new URL(postURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            StringBuilder sb = new StringBuilder();
            // Only the first map is sent. Further maps are ignored, and a call with none sends an
            // empty body.
            if(aData.length> 0){

                boolean first = true;
                // Pairs are joined with '&' and both sides are encoded as UTF-8, so {name: "a b"}
                // becomes "name=a+b". A null key or value throws, and the task returns 0.
                for (Map.Entry<String, String> entry : aData[0].entrySet())
                {
                    if (first)
                        first = false;
                    else
                        sb.append("&");

                    sb.append(URLEncoder.encode(entry.getKey(),"UTF-8"));
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }

            OutputStream out = connection.getOutputStream();
            DataOutputStream dataOutStream = new DataOutputStream(out);
            // writeBytes keeps only the low byte of each char, which is enough because URLEncoder
            // output is plain ASCII.
            dataOutStream.writeBytes(sb.toString());
            dataOutStream.flush();
            dataOutStream.close();

            // Reading the response message makes the connection send the request and wait for the
            // server's reply.
            String resp = connection.getResponseMessage();
            Log.d(TAG, resp);


            StringBuilder sbRespString = new StringBuilder();
            // For error statuses HttpURLConnection throws from getInputStream, which lands in the
            // catch and turns any 4xx or 5xx into a 0 result.
            InputStream _input = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(_input, "UTF-8"));
            char[] buffer = new char[512];
            while(true)
            {
                int count = reader.read(buffer);
                if(count==-1) break;
                sbRespString.append(buffer, 0, count);
            }
            connection.disconnect();
            responseCode = connection.getResponseCode();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // onPostExecute reports the failure for the 0 result
            return 0;
        }
        return responseCode;
    }


    @Override
    protected void onPostExecute(Integer aResult){

        // Only 200 and 204 count as success. Other 2xx codes such as 201 are reported as failures
        // as well.
        if(aResult==200||aResult==204)
        {
            //OK
            success("","");
        }
        else
        {
            //error
            error("","");
        }
    }
}
