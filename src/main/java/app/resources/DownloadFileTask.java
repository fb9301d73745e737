/*
 * Downloads one file from a URL into a vBankFld folder under external storage, or under the app
 * cache when external storage is not writable. execute takes the URL and the file name.
 * onPreExecute shows a modal progress dialog, doInBackground runs a HEAD check and then the GET on
 * a worker thread, and onPostExecute turns the integer result into a toast. The ResultCallback is
 * called, with the saved path, only on success.
 */
package app.resources;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadFileTask extends AsyncTask {

	ProgressDialog progressDialog;
	private ResultCallback callback;
	private Activity activity;
	/**
	 * Read buffer of 1,048,576 bytes (1 * 1024 * 1024).
	 */
	private final int bufferSize = 1 * 1024 * 1024;
	String url;
	String fileName;
	String filePath;
	String storageDir;
	/**
	 * Set by downloadFile and read by prepareDownload right after it returns; both run on the
	 * worker thread.
	 */
	private boolean downloadFailed;
	
	public DownloadFileTask(ResultCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;
		// The dialog is built on the parent of the given activity and cannot be cancelled by the
		// user, so it stays until showResult dismisses it.
		progressDialog = new ProgressDialog(this.activity.getParent());
        progressDialog.setMessage(activity.getResources().getString(ResourceIds2.resourceIdLb7));
        progressDialog.setTitle(ResourceIds2.resourceIdLl0);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.resIdE);
		progressDialog.setCancelable(false);
	}
	
	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState().toString();
	    // Returns true only when the state is MEDIA_MOUNTED.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	    }
	    return false;
	}
	
	/**
	 * Returns 0 when the file was downloaded, 1 when the folder could not be created, 2 when the
	 * download failed, 9 when the URL check failed.
	 */
	protected Integer prepareDownload(String... fromTo) {
		Integer retVal = 0;
		
		url = fromTo[0];
		fileName = fromTo[1];
		
		// The HEAD check runs first, so an unreachable URL returns 9 without touching storage.
		if(isUrlReachable(url)){
			if (isExternalStorageWritable()) {
				storageDir = Environment.getExternalStorageDirectory().toString();
			} else {
				storageDir = activity.getCacheDir().toString();
			}
			
			// filePath ends with a slash so filePath + fileName gives the target, e.g. "form.pdf"
			// becomes storageDir + "/vBankFld/form.pdf".
			filePath = storageDir + "/vBankFld/";
			File dir = new File(storageDir, "vBankFld");			
			
			// An existing directory is reused; mkdir creates only the last path level, and if it
			// fails the result is 1 and nothing is downloaded.
			if(dir.exists() && dir.isDirectory()){
				downloadFile(url);
			}else if(dir.mkdir()){
				downloadFile(url);
			}else{
				retVal = 1;
			}
			if(retVal == 0 && downloadFailed){
				retVal = 2;
			}
		}else{
			retVal = 9;
		}
		
		return retVal;
	}
	
	public boolean isUrlReachable(String URL){
	     try {
	          // setFollowRedirects is static, so it applies to every HttpURLConnection opened
	          // later in the process; here a redirect yields a 3xx code and the check returns
	          // false.
	          HttpURLConnection.setFollowRedirects(false);
	          HttpURLConnection con =
	             (HttpURLConnection) new URL(URL).openConnection();
	          con.setRequestMethod("HEAD");
	          // Only HTTP 200 counts; any exception, such as a malformed URL or no network,
	          // returns false.
	          return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	      } catch (Exception e) {
	         e.printStackTrace();
	         return false;
	      }
		}
	
	public void downloadFile(String url) {  
		  
        HttpClient httpClient = com.torletec.BankActivity.createHttpClient();  
        downloadFailed = false;
        InputStream inputStream = null;
        FileOutputStream fileOutput = null;
  
        try {  
        	new ArrayList<Object>(2);  
            // Execute the request and get hold of the response content  
            inputStream = httpClient.execute(new HttpGet(url)).getEntity().getContent();  
            fileOutput = new FileOutputStream(new File(filePath + fileName));
  
            int bufferLength = 0;  
            byte[] buffer = new byte[bufferSize];  
            // read bytes from incoming stream  
            while ((bufferLength = inputStream.read(buffer)) > 0) {  
                fileOutput.write(buffer, 0, bufferLength);  
            }
            fileOutput.close();
            inputStream.close();
        } catch (IOException ioException) {  
            downloadFailed = true;
        } finally {
            // The finally block closes the streams when an exception skipped the closes above, and
            // it ignores close errors.
            if (fileOutput != null) {
                try { fileOutput.close(); } catch (IOException e) { }
            }
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException e) { }
            }
        }  
    }  
	

	@Override
	protected Object doInBackground(Object... fromTo) {
		// Checks the URL and downloads the file
		return prepareDownload((String) fromTo[0], (String) fromTo[1]);
	}
	
	protected void showResult(Integer result) {
		
		progressDialog.dismiss();
        if(result==0){
        	Toast.makeText(activity, activity.getResources().getString(ResourceIds2.resourceIdS1), Toast.LENGTH_SHORT).show();
            callback.onResult(result, filePath+fileName);
        } else if(result==1){
        	Toast.makeText(activity, activity.getResources().getString(ResourceIds2.resourceIdU1), Toast.LENGTH_SHORT).show();
        } else {
        	Toast.makeText(activity, activity.getResources().getString(ResourceIds2.resourceIdT1), Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Integer)result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
}
