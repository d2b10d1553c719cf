/*
 * Stores objects as JSON text in files under a private app directory, one file per key, using Gson
 * in both directions. put serializes the object and hands the text to writeFile; get and
 * getWithType read it back through readFile and deserialize it to a class or to a full generic
 * Type. Any I/O failure is printed and becomes false or null instead of an exception.
 */
package com.renravia.cameralive.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;

public class LocalCache {
	final static String CACHE_DIR = "LocalCache";
	Context context;

	public LocalCache(Context ctx) {
		this.context = ctx;
	}

	protected Boolean writeFile(String path, String json) {
		// getDir creates the directory if it is absent, and the key is used directly as the file
		// name inside it.
		File cacheDir = context.getDir(CACHE_DIR, Context.MODE_PRIVATE);
		File file = new File(cacheDir, path);

		try {
			FileWriter fileWriter = new FileWriter(file);
			try {
				fileWriter.write(json);
			} finally {
				fileWriter.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected String readFile(String path) {
		File cacheDir = context.getDir(CACHE_DIR, Context.MODE_PRIVATE);
		File file = new File(cacheDir, path);

		try {
			FileReader fileReader = new FileReader(file);
			BufferedReader input = new BufferedReader(fileReader);
			try {
				String line = null;
				String json = null;
				// Lines are joined with no separator, so line breaks in the stored text are
				// dropped; an empty file leaves json null and is reported as a miss.
				while ((line = input.readLine()) != null) {
					if (json == null) {
						json = line;
					} else {
						json += line;
					}
				}
				return json;
			} finally {
				input.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Boolean put(String key, Object data) {
		if (key == null)
			return false;
		String json = new Gson().toJson(data);
		return writeFile(key, json);
	}

	public <T> T get(String key, Class<T> clazz) {
		if (key == null)
			return null;

		String json = (String) readFile(key);
		if (json == null)
			return null;

		return new Gson().fromJson(json, clazz);
	}

	/**
	 * Use this for generic targets such as lists, where a plain Class would lose the element type.
	 */
	public <T> T getWithType(String key, Type typeOfT) {
		if (key == null)
			return null;

		String json = (String) readFile(key);
		if (json == null)
			return null;
		Log.d(CACHE_DIR, "get " + key + ":" + json);
		return new Gson().fromJson(json, typeOfT);
	}
}
