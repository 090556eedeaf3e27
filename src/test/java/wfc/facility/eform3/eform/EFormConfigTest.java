/*
 * Loads EFormConfig a second time through an isolated class loader that hides config.properties,
 * and shows that with eform.path also cleared, getEFormPath throws
 * EFormConfigItemMissingException. It then checks the default op of the normally loaded class.
 */
package wfc.facility.eform3.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import wfc.facility.eform3.exception.EFormConfigItemMissingException;

public class EFormConfigTest {
	@Test
	public void formPathIsRequiredAndTheDefaultOpIsWrite() throws Exception {
		// The loader has no parent and sees only target/classes, so its EFormConfig is a separate
		// copy. Returning null for config.properties means that copy reads no settings file.
		ClassLoader withoutSettings = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, null) {
			public InputStream getResourceAsStream(String name) {
				return "config.properties".equals(name) ? null : super.getResourceAsStream(name);
			}
		};
		String path = System.clearProperty("eform.path");
		try {
			// Reflection wraps the thrown exception in InvocationTargetException. The cause is
			// compared by class name because its class comes from the other loader and differs
			// from the one imported here.
			withoutSettings.loadClass(EFormConfig.class.getName()).getMethod("getEFormPath").invoke(null);
			fail("no form path accepted");
		} catch (InvocationTargetException ex) {
			assertEquals(EFormConfigItemMissingException.class.getName(), ex.getCause().getClass().getName());
		} finally {
			// The finally block restores eform.path, so later tests keep their folder.
			if (path != null) {
				System.setProperty("eform.path", path);
			}
		}
		assertEquals(EFormConst.OP_WRITE, EFormConfig.getEFormDefaultOp());
	}
}
