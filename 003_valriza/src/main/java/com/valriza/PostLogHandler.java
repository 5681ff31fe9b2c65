/*
 * Callback for uploading one offline log file. On success the file is deleted through the owning
 * service's offlineLogPoster; a failed upload leaves it in place. onFinish runs in both cases and
 * wakes a thread waiting on the service's postLock.
 */
package com.valriza;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

final class PostLogHandler extends AsyncHttpResponseHandler
{
	final ServiceMessageHandler service;
	private final File logFile;
	
	PostLogHandler(ServiceMessageHandler serviceMessageHandler, File logFile)
	{
		this.service = serviceMessageHandler;
		this.logFile = logFile;
	}
	
	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		LogTag.verbose("post log success");
		service.service.offlineLogPoster.deleteFile(logFile);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		LogTag.verbose("post log fail");
	}
	
	@Override
	public final void onFinish()
	{
		LogTag.verbose("post log finish");
		// notify must hold the lock's monitor, and it wakes one thread waiting on postLock.
		synchronized (service.service.postLock)
		{
			service.service.postLock.notify();
		}
	}
}
