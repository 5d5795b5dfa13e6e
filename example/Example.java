import eu.alnerio.framework.helper.Vector3DBuffer;
import eu.alnerio.framework.localization.L10N;
import eu.alnerio.framework.plugins.Manager;
import eu.alnerio.math.Vector3D;

/**
 * @brief Example program using the translations, the plug-in manager and the vector buffer.
 * 
 * It is started from the example directory, which is its installation directory.
 */
public class Example {
	
	public static void main(String[] args) throws Exception {
		L10N.loadTranslations();
		System.out.println(L10N.translate("Hello, world!"));
		
		Manager manager = new Manager();
		manager.loadPlugins();
		System.out.println(L10N.translate("Plug-ins:") + " " + manager.getPluginList());
		
		Vector3DBuffer buffer = new Vector3DBuffer();
		int i;
		for (i=0;i<4;i++) {
			buffer.append(new Vector3D(i, 2*i, 3*i));
		}
		buffer.remove(1);
		System.out.println(L10N.translate("Vectors:"));
		for (i=0;i<buffer.getLength();i++) {
			Vector3D v = buffer.getVector(i);
			System.out.println("(" + v.X1 + ", " + v.X2 + ", " + v.X3 + ")");
		}
		
		manager.unloadPlugins();
	}
}
