/*
 * Handles the reply to a custom theme request and starts a file download for it. pendingRequests
 * is shared with the caller and is raised in onStart and lowered in onFinish, so it counts
 * requests in flight. The reply's JSON must carry non-empty url and md5, and nothing is started
 * while a .lock file exists in the cache folder. The service's single downloadTask is used as it
 * is while still pending and replaced with a new FileDownloadTask when running or finished.
 */
package com.valriza;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valriza.util.FileDownloadTask;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ThemeDownloadHandler extends AsyncHttpResponseHandler
{
	final ServiceMessageHandler service;
	private final AtomicInteger pendingRequests;
	
	ThemeDownloadHandler(ServiceMessageHandler serviceMessageHandler, AtomicInteger requestCount)
	{
		this.service = serviceMessageHandler;
		this.pendingRequests = requestCount;
	}
	
	@Override
	public final void onStart()
	{
		pendingRequests.incrementAndGet();
	}
	
	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		String url = null;
		String md5 = null;
		
		try
		{
			// getString throws JSONException when url or md5 is missing; that is caught and logged
			// at the end.
			String jsonStr = new String(responseBody);
			JSONObject json = new JSONObject(jsonStr);
			
			LogTag.debug("get custom theme success[%d] { %s }", statusCode, json);
			
			url = json.getString("url");
			md5 = json.getString("md5");
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5))
				return;
			
			File cacheDir = CacheDirectory.getCacheDirectory(service.service.context);
			// The presence of this file alone is enough to skip the download.
			File lockFile = new File(cacheDir, ".lock");
			if (lockFile.exists())
				return;
			
			AsyncTask.Status taskStatus = service.service.downloadTask.getStatus();
			LogTag.debug("download task status: " + taskStatus);
			
			if (taskStatus == AsyncTask.Status.RUNNING)
			{
				// cancel(false) does not interrupt the running task's thread.
				service.service.downloadTask.cancel(false);
				// a task runs once, so the new theme gets a task of its own
				service.service.downloadTask = new FileDownloadTask(service.service.context);
				service.service.downloadTask.setAppInfo(service.service.appInfo);
				
				try
				{
					// A failure to start, such as an IllegalStateException, ends the handler
					// without logging.
					service.service.downloadTask.execute(new String[] { url, md5 });
				}
				catch (Exception e)
				{
					return;
				}
			}
			else if (taskStatus == AsyncTask.Status.PENDING)
			{
				try 
				{
					// A pending task has never run, so it is started as it is.
					service.service.downloadTask.execute(new String[] { url, md5 });
				}
				catch (Exception e)
				{
					return;
				}
			}
			else if (taskStatus == AsyncTask.Status.FINISHED)
			{
				service.service.downloadTask = new FileDownloadTask(service.service.context);
				service.service.downloadTask.setAppInfo(service.service.appInfo);
				try
				{
					service.service.downloadTask.execute(new String[] { url, md5 });
				}
				catch (Exception e) 
				{
					return;
				}
			}
		}
		catch (JSONException e)
		{
			LogTag.error("error: " + e);
		}
	}
	
	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		LogTag.debug("get custom theme fail[%d]", statusCode);
	}
	
	@Override
	public final void onFinish()
	{
		// onFinish follows success or failure, so each increment in onStart is matched.
		pendingRequests.decrementAndGet();
	}
}
