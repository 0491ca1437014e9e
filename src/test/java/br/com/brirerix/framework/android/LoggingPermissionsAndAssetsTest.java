/*
 * Exercises three small framework utilities under Robolectric. Log4jWrapper output is captured by
 * an appender on log4j's root logger, PermissionUtils is checked before and after a grant, and
 * AssetsUtils reads the app's nfc.properties and fails on an absent name.
 */
package br.com.brirerix.framework.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import br.com.brirerix.framework.android.logging.ILog;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class LoggingPermissionsAndAssetsTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void log4jWrapperMessagesReachLog4j() {
		StringWriter output = new StringWriter();
		// A root appender also receives messages from the class logger, since log4j passes events
		// up to ancestor loggers by default.
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), output));

		ILog log = new Log4jWrapper(context, LoggingPermissionsAndAssetsTest.class);
		log.i("zip ready");
		log.w("no imei", new SecurityException("denied"));

		// SimpleLayout writes the level, a dash and the message.
		assertTrue(output.toString().contains("INFO - zip ready"));
		assertTrue(output.toString().contains("WARN - no imei"));
		// The throwable passed to w is printed with its class and message.
		assertTrue(output.toString().contains("SecurityException: denied"));
	}

	@Test
	public void permissionsCountOnlyWhenAllAreGranted() {
		PermissionUtils permissionUtils = new PermissionUtils(context);
		// Robolectric does not grant the permission until told to.
		assertFalse(permissionUtils.hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE));

		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(permissionUtils.hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE));
		// One ungranted name in the list makes the whole check false.
		assertFalse(permissionUtils.hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA));
	}

	@Test
	public void assetsLoadAsPropertiesAndAMissingOneThrows() throws IOException {
		// Reads one key from the asset to prove that the file parsed.
		assertEquals("I5YvS0O5hXY46mb01BlRjq4oJJGs2kuUcHvVkAPEXlg", AssetsUtils.loadPropertiesFromAsset(context, "nfc.properties")
				.getProperty("android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM"));
		// An absent asset name surfaces AssetManager's IOException.
		assertThrows(IOException.class, () -> AssetsUtils.loadPropertiesFromAsset(context, "missing.properties"));
	}
}
