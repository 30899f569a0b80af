package vision;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;

import javax.vecmath.Point3d;

public class DoraemonServer extends Thread {

	private static DoraemonServer instance = null;

	private DatagramSocket socketIn;

	private String received;

	//Atributos para almacenar informacion de uno mismo
	private double coordX;
	private double coordY;
	private double rot;

	//Atributos para almacenar informacion sobre los objetos
	private double[] coorXObj = new double[DoraemonConfig.OBJECTS];
	private double[] coorYObj = new double[DoraemonConfig.OBJECTS];
	private double[] rotObj = new double[DoraemonConfig.OBJECTS];

	private DoraemonServer() {

		try {
			socketIn = new DatagramSocket(DoraemonConfig.PORT_CLIENTE);
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}
	}

	public static DoraemonServer getInstance() {
		if (instance == null) {
			instance = new DoraemonServer();
		}
		return instance;
	}

	//Devuelve la coordenada X propia del robot
	public double getX() {
		return coordX;
	}

	//Devuelve la coordenada Y propia del robot
	public double getY() {
		return coordY;
	}

	//Devuelve la coordenada angular (yaw) propia del robot
	public double getRot() {
		return rot;
	}

	//Devuelve la coordenada X del objeto en el argumento "obj"
	public double getXObject(int obj) {
		return coorXObj[obj];
	}

	//Devuelve la coordenada Y del objeto en el argumento "obj"
	public double getYObject(int obj) {
		return coorYObj[obj];
	}

	//Devuelve la coordenada angular (yaw) del objeto en el argumento "obj"
	public double getRotObject(int obj) {
		return rotObj[obj];
	}

	/**
	 * Metodo que retorna un point3d con la posicion propia del robot
	 * @return Point3d
	 */
	public Point3d getPos() {
		// The yaw, in degrees, is packed into the z field of the Point3d.
		synchronized (this) {
			return new Point3d(coordX, coordY, rot);
		}

	}

	/**
	 * Metodo que retorna un point3d del objeto solicitado
	 * @param obj
	 * @return Point3d
	 */
	public Point3d getPosObject(int obj){
		synchronized (this) {
			return new Point3d(coorXObj[obj], coorYObj[obj], rotObj[obj]);
		}
	}

	/**
	 * Metodo que retorna todos los objetos a exepcion de si mismo
	 * @return Point3d[]
	 */
	public Point3d[] getPosObject(){
		synchronized (this) {
			// OWN_NAME_SUFIX must lie in 0..OBJECTS-1 so exactly one index is skipped. For
			// example, OBJECTS=4 and OWN_NAME_SUFIX=1 put indices 0, 2 and 3 into aux[0..2].
			Point3d[] aux = new Point3d[DoraemonConfig.OBJECTS-1]; //Objetos menos el propio robot
			int j=0;
			for (int i=0; i<DoraemonConfig.OBJECTS; i++) {
				if (i != DoraemonConfig.OWN_NAME_SUFIX) {
					aux[j] = new Point3d(coorXObj[i], coorYObj[i], rotObj[i]);

					j++;
				}
			}
			return aux;
		}
	}

	@Override
	public void run() {
		byte[] data = new byte[DoraemonConfig.LARGO_MAX_MSG];

		DatagramPacket packet = new DatagramPacket(data, data.length);

		while (true) {
			try {
				socketIn.receive(packet);
				/*
				 * Paquete inicial center 27.00 60.00 0.00 teddy0 Found 13.58
				 * -8.89 0.00 0.00 0.00 0.00 purse0 ... 1
				 * 
				 * Luego se tienen tantas lineas como objetos encontrados.
				 */
				received = new String(packet.getData(), "ascii");

				// The buffer is reused for every receive, so only the first getLength() bytes
				// belong to this packet.
				received = received.substring(0, packet.getLength());

				String[] lines = received.split("\n");
				ArrayList<String[]> objetos = new ArrayList<String[]>(DoraemonConfig.OBJECTS);

				// The first two lines are skipped. In each remaining line, field 1 is the name, 2
				// the status, 3 and 4 are x and y, and 6 is the yaw in radians.
				for (int i = 2; i < lines.length; i++) {
					objetos.add(lines[i].split(" "));
				}

				// Los lectores sincronizados ven el paquete completo o ninguno
				synchronized (this) {
					for (String[] objeto : objetos) {
						// Si es el propio robot
						if (objeto[1].equals(DoraemonConfig.OBJ_NAME_PREFIX + DoraemonConfig.OWN_NAME_SUFIX)) {
							// Values update only on Found; otherwise the last known position stays.
							if (objeto[2].equals("Found")) {
								coordX = Float.parseFloat(objeto[3]);
								coordY = Float.parseFloat(objeto[4]);

								// Radians become degrees. For example, -3.2 rad gives about -183.35,
								// which is shifted to 176.65.
								rot = Float.parseFloat(objeto[6]) * 180
										/ Math.PI;
								if(rot < -180)
									rot+=360;
							}
						} else if (objeto[1].startsWith(DoraemonConfig.OBJ_NAME_PREFIX)) {
							// Obtengo el numero del objeto
							int index = new Integer(objeto[1].substring(DoraemonConfig.OBJ_NAME_PREFIX.length()));

							// Out-of-range indices and objects not reported as Found keep their
							// previous values.
							if (index >= 0 && index < coorXObj.length && objeto[2].equals("Found")) {
								coorXObj[index] = Float.parseFloat(objeto[3]);
								coorYObj[index] = Float.parseFloat(objeto[4]);

								rotObj[index] = Float.parseFloat(objeto[6]) * 180
										/ Math.PI;
								if(rotObj[index] < -180)
									rotObj[index]+=360;
							}
						}
					}
				}
			} catch (Exception ex) {
				// A malformed packet is printed and the loop keeps receiving.
				ex.printStackTrace();
			}
		}
	}
}
