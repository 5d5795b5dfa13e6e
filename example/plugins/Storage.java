/*
 * Example plug-in with no dependencies that prints a line when it is loaded and when it is
 * unloaded.
 */
import eu.alnerio.framework.plugins.Plugin;

import java.util.ArrayList;

/**
 * @brief Example plug-in without dependencies.
 */
public class Storage implements Plugin {
	
	public String getName() {
		return "Storage";
	}
	
	public ArrayList<String> getDependencies() {
		// Null stands for no dependencies here, as it does in ManagerTest's Base.
		return null;
	}
	
	public void load() {
		System.out.println("Storage loaded");
	}
	
	public void unload() {
		System.out.println("Storage unloaded");
	}
}
