package stubs;

import com.jd.im.seller.BaseApplication;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.security.Permission;

/**
 * Stand-in for the device's process host: the app's BaseApplication as Robolectric runs it.
 * A device kills the app's process where the app calls System.exit (CrashHandler, onTerminate);
 * here the process is the test JVM, so an exit asked for by the app's own code is refused with a
 * SecurityException instead (after the app has done all it does before exiting), and the JVM goes on.
 * Sounds play as on a device: every media source the app opens is a 0.2 s sound.
 * Robolectric runs every test in one JVM with a new Application and new data folders, where a
 * device starts the app in a new process: so the app's singletons that hold the old Context or
 * database begin empty again, as in a new process.
 */
public class HostApplication extends BaseApplication {

	static {
		// The empty checkPermission lets every permission check pass, unlike the JDK's own
		// SecurityManager, which checks each permission against the access-control context and the
		// security policy.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The JDK's SecurityManager asks for the exitVM permission on every exit, but this
				// one refuses an exit only when a com.jd.im.seller class is on the calling stack,
				// so exits from the test runner or build tool still end the JVM.
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("com.jd.im.seller.")) {
						throw new SecurityException("exit(" + status + ") from the app: the host's process goes on");
					}
				}
			}
		});
	}

	private static final String[] SINGLETONS = {"database.SellerDbHelper", "SessionManager",
			"server.ServiceSettings", "utils.NetworkStatusManager", "utils.SmileyParser"};

	@Override
	public void onCreate() {
		for (String name : SINGLETONS) {
			try {
				Field instance = Class.forName("com.jd.im.seller." + name).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		for (String name : new String[] {"messageHandlers", "socketListeners"}) {
			try {
				Field list = com.jd.im.seller.server.SocketManager.class.getDeclaredField(name);
				list.setAccessible(true);
				((java.util.List<?>) list.get(null)).clear();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// Static values a new process starts with: no order platform token yet, the first tab.
		com.jd.im.seller.http.OAuthTokenRequest.accessToken = null;
		com.jd.im.seller.activity.SlideMenuActivity.selectedTab = 1;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		try {
			super.onTerminate();
		} catch (SecurityException e) {
			// the app asked to exit: done
		}
	}
}
