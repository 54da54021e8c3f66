package ir.telrelor.pajoohan;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a comment form-encoded in UTF-8 to the feedback URL given to execute. The result is the
 * reply's body, or the error's text when the post fails, so onPostExecute always has something
 * to show.
 */
public class WsClient extends AsyncTask<String, Void, String> {
	final Context context;
	public String app_name, name, email, page, comment;

	public WsClient(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			String body = "app_name=" + URLEncoder.encode(app_name, "UTF-8")
					+ "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8")
					+ "&page=" + URLEncoder.encode(page, "UTF-8")
					+ "&comment=" + URLEncoder.encode(comment, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// A refusal comes with an error status; its body is the reply to show.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();
			connection.disconnect();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			return e.toString();
		}
	}
}
