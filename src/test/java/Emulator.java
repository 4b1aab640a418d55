import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs each test method in a program of its own: MicroEmulator's default device, headless, with a
 * record store in memory, starts EmulatedMIDlet (GameMIDlet) from the build's class folders in a
 * MIDlet class loader of its own, as the emulator runs the suite. The test class is loaded again by
 * that loader, so that the test reaches the program's classes and statics of this start.
 */
public class Emulator extends BlockJUnit4ClassRunner {
	private static Common emulator;

	public Emulator(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
		return new Statement() {
			public void evaluate() throws Throwable {
				emulator = new Common(new HeadlessContext());
				List<String> args = new ArrayList<String>();
				args.add("--rms");
				args.add("memory");
				args.add("--appclasspath");
				args.add(folder(Emulator.class) + File.pathSeparator + folder(GameMIDlet.class));
				args.add("EmulatedMIDlet");
				args.add("--propertiesjad");
				args.add(System.getProperty("jad"));
				emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
				ClassLoader loader = launch();
				Class<?> test = loader.loadClass(getTestClass().getName());
				try {
					test.getMethod(method.getName()).invoke(test.newInstance());
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}

	/** Starts the program again in the same emulator, with the same record store; returns its class loader. */
	public static ClassLoader launch() throws Exception {
		Object before = MIDletBridge.getCurrentMIDlet();
		emulator.initMIDlet(true);
		for (int i = 0; i < 500; i++) {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && midlet != before && midlet.getClass().getName().equals("EmulatedMIDlet")) {
				Class<?> started = midlet.getClass();
				if (started.getField("started").getBoolean(null))
					return started.getClassLoader();
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("EmulatedMIDlet did not start");
	}

	private static String folder(Class<?> c) {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
	}

	private static class HeadlessContext implements EmulatorContext {
		private DisplayComponent displayComponent = new NoUiDisplayComponent();
		private InputMethod inputMethod = new J2SEInputMethod();
		private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		private FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() {
			return displayComponent;
		}

		public InputMethod getDeviceInputMethod() {
			return inputMethod;
		}

		public DeviceDisplay getDeviceDisplay() {
			return deviceDisplay;
		}

		public FontManager getDeviceFontManager() {
			return fontManager;
		}

		public InputStream getResourceAsStream(String name) {
			return Emulator.class.getResourceAsStream(name);
		}

		public boolean platformRequest(String url) {
			return false;
		}
	}
}
