/*
 * Loads the required settings from a classpath properties file into public static fields once,
 * when the class is first initialized. Keys are read in a fixed order, and each one must be
 * present. The numeric keys must also parse as int. The first failure stops loading, and the
 * static block only prints the stack trace, so any later fields keep 0 or null.
 */
package vision;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * DoraemonConfig es la clase que se encarga de crear la configuracion del
 * server con el que se debe comunicar el cliente para haber deteccion de
 * imagenes.
 * 
 */
public final class DoraemonConfig {

	/**
	 * Resolved through the thread's context class loader, so this is a classpath resource path.
	 */
	private final static String FILENAME = "vision/doraemonServer.properties";

	public static int PORT_CLIENTE;
	public static int LARGO_MAX_MSG;
	public static int MILIS_POR_CICLO_VISION;
	public static int OBJECTS;
	/**
	 * Index of the robot's own object. It is also appended to OBJ_NAME_PREFIX to build the robot's
	 * own name.
	 */
	public static int OWN_NAME_SUFIX;
	public static String OBJ_NAME_PREFIX;

	static {
		try {
			loadProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Metodo que recupera el archivo properties y recupera todo su contenido
	private static void loadProperties() throws Exception {
		Properties properties = new Properties();

		// A missing resource yields a null stream, and load then fails with a NullPointerException
		// rather than an IOException.
		try (InputStream is = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(FILENAME)) {
			properties.load(is);
		} catch (IOException e) {

			throw new Exception(e);
		}

		if (properties.containsKey("PORT_CLIENTE")) {
			PORT_CLIENTE = Integer.parseInt(properties.getProperty("PORT_CLIENTE"));
		} else {
			throw new Exception();
		}

		if (properties.containsKey("LARGO_MAX_MSG")) {
			LARGO_MAX_MSG = Integer.parseInt(properties
					.getProperty("LARGO_MAX_MSG"));
		} else {
			throw new Exception();
		}

		if (properties.containsKey("MILIS_POR_CICLO_VISION")) {
			MILIS_POR_CICLO_VISION = Integer.parseInt(properties
					.getProperty("MILIS_POR_CICLO_VISION"));
		} else {
			throw new Exception();
		}

		if (properties.containsKey("OBJECTS")) {
			OBJECTS = Integer.parseInt(properties
					.getProperty("OBJECTS"));
		} else {
			throw new Exception();
		}

		if (properties.containsKey("OWN_NAME_SUFIX")) {
			OWN_NAME_SUFIX = Integer.parseInt(properties
					.getProperty("OWN_NAME_SUFIX"));
		} else {
			throw new Exception();
		}

		// The only setting kept as text, without parsing.
		if (properties.containsKey("OBJ_NAME_PREFIX")) {
			OBJ_NAME_PREFIX = properties
					.getProperty("OBJ_NAME_PREFIX");
		} else {
			throw new Exception();
		}
	}

}
