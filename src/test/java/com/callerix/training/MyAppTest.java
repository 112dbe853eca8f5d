/*
 * Tests that MyApp is the running application and places its data folder and per-class training
 * folders as expected. MyApp.login is reset after each test.
 */
package com.callerix.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.callerix.training.bean.Login;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The app's start: the application object and the folders every part keeps its files in. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@After
	public void logout() {
		// login is static and shared across tests, so it is cleared after each one.
		MyApp.login = null;
	}

	@Test
	public void startWithoutStorageKeepsTheDataFolderInTheAppFiles() {
		assertSame(RuntimeEnvironment.getApplication(), MyApp.getInstance());
		// Robolectric reports external storage as removed, which is the case these paths are
		// checked under.
		assertEquals(Environment.MEDIA_REMOVED, Environment.getExternalStorageState());
		assertEquals(new File(MyApp.getInstance().getFilesDir(), MyApp.DIRNAME), MyApp.rootFile);
		assertTrue(MyApp.rootFile.isDirectory());
	}

	@Test
	public void trainingFilesGoUnderTheLoggedInClass() {
		// With no login, the class folder is the root folder itself. After login, the Json folder
		// sits under a realname_classid folder, so class 7 gives a path ending in _7/Json.
		assertEquals(MyApp.rootFile.getAbsolutePath(), MyApp.getClassNameDir());
		Login login = new Login();
		login.setRealname("张明");
		login.setClass_id(7);
		MyApp.login = login;
		assertEquals(new File(MyApp.rootFile, "张明_7/Json").getAbsolutePath(), MyApp.ta_getJsonDir());
	}
}
