/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, which left the JDK in Java 7: hands out an
 * encoder that writes JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream os) {
		return new JPEGImageEncoder(os);
	}
}
