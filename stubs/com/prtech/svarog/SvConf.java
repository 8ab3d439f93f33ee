/*
 * Stand-in for Svarog's SvConf (Svarog is the maker's platform, served by no registry).
 * The settings of svarog.properties on the class path.
 */
package com.prtech.svarog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SvConf {

	private static final Properties params = new Properties();

	static {
		try (InputStream in = SvConf.class.getResourceAsStream("/svarog.properties")) {
			if (in != null)
				params.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String getParam(String name) {
		return params.getProperty(name);
	}

	public static String getDefaultLocale() {
		return getParam("default.locale");
	}

	public static String getDefaultJSDateFormat() {
		return getParam("default.js_date_format");
	}
}
