/*
 * Gets a request's response text through three layers, all keyed by the URL with its parameters
 * appended: a soft-reference memory cache, then a file from HttpFileCache, then a network POST.
 * request checks memory and otherwise calls getResults. getResults returns the file's contents and
 * loads them into memory, or, when no file exists, posts to the server and writes a usable reply
 * to that file. A reply fetched from the network reaches memory only on a later call. clearCache
 * empties both caches.
 */
package com.normero.teacher.update.cache;

import android.content.Context;

import com.normero.android.devlib.exception.MyInvokeException;
import com.normero.android.devlib.exception.MyServerStatusException;
import com.normero.android.devlib.http.HttpInvoker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * http的request请求封装
 */
public class HttpRequestCache
{
	HttpMemoryCache memoryCache = new HttpMemoryCache();
	HttpFileCache fileCache;
	public Context context;
	
	
	public HttpRequestCache(Context context)
	{
		fileCache = new HttpFileCache(context);
		this.context = context;
	}
	
	public String request(String url, Map<String, String> param) throws MyInvokeException, MyServerStatusException, JSONException{
		String cacheUrl = _MakeURL(url, param);
		String result = memoryCache.get(cacheUrl);
		if(result == null) {
			result = getResults(url, param);
		}
		

		return result;
	}
	
	public String getResults(String url, Map<String, String> param)
	{
		String resultBase = "";
		String currentLine;
		
		String cacheUrl = _MakeURL(url, param);
		
		File f = this.fileCache.getFile(cacheUrl);
		
		  try
		  {
			
			  FileInputStream fs = new FileInputStream(f);
			  InputStreamReader is = new InputStreamReader(fs, "UTF-8");
			  BufferedReader br = new BufferedReader(is);
			  
			  while((currentLine = br.readLine()) != null)
			  {
				  resultBase += currentLine;
			  }
			  br.close();
			  
			  if(resultBase.length() > 0) {
				  memoryCache.put(cacheUrl, resultBase);
				  return resultBase;
			  }else {
				  // An empty file counts as a miss: it is removed so that the next call finds no
				  // file and fetches from the network.
				  f.delete();
				  return null;
			  }
			  
			  
		  }
		  catch(FileNotFoundException fe)
		  {
			  // Reaching here means no cached file exists; any failure while fetching, parsing
			  // JSON or writing returns null.
			  try {
				resultBase = getFromUrl(context, url, param);
				if(resultBase == null) {
					return null;
				}else {
					//如果结果不为空，则将新抓取到的结果保存,并返回
					if(resultBase.length() > 0) {
						//错误信息不保存
						if(new JSONObject(new JSONTokener(resultBase)).optString("code").equals("0")) {
							// A reply whose code field is "0" is returned as null and never
							// written, so it is fetched again next time; a reply that is not a
							// JSON object throws and ends in the catch below.
							return null;
						}
						
						boolean write = writeFileWithString(resultBase, f);
						if(!write) {
							return null;
						}
					}else {
						return null;
					}
				}
			  
			  }
			  catch (Exception e)
			  {
				 e.printStackTrace();
				  return null;
			  }
		  }
		  catch (IOException e)
		  {
			  return null;
		  }
		
		return resultBase;
	}
	
	public String getFromUrl(Context context, String url, Map<String, String> param) throws MyInvokeException, MyServerStatusException
	{
		return HttpInvoker.post(context, url, param);
	}
	
	/**
	 * Builds the cache key by appending each parameter as &name=value and then turning "?&" into
	 * "?". For example, "/list" with {page=2} becomes "/list?&page=2" and then "/list?page=2". A
	 * null map leaves the URL unchanged, and a null value is written as "null".
	 */
	private String _MakeURL(String p_url, Map<String, String> params)
	{
		if (params != null)
		{
			StringBuilder url = new StringBuilder(p_url);
			if (url.indexOf("?") < 0)
				url.append('?');

			for (String name : params.keySet())
			{
				url.append('&');
				url.append(name);
				url.append('=');
				url.append(String.valueOf(params.get(name)));
			}

			// 更新url为新串
			p_url = url.toString().replace("?&", "?");
		}
		return p_url;
	}

	/**
	 * createNewFile makes the file if it is absent, and FileOutputStream then replaces any
	 * content. Returns true only after the text is written and closed.
	 */
	public boolean writeFileWithString(String content, File f)
	{
		try {
			f.createNewFile();
		} catch (IOException e) {
			return false;
		}
		
		boolean result = false;
		if (f.exists()) {
			try {
				OutputStream fo = new FileOutputStream(f);
				OutputStreamWriter writer = new OutputStreamWriter(fo, "UTF-8");

				writer.write(content);
				writer.flush();
				writer.close();
				result = true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void clearCache() {
		this.memoryCache.clear();
		this.fileCache.clear();
	}
}
