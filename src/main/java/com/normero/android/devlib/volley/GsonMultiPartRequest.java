/*
 * A GsonRequest that builds its own multipart body from text fields and local file paths, using
 * HttpInvoker's writers and boundary. Set both maps before queueing, since getBody reads them only
 * when the request is sent.
 */
package com.normero.android.devlib.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.normero.android.devlib.http.HttpInvoker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * multipart 上传：文件（参数名 -> 本地路径）与文本参数
 */
public class GsonMultiPartRequest<T> extends GsonRequest<T> {
	private Map<String, String> fileUploads;
	private Map<String, String> multipartParams;

	public GsonMultiPartRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// No form params here, because getBody below replaces Volley's form encoding.
		super(method, url, clazz, null, listener, errorListener);
	}

	public void setFileUploads(Map<String, String> fileUploads) {
		this.fileUploads = fileUploads;
	}

	public void setMultipartParams(Map<String, String> multipartParams) {
		this.multipartParams = multipartParams;
	}

	@Override
	public String getBodyContentType() {
		// Must use the same boundary that the writers put into the body.
		return "multipart/form-data; boundary=" + HttpInvoker.BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (multipartParams != null) {
				for (Map.Entry<String, String> e : multipartParams.entrySet()) {
					HttpInvoker.writeField(out, e.getKey(), e.getValue());
				}
			}
			if (fileUploads != null) {
				for (Map.Entry<String, String> e : fileUploads.entrySet()) {
					HttpInvoker.writeFile(out, e.getKey(), new File(e.getValue()));
				}
			}
			HttpInvoker.writeEnd(out);
		} catch (IOException e) {
			// getBody may only throw AuthFailureError, so a missing or unreadable file is reported
			// as one.
			throw new AuthFailureError("cannot read upload: " + e.getMessage());
		}
		return out.toByteArray();
	}
}
