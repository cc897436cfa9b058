/*
 * toByteSerialized and deSerializedBytes are inverses: what one writes, the other reads back as an
 * equal object graph, provided every class in it is Serializable and present when reading.
 */
package kd.epm.far.common.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Objects to text and back for page caches: Java serialisation, then Base64.
 */
public class ObjectSerialUtil {

	public static String toByteSerialized(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Closing the stream, which the try block does before encoding, flushes its buffer
			// into bytes.
			out.writeObject(obj);
		} catch (IOException e) {
			// A value that is not Serializable fails here as an IOException and leaves as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * Text that was not made by toByteSerialized gives null, so a caller can try another format.
	 */
	public static Object deSerializedBytes(String text) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			return null;
		}
	}
}
