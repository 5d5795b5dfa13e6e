/*
 * Example plug-in that names Storage as its only dependency and prints a line when it is loaded
 * and when it is unloaded.
 */
import eu.alnerio.framework.plugins.Plugin;

import java.util.ArrayList;

/**
 * @brief Example plug-in that depends on the Storage plug-in.
 */
public class Report implements Plugin {
	
	public String getName() {
		return "Report";
	}
	
	public ArrayList<String> getDependencies() {
		ArrayList<String> dependencies = new ArrayList<String>();
		// The dependency is the string that Storage returns from getName().
		dependencies.add("Storage");
		return dependencies;
	}
	
	public void load() {
		System.out.println("Report loaded");
	}
	
	public void unload() {
		System.out.println("Report unloaded");
	}
}
