/*
 * Stand-in for the maker's wfc.service.config.Config, which no registry serves: a setting is the
 * system property of that name if set, else the value in config.properties on the classpath.
 */
package wfc.service.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
	private static Properties properties = null;

	public static String get(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		return load().getProperty(key);
	}

	private static synchronized Properties load() {
		if (properties == null) {
			properties = new Properties();
			InputStream is = Config.class.getClassLoader().getResourceAsStream("config.properties");
			if (is != null) {
				try {
					properties.load(is);
					is.close();
				} catch (IOException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return properties;
	}
}
