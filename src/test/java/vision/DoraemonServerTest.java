/*
 * Tests the vision server singleton over loopback UDP, with one shared server started before all
 * tests. Each test sends packets in the vision feed's format, then polls the getters until a value
 * that no other test sends shows up. The tests check several behaviours. Rotation arrives in
 * radians and is stored in z as degrees, wrapped into range. A Lost entry keeps the last position.
 * An out-of-range index or a malformed packet does not stop later lines or packets. getPos never
 * returns x and y taken from two different packets.
 */
package vision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pruebas del servidor con la configuracion entregada (OBJECTS=4, OWN_NAME_SUFIX=0,
 * OBJ_NAME_PREFIX=robot): se envian paquetes por loopback como los del servidor de vision.
 */
public class DoraemonServerTest {

	private static DoraemonServer server;

	@BeforeAll
	static void arrancar() throws Exception {
		// Con el puerto ocupado no se crea el servidor
		try (DatagramSocket ocupado = new DatagramSocket(DoraemonConfig.PORT_CLIENTE)) {
			// The try block closes the blocking socket before the real instance is requested,
			// which frees the port for it.
			assertThrows(RuntimeException.class, DoraemonServer::getInstance);
		}
		server = DoraemonServer.getInstance();
		server.start();
	}

	// Envia un paquete: dos lineas de cabecera y luego una linea por objeto
	private static void enviar(String... objetos) throws Exception {
		// The first header line is not a number, and the second holds the object count; for
		// example, enviar("a", "b") sends "ciclo\n2\na\nb".
		byte[] data = ("ciclo\n" + objetos.length + "\n" + String.join("\n", objetos)).getBytes("ascii");
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(),
					DoraemonConfig.PORT_CLIENTE));
		}
	}

	// Espera como maximo 5 segundos a que se cumpla la condicion
	private static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// 100 polls of 50 ms give the 5-second limit, and the assertion afterwards makes a timeout
		// fail the test.
		for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertEquals(true, condicion.getAsBoolean(), "el servidor no recibio el paquete");
	}

	private static void assertPunto(double x, double y, double rot, Point3d p) {
		assertEquals(x, p.x, 1e-3);
		assertEquals(y, p.y, 1e-3);
		assertEquals(rot, p.z, 1e-3);
	}

	@Test
	void posicionPropia() throws Exception {
		enviar("0 robot0 Found 1.5 -2.25 0.00 0.5");
		esperar(() -> server.getPos().x == 1.5);
		// 0.5 rad times 180/π is about 28.648 degrees, expected in z.
		assertPunto(1.5, -2.25, 0.5 * 180 / Math.PI, server.getPos());

		// -3.2 rad son -183.35 grados, que pasan a 176.65
		enviar("0 robot0 Found 2.5 -2.25 0.00 -3.2");
		esperar(() -> server.getPos().x == 2.5);
		assertPunto(2.5, -2.25, -3.2 * 180 / Math.PI + 360, server.getPos());
	}

	@Test
	void lecturaNoMezclaDosPaquetes() throws Exception {
		AtomicBoolean fin = new AtomicBoolean(), mezclada = new AtomicBoolean();
		Thread lector = new Thread(() -> {
			while (!fin.get()) {
				Point3d p = server.getPos();
				// Every packet sends x equal to y, so a read where they differ took x and y from
				// two different packets.
				if (p.x != p.y) {
					mezclada.set(true);
				}
			}
		});
		lector.start();
		for (int i = 100; i < 3000; i++) {
			enviar("0 robot0 Found " + i + " " + i + " 0.00 0.0");
		}
		// UDP may drop packets, so this waits for any x above 2000 rather than the exact last
		// value 2999.
		esperar(() -> server.getPos().x > 2000);
		fin.set(true);
		lector.join();
		assertEquals(false, mezclada.get(), "getPos mezclo x e y de dos paquetes");
	}

	@Test
	void posicionDeUnObjeto() throws Exception {
		enviar("1 robot2 Found 3.0 4.0 0.00 -3.2");
		esperar(() -> server.getPosObject(2).x == 3.0);
		assertPunto(3.0, 4.0, -3.2 * 180 / Math.PI + 360, server.getPosObject(2));
	}

	@Test
	void posicionDeLosDemasObjetos() throws Exception {
		enviar("0 robot0 Found 9.0 9.0 0.00 0.0", "1 robot1 Found 11.0 1.0 0.00 0.0",
				"2 robot2 Found 12.0 2.0 0.00 0.0", "3 robot3 Found 13.0 3.0 0.00 0.0");
		esperar(() -> server.getPosObject(3).x == 13.0);
		Point3d[] otros = server.getPosObject();
		// robot0 matches OWN_NAME_SUFIX=0 and is left out, so 3 of the 4 objects remain, in index
		// order robot1 to robot3.
		assertEquals(3, otros.length);
		for (int i = 0; i < otros.length; i++) {
			assertPunto(11.0 + i, 1.0 + i, 0.0, otros[i]);
		}
	}

	@Test
	void sinFoundSeMantieneLaUltimaPosicion() throws Exception {
		enviar("0 robot0 Found 5.0 5.0 0.00 0.0", "3 robot3 Found 6.0 6.0 0.00 0.0");
		esperar(() -> server.getPos().x == 5.0 && server.getPosObject(3).x == 6.0);

		enviar("0 robot0 Lost 7.0 7.0 0.00 1.0", "3 robot3 Lost 7.0 7.0 0.00 1.0",
				"1 robot1 Found 21.0 0.0 0.00 0.0");
		// robot1 comes last in the packet, so once its 21.0 is seen, the earlier Lost lines have
		// been read.
		esperar(() -> server.getPosObject(1).x == 21.0);
		assertPunto(5.0, 5.0, 0.0, server.getPos());
		assertPunto(6.0, 6.0, 0.0, server.getPosObject(3));
	}

	@Test
	void indiceFueraDeRangoSeIgnora() throws Exception {
		enviar("2 robot2 Found 30.0 0.0 0.00 0.0");
		esperar(() -> server.getPosObject(2).x == 30.0);

		// Si el indice 7 no se ignorara, la excepcion cortaria el paquete antes de robot1;
		// robot12 es el indice 12, no el 2
		enviar("7 robot7 Found 8.0 8.0 0.00 0.0", "12 robot12 Found 8.0 8.0 0.00 0.0",
				"1 robot1 Found 22.0 0.0 0.00 0.0");
		esperar(() -> server.getPosObject(1).x == 22.0);
		// The 30.0 must remain, which shows robot12 was not written to index 2.
		assertEquals(30.0, server.getPosObject(2).x);
	}

	@Test
	void paqueteMalFormadoNoDetieneElServidor() throws Exception {
		enviar("basura");
		enviar("1 robot1 Found 23.0 0.0 0.00 0.0");
		// Seeing 23.0 proves the receive loop kept running after the "basura" packet.
		esperar(() -> server.getPosObject(1).x == 23.0);
	}
}
