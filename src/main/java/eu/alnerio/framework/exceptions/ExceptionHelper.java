package eu.alnerio.framework.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * @brief Helper functions for exceptions.
 */
public class ExceptionHelper {
	
	/**
	 * @brief Get the full text of a throwable.
	 * @param e The throwable.
	 * @return The text printStackTrace() prints, causes included.
	 */
	public static String getFullText(Throwable e) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		e.printStackTrace(writer);
		writer.flush();
		return text.toString();
	}
}
