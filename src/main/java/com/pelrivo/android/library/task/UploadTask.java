/*
 * Uploads at most one file together with a set of text fields to a URL as a multipart/form-data
 * POST on a background thread, while an ongoing status-bar notification shows the percent done.
 * onPreExecute posts the notification and sets the in-progress flag. doInBackground builds the
 * multipart body, streams it with a fixed content length and publishes progress; onProgressUpdate
 * passes each percent to the progress listeners and the notification text. onPostExecute or
 * onCancelled then clears the notification and tells the result listeners of success, failure or
 * cancellation. Only the first UploadData given to execute is read, and createNotification must
 * run before progressUpdate or completed, since it creates the notification objects they use.
 */
package com.pelrivo.android.library.task;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Progress values are whole percentages, and the result is null unless the server answered 200 or
 * 204 before the task was cancelled.
 */
public class UploadTask extends AsyncTask<UploadTask.UploadData, Integer, UploadTask.UploadResult> {
    
    private static final String TAG = UploadTask.class.getSimpleName();
    
    /**
     * A non-static inner class, so each instance belongs to an UploadTask. doInBackground only
     * builds it with both fields null, so success listeners receive a null result string.
     */
    public class UploadResult {
        private String errorMsg = null;
        private String result = null;
        
        public UploadResult(String errorMsg, String result) {
            this.errorMsg = errorMsg;
            this.result = result;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getResult() {
            return result;
        }
        
        /**
         * StringUtils.isNotBlank treats null, empty and whitespace-only messages as no error.
         */
        public boolean hasError() {
            return StringUtils.isNotBlank(errorMsg);
        }
    }
    
    /**
     * Called on the UI thread once the task ends, with the upload type string given to the
     * constructor.
     */
    public interface IUploadResult {
        public void onUploadSuccess(String uploadType, String msg);
        public void onUploadFailure(String uploadType, String errorMsg);
        public void onUploadCanceled(String uploadType);
    }
    
    public interface IUploadProgress {
        public void onUploadProgress(int progress);
    }
    
    public static class UploadData {
        
        private String filePath;

        private File file;
        
        /**
         * The File is created from the path at once, whether or not it exists. File.length()
         * returns 0 for a missing file, so getBytesToRead is then 0 and doInBackground sends the
         * fields only.
         */
        public UploadData(String filePath) {
            super();
            this.filePath = filePath;
            this.file = new File(filePath);
        }
        
        private InputStream getInputStream() throws FileNotFoundException {
            return new FileInputStream(file);
        }
        
        public double getBytesToRead() {
            return file.length();
        }
        
        /**
         * Returns the last part of the path, so "/sdcard/pics/a.jpg" gives "a.jpg".
         */
        public String getFileName() {
            return (file == null ? "camera.jpg" : file.getName());
        }

        public String getFilePath() {
            return filePath;
        }
        
        /**
         * Unlike getBytesToRead, this checks existence first and logs a warning before returning
         * 0.
         */
        public long getFileSize() {
            if (file.exists()) {
                return file.length();
            } else {
                Log.w(TAG, "file does not exist: " + file.getAbsolutePath());
                return 0;
            }
        }
    }
    
    private Context context = null;
    private List<IUploadResult> resultListener = null;
    private List<IUploadProgress> progressListener = null;
    /**
     * True from onPreExecute until completed runs.
     */
    private boolean inProgress = false;
    
    // notifications
    private int NOTIFICATION_ID = 0;
    private NotificationCompat.Builder nBuilder = null;
    private NotificationManager mNotificationManager = null;
    private PendingIntent contentIntent = null;
    private CharSequence contentTitle = null;
    
    private String uploadType = null;
    private String uploadUrl = null;
    /**
     * The form fields, sent as one multipart part per entry; doInBackground reads this field
     * through this.params because its varargs parameter has the same name.
     */
    private Map<String, String> params;
    
    public UploadTask(Context context, String uploadType,
            Map<String, String> params, String uploadUrl) {
        super();
        this.context = context;
        this.uploadType = uploadType;
        this.params = params;
        this.uploadUrl = uploadUrl;
        
        // The current time in milliseconds, cast to int so only its low 32 bits remain. Tasks
        // created in different milliseconds therefore post separate notifications.
        this.NOTIFICATION_ID = (int)(new Date()).getTime();
        progressListener = new ArrayList<IUploadProgress>();
        resultListener = new ArrayList<IUploadResult>();
    }
    
    /**
     * Uses the manager set in createNotification, so it must run only after onPreExecute.
     */
    public void completed() {
        inProgress = false;
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
    
    /**
     * Wraps an empty Intent in a PendingIntent, so tapping the notification targets no particular
     * screen.
     */
    public void createNotification() {
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        contentTitle = context.getString(R.string.app_name);
        nBuilder = new NotificationCompat.Builder(context);
        nBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        nBuilder.setContentTitle(contentTitle);
        nBuilder.setContentText("0% complete");
        Intent notificationIntent = new Intent(); 
        contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nBuilder.setContentIntent(contentIntent);
        // prevents clearing of the notification
        nBuilder.setOngoing(true);
        mNotificationManager.notify(NOTIFICATION_ID, nBuilder.build());
    }
    
    public boolean isInProgress() {
        return inProgress;
    }
    
    /**
     * AsyncTask calls this on the UI thread in place of onPostExecute when the task was cancelled,
     * so listeners get onUploadCanceled and no success or failure call.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        
        completed();
        for (IUploadResult r : resultListener) {
            r.onUploadCanceled(uploadType);
        }
    }
    
    @Override
    protected void onPreExecute() {
        createNotification();
        inProgress = true;
    }
    
    /**
     * Listeners are told first, then the notification is posted again under the same ID so it
     * replaces the old text; 42 becomes "42% complete".
     */
    public void progressUpdate(int progress) {
        for (IUploadProgress p : progressListener) {
            p.onUploadProgress(progress);
        }
        nBuilder.setContentText("" + progress + "% complete");
        mNotificationManager.notify(NOTIFICATION_ID, nBuilder.build());
    }
    
    /**
     * The contains check uses equals, so registering the same listener twice still gives one
     * callback per event.
     */
    public void registerProgressListener(IUploadProgress listener) {
        if (!progressListener.contains(listener)) {
            progressListener.add(listener);
        }
    }
    
    public void registerResultListener(IUploadResult listener) {
        if (!resultListener.contains(listener)) {
            resultListener.add(listener);
        }
    }
    
    public void unregisterProgressListener(IUploadProgress listener) {
        if (progressListener.contains(listener)) {
            progressListener.remove(listener);
        }
    }
    
    public void unregisterResultListener(IUploadResult listener) {
        if (resultListener.contains(listener)) {
            resultListener.remove(listener);
        }
    }
    
    /**
     * The form fields come from the this.params map, and the file from the first element of the
     * varargs params.
     */
    @Override
    protected UploadResult doInBackground(UploadData... params) {
        HttpURLConnection connection = null;
        DataOutputStream dataOutputStream = null;
        InputStream inputStream = null;
        
        // A random UUID gives each request a new boundary string to separate the parts.
        String boundary = "0x" + UUID.randomUUID();
        String lineEnd = "\r\n";
        
        // bytes for each block
        int bytesRead;
        // the maximum buffer size
        int maxBufferSize = 10 * 1024;
        int bufferSize; 
        byte[] buffer;
        
        double totalBytesRead = 0.0;
        double bytesToRead = 0.0; 
        // With no UploadData, bytesToRead stays 0 and the text-only branch below runs.
        if (params != null && params.length != 0) {
            bytesToRead = params[0].getBytesToRead();
        }
        
        UploadResult result = null;
        try {
        
            Log.d(TAG, "make a connection to " + uploadUrl);
            // A malformed uploadUrl throws here and is caught below, leaving the result null.
            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection) url.openConnection();
            
            //Allow Inputs & Outputs
            connection.setDoOutput(true);
            connection.setDoInput(true);
            
            connection.setUseCaches(false);
            
            // Enable POST method
            connection.setRequestMethod("POST");
            
            connection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("Connection", "Keep-Alive");
            
            StringBuffer paramString = new StringBuffer();
            String name = null;
            String value = null;
            // Each field becomes "--boundary", a Content-Disposition line, a blank line, then the
            // value, each followed by CRLF. A null this.params map throws here; the general catch
            // takes it and the task reports failure.
            for (Map.Entry<String, String> entry: this.params.entrySet()) {
                name = entry.getKey();
                value = entry.getValue();
                paramString.append("--");
                paramString.append(boundary);
                paramString.append(lineEnd);
                paramString.append("Content-Disposition: form-data; name=\""+ name +"\"");
                paramString.append(lineEnd);
                paramString.append(lineEnd);
                paramString.append(value);
                paramString.append(lineEnd);
            }
            
            // if there is a file to upload
            if (bytesToRead != 0.0) {
                paramString.append("--");
                paramString.append(boundary);
                paramString.append(lineEnd);
                paramString.append("Content-Disposition: form-data; name=\"file\"; filename=\""+params[0].getFileName()+"\"");
                paramString.append(lineEnd);
                paramString.append("Content-Type: application/octet-stream");
                paramString.append(lineEnd);
                paramString.append(lineEnd);
                
                // The boundary is "0x" plus a 36-char UUID, 38 chars in all, so this end string is
                // 2 + 2 + 38 + 2 + 2 = 46 chars.
                String endString = lineEnd + "--" + boundary + "--" + lineEnd;
                // The header is encoded once, so the bytes written below and the bytes counted for
                // the length are the same.
                byte[] paramBytes = paramString.toString().getBytes(StandardCharsets.UTF_8);
                int lengthz = endString.length() + paramBytes.length;
                // The fixed length is the file size plus the UTF-8 header bytes and the ASCII
                // closing boundary. For a 5000-byte file, a 180-byte header and a 46-char end
                // string, it is 5226.
                connection.setFixedLengthStreamingMode(((int)bytesToRead) + lengthz);
                
                // getOutputStream opens the connection, so fixed-length mode has to be set before
                // this call.
                dataOutputStream = new DataOutputStream(connection.getOutputStream());
                dataOutputStream.write(paramBytes);
                
                // The divisor is one more than the file size, so loop progress stays below 100
                // until publishProgress(100) runs after the response. For 5000 bytes, the last
                // chunk gives 5000/5001*100, which is 99.
                bytesToRead += 1;
                
                //get the file data
                inputStream = params[0].getInputStream();
                
                //set the buffer size and buffer array
                bufferSize = Math.min(inputStream.available(), maxBufferSize);
                buffer = new byte[bufferSize];
                
                //read the first buffer and set the counts
                bytesRead = inputStream.read(buffer, 0, bufferSize);
                // The loop ends when the task is cancelled or when a read returns 0 or -1 at end
                // of file.
                while (!isCancelled() && bytesRead > 0) {
                    
                    dataOutputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    publishProgress((int) ((totalBytesRead/bytesToRead)*100));
                    
                    bufferSize = Math.min(inputStream.available(), maxBufferSize);
                    bytesRead = inputStream.read (buffer, 0, bufferSize);
                }
            
                // On cancellation the closing boundary is not written, and the response is not
                // read below.
                if (isCancelled() == false) {
                    //send the last boundary
                    dataOutputStream.writeBytes(endString);
                } else {
                    Log.d("TRX", "TRX - Canceld!!");
                }
                
            } else {
                
                Log.d("TRX", "TRX - text only ... end boundry - fertsch ...");
                
                // text only
                paramString.append("--" + boundary + "--" + lineEnd);
                // The field text is sent as UTF-8, so the length is its byte count.
                byte[] paramBytes = paramString.toString().getBytes(StandardCharsets.UTF_8);
                connection.setFixedLengthStreamingMode(paramBytes.length);
                
                dataOutputStream = new DataOutputStream(connection.getOutputStream());
                dataOutputStream.write(paramBytes);
            }
            
            // The body must be flushed and closed before the response is read.
            dataOutputStream.flush();
            dataOutputStream.close();
            
            // Checked again so that a cancel during writing skips the response; result stays null,
            // and AsyncTask then calls onCancelled instead of onPostExecute.
            boolean hasCancelled = isCancelled();
            if (hasCancelled == false) {
                
                // Sends the request and waits for the response. HttpURLConnection throws an
                // IOException here for an error status, which the IOException catch logs, leaving
                // result null.
                connection.getInputStream();
                
                // response code from the server
                int serverResponseCode = connection.getResponseCode();
                Log.d(TAG, "responseCode: " + serverResponseCode);
                
                // Published after any readable response, whatever its code.
                publishProgress(100);
                
                // 200 and 204 count as success
                if (serverResponseCode == 200 || serverResponseCode == 204) { // successful
                    // Both fields null means hasError is false, so onPostExecute reports success.
                    result = new UploadResult(null, null);
                }
            }
        }
        
        catch (MalformedURLException ex) {
            // Each catch leaves result null, which onPostExecute reports as a failure.
            Log.w(TAG, "(url) upload error: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            Log.w(TAG, "(io) upload error: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            Log.d("TRX", "TRX - exception:" + ex.getMessage());
        } finally {
            // The file stream and the connection are released on every path, including after an
            // exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        return result;
    }
    
    /**
     * A null response is reported to listeners as a failure with the fixed message "neq 200";
     * otherwise the error message decides.
     */
    @Override
    protected void onPostExecute(UploadResult response) {
        
        Log.d(TAG, "upload successful ? : " + (response == null ? "false" : !response.hasError()));
        completed();
        
        if (response != null && !response.hasError()) {
            
            for (IUploadResult listener : resultListener) {
                listener.onUploadSuccess(uploadType, response.getResult());
            }
            
        } else {
            
            for (IUploadResult listener : resultListener) {
                listener.onUploadFailure(uploadType,
                        (response == null ? "neq 200" : response.getErrorMsg()));
            }
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // doInBackground passes a single value to each publishProgress call, so only the first
        // element is read.
        progressUpdate(progress[0]);
    }
}
