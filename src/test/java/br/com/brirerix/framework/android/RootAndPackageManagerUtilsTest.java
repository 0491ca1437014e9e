package br.com.brirerix.framework.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * su is on these machines' PATH and the tests run as root; surefire puts stubs/, with its pm, first
 * on the PATH.
 */
@RunWith(RobolectricTestRunner.class)
public class RootAndPackageManagerUtilsTest {

	private static final String APP = "br.com.brirerix.c4m.android.nfcprovisioning";

	@Test
	public void rootIsAvailableAndGivenAndRunsCommands() {
		RootUtils rootUtils = new RootUtils();
		assertTrue(rootUtils.isRootAvailable());
		assertTrue(rootUtils.isRootGiven());
		assertEquals("uid=0\n", rootUtils.sudoCommand("echo uid=$(id -u)"));
	}

	@Test
	public void packagesAreFoundInstalledAndUninstalled() {
		Context context = RuntimeEnvironment.getApplication();
		PackageManagerUtils packageManagerUtils = new PackageManagerUtils();
		assertEquals(APP, packageManagerUtils.currentPackageName(context));
		assertTrue(packageManagerUtils.packageExists(APP, context));
		assertFalse(packageManagerUtils.packageExists("com.example.unknown", context));

		// The resource package that aapt builds is an APK holding the app's manifest.
		assertTrue(packageManagerUtils.sudoInstallApp(new File("target/aapt/resources.ap_").getAbsolutePath()));
		assertTrue(packageManagerUtils.sudoUninstallApp(APP));
	}

	@Test
	public void pmFailureAnswersAreFailures() {
		PackageManagerUtils packageManagerUtils = new PackageManagerUtils();
		assertFalse(packageManagerUtils.sudoInstallApp(new File("pom.xml").getAbsolutePath()));
		assertFalse(packageManagerUtils.sudoUninstallApp("com.example.never.installed"));
	}
}
