import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.sound.sampled.AudioSystem;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: a phone without a window. MicroEmulator starts IQTalkingClock
 * as its Main does (--appclassloader system, record store in memory), and the
 * test presses its commands and reads its screen.
 */
class Phone
{
	/** Where the stand-in speaker, stubs/asoundrc, appends what is played. */
	static final File SPOKEN = new File("spoken.raw");

	final Common common;

	/** A new install. */
	Phone() throws Exception
	{
		this(null);
	}

	/** Starts the clock again on the record store of an earlier start. */
	Phone(Phone earlier) throws Exception
	{
		SPOKEN.delete();
		// A new phone VM: the MIDlet's statics start over.
		for (Field f : IQTalkingClock.class.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
				f.setAccessible(true);
				f.set(null, f.getType() == int.class ? (Object) Integer.valueOf(-1) : Boolean.FALSE);
			}
		}
		common = new Common(new EmulatorContext() {
			DisplayComponent displayComponent = new NoUiDisplayComponent();
			InputMethod inputMethod = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
		});
		common.initParams(new Vector(Arrays.asList(new String[] {"--rms", "memory", "--appclassloader", "system", "IQTalkingClock"})),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		if (earlier != null) {
			common.setRecordStoreManager(earlier.common.getRecordStoreManager());
		}
		common.initMIDlet(true);
		waitFor(new Check() { public boolean ok() { return screen() != null; } });
	}

	interface Check
	{
		boolean ok() throws Exception;
	}

	/** Waits up to 10 s for a check to hold. */
	static boolean waitFor(Check check) throws Exception
	{
		for (int i = 0; i < 200 && !check.ok(); i++) {
			Thread.sleep(50);
		}
		return check.ok();
	}

	MIDlet midlet()
	{
		return MIDletBridge.getCurrentMIDlet();
	}

	IQTalkingClock clock()
	{
		return (IQTalkingClock) midlet();
	}

	/** The settings record: request code;uses left;registered;hour offset;minute offset;auto read;interval. */
	String settings() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(IQTalkingClock.RECORDSTORE_NAME, false);
		return new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord())).readUTF();
	}

	/** The device time as the clock shows it, h:m with h in 1..12. */
	static String deviceTime()
	{
		Calendar now = Calendar.getInstance();
		return (now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR)) + ":" + now.get(Calendar.MINUTE);
	}

	/** Sets the device clock to hour:minute (0..23), through the default time zone; it runs on from there. */
	static void setDeviceTime(int hour, int minute)
	{
		long day = 86400000L;
		long offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset < day / 2 ? offset : offset - day), "device"));
	}

	/** The clock's current AudioPlayer, which holds the queue of words last announced. */
	AudioPlayer player() throws Exception
	{
		Field f = IQTalkingClock.class.getDeclaredField("audioPlayer");
		f.setAccessible(true);
		return (AudioPlayer) f.get(clock());
	}

	/** Waits until the speaker has played the queued words, and checks that it played them in order. */
	void awaitSpeech() throws Exception
	{
		ByteArrayOutputStream words = new ByteArrayOutputStream();
		Vector files = player().files;
		for (int i = 0; i < files.size(); i++) {
			InputStream pcm = AudioSystem.getAudioInputStream(getClass().getResource((String) files.elementAt(i)));
			byte[] buffer = new byte[4096];
			for (int n = pcm.read(buffer); n != -1; n = pcm.read(buffer)) {
				words.write(buffer, 0, n);
			}
		}
		final int size = words.size();
		waitFor(new Check() { public boolean ok() { return SPOKEN.length() >= size; } });
		byte[] spoken = new byte[(int) SPOKEN.length()];
		new DataInputStream(new FileInputStream(SPOKEN)).readFully(spoken);
		org.junit.Assert.assertArrayEquals(words.toByteArray(), spoken);
	}

	DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	Displayable screen()
	{
		return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
	}

	Vector commands() throws Exception
	{
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(screen());
	}

	/** The labels of the commands that the current screen offers. */
	String labels() throws Exception
	{
		String s = "";
		for (int i = 0; i < commands().size(); i++) {
			s += "[" + ((Command) commands().elementAt(i)).getLabel() + "]";
		}
		return s;
	}

	/** Presses the command with that label on the current screen. */
	void press(String label) throws Exception
	{
		Vector commands = commands();
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				display().commandAction(c, screen());
				return;
			}
		}
		throw new AssertionError("no command " + label + " in " + labels());
	}

	/** The item of the current form with that label. */
	Item item(String label)
	{
		Form form = (Form) screen();
		for (int i = 0; i < form.size(); i++) {
			if (label == null ? form.get(i).getLabel() == null : label.equals(form.get(i).getLabel())) {
				return form.get(i);
			}
		}
		throw new AssertionError("no item " + label);
	}

	void type(String label, String text)
	{
		((TextField) item(label)).setString(text);
	}

	String text(String label)
	{
		Item item = item(label);
		return item instanceof TextField ? ((TextField) item).getString() : ((StringItem) item).getText();
	}
}
