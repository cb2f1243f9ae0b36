package com.valtevex.common.server.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Java serialisation of values to bytes.
 */
public class SerialisationUtils {

	/**
	 * @return the Java-serialised form of value (which must be Serializable)
	 */
	public static <T> byte[] valueToBytes(final T value) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(value);
		// Closing flushes the object stream's buffer into bos. Reading bos before this could
		// return incomplete bytes.
		oos.close();
		return bos.toByteArray();
	}

}
