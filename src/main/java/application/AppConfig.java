/*
 * Holds settings as strings in a hashtable whose keys are "class:name"; for example,
 * get("AppConfig", "RootPath") reads the key "AppConfig:RootPath". The constructor seeds four
 * directory paths under the user's home folder joined with backslashes. set overwrites a key, and
 * get returns null for a key that is absent.
 */
package application;

import java.io.Serializable;
import java.util.Hashtable;

public final class AppConfig implements Serializable {

	private Hashtable<String, String> config;

	private static final long serialVersionUID = 3012006L;

	public AppConfig() {
		String home = System.getProperty("user.home");
		config = new Hashtable<String, String>();
		config.put("AppConfig:RootPath", home + "\\simulador");
		config.put("AppConfig:ModulesPath", home + "\\simulador\\modules");
		config.put("AppConfig:GUIsPath", home + "\\simulador\\guis");
		config.put("AppConfig:CompoundModulesPath", home + "\\simulador\\compound");
	}

	public String get(String classe, String name) {
		return (String) config.get(classe + ":" + name);
	}

	public void remove(String classe, String name) {
		config.remove(classe + ":" + name);
	}

	public void set(String classe, String name, String property) {
		config.put(classe + ":" + name, property);
	}

}
