/*
 * Loads Config.properties from the classpath once and exposes two base URLs, each with a built-in
 * default if its key is missing.
 */
package com.galdera.drivingcoach.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Webutils {

	private static Properties pro = new Properties();
	static {
		try (InputStream in = Webutils.class.getClassLoader().getResourceAsStream(
				"Config.properties")) {
			pro.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Declared after the static block, so they are read only after the properties have loaded.
	 */
	public static final String WEB_URL = pro.getProperty("WEB_URL", "http://web.example/");
	public static final String NEW_WEB_URL = pro.getProperty("NEW_WEB_URL", "http://203.0.113.10:1530/api/");
	
	

}
