package cn.garsatix.helperzz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one sound file to the service's outputFile. The activity's handler then gets what 3
 * with the file name under "filename", or what 5 after a failure, whose partial file is deleted.
 */
class DownloadTask extends AsyncTask<URL, Void, Boolean> {

	final DownloadSevice service;
	// Taken when the task is executed, after the service has set them for this download.
	private File outputFile;
	private String fileName;

	DownloadTask(DownloadSevice service) {
		this.service = service;
	}

	@Override
	protected void onPreExecute() {
		outputFile = service.outputFile;
		fileName = service.fileName;
		service.downloading = true;
	}

	@Override
	protected Boolean doInBackground(URL... urls) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = urls[0].openConnection().getInputStream();
			out = new FileOutputStream(outputFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		service.downloading = false;
		Message msg = Message.obtain();
		if (done) {
			msg.what = 3;
			Bundle data = new Bundle();
			data.putString("filename", fileName);
			msg.setData(data);
		} else {
			outputFile.delete();
			msg.what = 5;
		}
		MainActivity.handler.sendMessage(msg);
	}
}
