/*
 * Stand-in del servidor de vision (la camara que sigue a los objetos), que no se tiene aqui.
 * Lee de la entrada estandar una linea por objeto, "nombre estado x y yaw" (yaw en radianes);
 * una linea en blanco o el fin de la entrada cierra un ciclo, que se envia como un paquete UDP
 * a localhost:PUERTO con el formato que lee DoraemonServer.run(): dos lineas de cabecera
 * (numero de ciclo y cantidad de objetos) y luego "n nombre estado x y z yaw" por objeto.
 *
 * Uso: java stubs/VisionServer.java PUERTO
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class VisionServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		ArrayList<String> objetos = new ArrayList<String>();
		int ciclo = 0;

		try (DatagramSocket socket = new DatagramSocket()) {
			String line;
			do {
				line = in.readLine();
				if (line != null && !line.isBlank()) {
					String[] campos = line.trim().split("\\s+");
					// El numero de linea va en el campo 0 y la altura z (0 en el plano) en el 5
					objetos.add(objetos.size() + " " + campos[0] + " " + campos[1] + " "
							+ campos[2] + " " + campos[3] + " 0.00 " + campos[4]);
				} else if (!objetos.isEmpty()) {
					ciclo++;
					byte[] data = (ciclo + "\n" + objetos.size() + "\n" + String.join("\n", objetos))
							.getBytes("ascii");
					socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
					System.out.println("Ciclo " + ciclo + " enviado con " + objetos.size() + " objetos");
					objetos.clear();
				}
			} while (line != null);
		}
	}
}
