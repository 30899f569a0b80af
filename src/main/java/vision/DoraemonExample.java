package vision;

import java.util.Arrays;

/**
 * DoraemonExample muestra como usa el codigo del robot al servidor: lo arranca
 * e imprime cada ciclo de vision la posicion propia y la de los demas objetos,
 * hasta que se detiene con Ctrl-C.
 * 
 */
public class DoraemonExample {

	public static void main(String[] args) throws InterruptedException {
		DoraemonServer server = DoraemonServer.getInstance();
		server.start();

		while (true) {
			System.out.println("Propio: " + server.getPos() + " Objetos: "
					+ Arrays.toString(server.getPosObject()));
			Thread.sleep(DoraemonConfig.MILIS_POR_CICLO_VISION);
		}
	}
}
