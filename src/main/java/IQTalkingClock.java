import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class IQTalkingClock extends MIDlet implements CommandListener {

	public static final String MAIN_BK_FILENAME = "/clock.png";

	public static final String SET_BK_FILENAME = "/clockset.png";

	public static final String REG_BK_FILENAME = "/clockreg.png";

	public static final int TRIAL_NUMBER_OF_USES = 4;

	public static final String RECORDSTORE_NAME = "M";

	/**
	 * Id of the record holding the settings.
	 */
	public static int recId = -1;

	private Display display;

	private Form form;

	private Image image;

	private ImageItem imageItem;

	/**
	 * Current mode: 1 - main screen 2 - time adjust 3 - registration 4 - audio
	 * reading settings
	 */
	private int mode = 1;

	private Command exitCommand;

	private Command adjustCommand;

	private Command unlockCommand;

	private Command sayTimeCommand;

	private Command autoReadCommand;

	private Command startCommand;

	private Command stopCommand;

	private StringItem timeItem;

	/**
	 * Group which holds "enable/disable auto read".
	 */
	private ChoiceGroup autoReadGroup;

	private Command exitFormCommand;

	private Command resetCommand;

	private Command applyCommand;

	private TextField firstField;

	private TextField secondField;

	/**
	 * The field where the reading interval (in minutes) is entered. Displayed on
	 * the "Auto Reading" window.
	 */
	private TextField intervalField;

	/**
	 * Indicates whether auto-read is running or not.
	 */
	private boolean running = true;

	/**
	 * Interval between automatic time readings, in minutes.
	 */
	private int intervalMinutes = 5;

	/**
	 * Seconds remaining until the next automatic time reading.
	 */
	private int secondsRemaining;

	/**
	 * Field which displays time until Auto Read.
	 */
	private StringItem remainingItem;

	/**
	 * Number of minutes offset between Device settings and Application settings.
	 */
	private int minuteOffset = 0;

	/**
	 * Number of hours offset between Device settings and Application settings.
	 */
	private int hourOffset = 0;

	/**
	 * Current minute.
	 */
	private int currentMinute = 0;

	/**
	 * Current hour.
	 */
	private int currentHour = 0;

	/**
	 * Indicates whether autoreading is enabled/disabled.
	 */
	private int autoRead = 1;

	/**
	 * Time interval saved in Record Store.
	 */
	private int savedInterval = 5;

	/**
	 * Registration status: 1=registered, otherwise unregistered.
	 */
	private static int registered = -1;

	/**
	 * Number of uses left in trial mode
	 */
	private static int usesLeft = -1;

	/**
	 * Request code, which the user needs to send upon purchase of the MIDlet.
	 */
	private static int requestCode = -1;

	/**
	 * Indicates whether the trial period has expired or not.
	 */
	private static boolean trialExpired = false;

	/**
	 * Variable where values are saved.
	 */
	private RecordStore recordStore = null;

	/**
	 * Enumeration on records saved in RecordStore
	 */
	private RecordEnumeration recordEnum = null;

	private Calendar calendar;

	/**
	 * Time in seconds at the last countdown tick.
	 */
	long lastSecond;

	/**
	 * Time in seconds at the current countdown loop run.
	 */
	long currentSecond;

	/**
	 * When time was last spoken. If it's -1, then it must be spoken.
	 */
	private long lastSpeakTime = -1;

	/**
	 * Audio Player object which plays a queue list of audio files.
	 */
	private AudioPlayer audioPlayer;

	/**
	 * Class which prepares file list for AudioPlayer to play.
	 */
	private TimeAnnouncer announcer;

	public void startApp() {
		{
			boolean allwell = true;

			display = Display.getDisplay(this);

			form = new Form("IQ Talking Clock");

			display.setCurrent(form);
			form.setCommandListener(this);

			{

				System.out.println("READING SETTINGS");

				boolean success = false;
				String tr1 = "";

				try {
					recordStore = RecordStore.openRecordStore(RECORDSTORE_NAME, true);
					recordEnum = recordStore.enumerateRecords(null, null, false);

					int recordNumber = recordStore.getNumRecords();
					if (recordNumber > 1) {
						clearRecords();
					}
					System.out.println("Citit RECID=" + recId);
					recId = recordEnum.nextRecordId();
					byte[] input = recordStore.getRecord(recId);

					ByteArrayInputStream ch = new ByteArrayInputStream(input);

					DataInputStream det = new DataInputStream(ch);
					try {
						tr1 = det.readUTF();
						success = true;
						recordStore.closeRecordStore();
					}
					catch (EOFException io) {
						recordStore.closeRecordStore();
					}

				}
				catch (Exception ex8) {
				}
				if (success) {
					try {
						// Parse the String
						System.out.println("String din bd: " + tr1);

						int startind = 0;
						int endind = tr1.indexOf(";");
						String temp = tr1.substring(startind, endind);
						startind = endind + 1;
						endind = tr1.indexOf(";", startind);
						String temp2 = tr1.substring(startind, endind);
						startind = endind + 1;
						endind = tr1.indexOf(";", startind);
						String temp3 = tr1.substring(startind, endind);
						startind = endind + 1;
						endind = tr1.indexOf(";", startind);
						String temp4 = tr1.substring(startind, endind);
						startind = endind + 1;
						endind = tr1.indexOf(";", startind);
						String temp5 = tr1.substring(startind, endind);
						startind = endind + 1;
						endind = tr1.indexOf(";", startind);
						String temp6 = tr1.substring(startind, endind);
						String temp7 = tr1.substring(endind + 1, tr1.length());

						// Get the fields
						requestCode = Integer.parseInt(temp);
						usesLeft = Integer.parseInt(temp2);
						registered = Integer.parseInt(temp3);
						minuteOffset = Integer.parseInt(temp5);
						hourOffset = Integer.parseInt(temp4);
						autoRead = Integer.parseInt(temp6);
						savedInterval = Integer.parseInt(temp7);
						System.out.println("La citire am obtinut: " + hourOffset + ":" + minuteOffset);
					}
					catch (Exception ex) {
						saveSettings();
					}
				}
				else {
					System.out.println("!Success");
					saveSettings();
				}
				System.out.println("Is registered=" + registered);
				System.out.println("Left Uses=" + usesLeft);
				System.out.println("Is registered=" + registered);
				if (registered == 1) {
					allwell = true;
				}
				else {
					if (usesLeft == -1) {
						usesLeft = TRIAL_NUMBER_OF_USES;
					}
					if (usesLeft == 0) {
						this.showAlert("Trial period Over! Please go to www.talkingclock.example and purchase the registration code!");
						allwell = false;
					}
					else {
						usesLeft -= 1;
						allwell = true;
					}
				}
			}

			if (allwell) {
				saveSettings();
				showScreen(1);
			}
			else {
				showScreen(3);
				trialExpired = true;
			}
		}
	}

	/**
	 * @param newMode
	 */
	private void showScreen(int newMode) {
		String str = "";

		mode = newMode;
		form.deleteAll();
		form.removeCommand(exitCommand);
		form.removeCommand(adjustCommand);
		form.removeCommand(unlockCommand);
		form.removeCommand(this.sayTimeCommand);
		form.removeCommand(autoReadCommand);
		form.removeCommand(exitFormCommand);
		form.removeCommand(resetCommand);
		form.removeCommand(applyCommand);
		form.removeCommand(startCommand);
		form.removeCommand(stopCommand);

		// Reload time
		updateTime();

		switch (newMode) {
		case 1:
			// main screen
			sayTimeCommand = new Command("SayTime", Command.OK, 1);
			exitCommand = new Command("Exit", Command.EXIT, 1);
			adjustCommand = new Command("Adjust Time", Command.OK, 2);
			autoReadCommand = new Command("Auto Reading", Command.OK, 3);
			unlockCommand = new Command("Unlock", Command.OK, 4);

			try {
				image = Image.createImage(IQTalkingClock.MAIN_BK_FILENAME);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			imageItem = new ImageItem("", image, Item.LAYOUT_CENTER, "www.talkingclock.example");

			str = "\n" + Integer.toString(to12Hour(currentHour + this.hourOffset + (currentMinute + this.minuteOffset + 60) / 60 - 1)) + ":"
					+ Integer.toString(normalizeMinute(currentMinute + this.minuteOffset));

			timeItem = new StringItem(null, str);
			timeItem.setLayout(Item.LAYOUT_CENTER);

			form.addCommand(exitCommand);
			form.addCommand(adjustCommand);
			form.addCommand(sayTimeCommand);
			form.addCommand(autoReadCommand);
			if (registered != 1) {
				form.addCommand(unlockCommand);
			}
			form.append(imageItem);
			form.append(timeItem);

			// Say time
			announceTime();

			if (this.autoRead == 1) {
				startSpeaking();
			}

			break;
		case 2:
			// time adjust screen
			exitFormCommand = new Command("Exit", Command.EXIT, 1);
			resetCommand = new Command("Reset", Command.OK, 3);
			applyCommand = new Command("Apply", Command.OK, 2);

			// Set background image
			try {
				image = Image.createImage(IQTalkingClock.SET_BK_FILENAME);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			imageItem = new ImageItem("", image, Item.LAYOUT_CENTER, "www.talkingclock.example");

			// Our time adjust window.
			firstField = new TextField("Hour:", Integer.toString(to12Hour(currentHour + this.hourOffset + (currentMinute + this.minuteOffset + 60) / 60 - 1)),
					2, TextField.DECIMAL);

			secondField = new TextField("Minute:", Integer.toString(normalizeMinute(currentMinute + this.minuteOffset)), 2,
					TextField.DECIMAL);

			form.append(imageItem);
			form.append(firstField);
			form.append(secondField);
			form.addCommand(exitFormCommand);
			form.addCommand(resetCommand);
			form.addCommand(applyCommand);
			break;

		case 3:
			// registration window. Contains Request Code, and
			// Personal Code fields.

			// Commands only.
			exitFormCommand = new Command("Exit", Command.EXIT, 1);
			resetCommand = new Command("Reset", Command.OK, 3);
			applyCommand = new Command("Unlock", Command.OK, 2);

			// Background image
			try {
				image = Image.createImage(IQTalkingClock.REG_BK_FILENAME);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			imageItem = new ImageItem("", image, Item.LAYOUT_CENTER, "www.talkingclock.example");

			// Text fields
			firstField = new TextField("Request code:", Integer.toString(requestCode), 10, TextField.DECIMAL);
			secondField = new TextField("Personal code:", "", 10, TextField.DECIMAL);

			form.append(imageItem);
			form.append(firstField);
			form.append(secondField);

			form.addCommand(exitFormCommand);
			form.addCommand(resetCommand);
			form.addCommand(applyCommand);
			break;
		case 4:
			// Audio reading window.

			// Command only
			applyCommand = new Command("Apply", Command.EXIT, 1);
			startCommand = new Command("Start", Command.OK, 2);
			stopCommand = new Command("Stop", Command.OK, 2);

			// interval
			intervalField = new TextField("Reading interval (minutes)", savedInterval + "", 3, TextField.DECIMAL);

			// time until the next reading
			remainingItem = new StringItem("Remaining:", "");

			form.append(intervalField);

			autoReadGroup = new ChoiceGroup("Auto Reading", Choice.MULTIPLE);
			autoReadGroup.append("Enabled", null);
			autoReadGroup.setSelectedIndex(0, (autoRead == 1));
			form.append(autoReadGroup);

			form.append(remainingItem);

			form.addCommand(applyCommand);
			form.addCommand(running ? stopCommand : startCommand);
			break;
		default:
		}
	}

	/**
	 * Empties contents of Record Store.
	 */
	private void clearRecords() {
		System.out.println("EmptyRS");
		try {
			this.recordStore = RecordStore.openRecordStore(RECORDSTORE_NAME, true);
			recordEnum = recordStore.enumerateRecords(null, null, false);

			while (recordEnum.hasNextElement()) {
				recId = recordEnum.nextRecordId();
				recordStore.deleteRecord(recId);
			}
			recordStore.closeRecordStore();

		}
		catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Saves settings to Record Store.
	 */
	private void saveSettings() {
		// Prepare settings string
		System.out.println("WRITING SETTINGS");

		if (requestCode == -1) {
			genPubKey();
			String temp = requestCode + ";" + TRIAL_NUMBER_OF_USES + ";" + 0 + ";0;0;1;5";
		}
		else {
			if (usesLeft == -1) {
				usesLeft = TRIAL_NUMBER_OF_USES;
			}
		}

		String temp = requestCode + ";" + usesLeft + ";" + registered + ";" + this.hourOffset + ";" + this.minuteOffset + ";"
				+ this.autoRead + ";" + this.savedInterval;

		System.out.println("La scriere bag: " + temp);
		try {
			recordStore = RecordStore.openRecordStore(RECORDSTORE_NAME, true);

			// Data object. Used for storing the resulting String of
			// settings into RS.
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			DataOutputStream outputstream = new DataOutputStream(bytestream);

			// Write the string
			outputstream.writeUTF(temp);
			byte[] bytestodata = bytestream.toByteArray();

			try {
				recordEnum = recordStore.enumerateRecords(null, null, false);
				recId = recordEnum.nextRecordId();
			}
			catch (Exception ex) {
				recId = -1;
			}

			if (recId != -1) {
				recordStore.setRecord(recId, bytestodata, 0, bytestodata.length);
			}
			else {
				recordStore.addRecord(bytestodata, 0, bytestodata.length);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception ex) {
			System.out.println("nu am reusit sa scriu in bd" + ex.toString());

		}
	}

	/**
	 * Generates a new request code.
	 */
	public static void genPubKey() {
		Random temp = new Random(System.currentTimeMillis());

		int nr = Math.abs(1 + temp.nextInt());

		IQTalkingClock.requestCode = nr;
	}

	/**
	 * Retrieves current hour and minute values from device.
	 */
	private void updateTime() {
		try {
			calendar = Calendar.getInstance();

			currentHour = calendar.get(Calendar.HOUR);
			currentMinute = calendar.get(Calendar.MINUTE);

			lastSecond = System.currentTimeMillis() / 1000;
		}
		catch (Exception ex) {
			System.out.println("getCurrentTime:" + ex);

		}
	}

	/**
	 * Convertor from 24-clock to 12-clock.
	 * 
	 * @param i
	 *          hour with its offset, may lie below 0 or over 24
	 * 
	 * @return Hour value 0..12
	 */
	private static int to12Hour(int i) {
		while (i <= 0) {
			i += 12;
		}
		while (i > 12) {
			i -= 12;
		}
		return i;
	}

	/**
	 * Normalize - 60 minutes to 0. 
	 * Used after hour calculation switches, to set correct minutes.
	 * 
	 * @param i
	 *          0..59 minute
	 * 
	 * @return Valid minute value.
	 */
	private static int normalizeMinute(int i) {
		if (i < 0) {
			i += 60;
		}
		if (i > 59) {
			i -= 60;
		}
		return i;
	}

	/**
	 * Checks correctness of keys introduced by user.
	 */
	private void checkRegistration() {
		String data = "";
		String result2 = "";
		int finalc = -1;

		finalc = (requestCode >> 4) - (requestCode >> 6) + (requestCode >> 8);
		result2 = Integer.toString(finalc);
		// Build the keys
		data = result2;
		int c = data.compareTo(secondField.getString());
		if (c == 0) {
			// Unlocked
			registered = 1;
			saveSettings();

			showAlert("Thank you for registering this application! " + "We hope you enjoy it!");

			startApp();
		}
		else {
			// Not unlocked
			showAlert("Incorrect data, please go to www.talkingclock.example and" + " purchase the registration code!");
		}
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(
	 * javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable displayable) {
		System.out.println(c.getLabel());
		if (c == exitCommand) {
			exitApp();
		}
		else if (c == adjustCommand) {
			showScreen(2);
		}
		else if (c == unlockCommand) {
			showScreen(3);
		}
		else if (c == exitFormCommand) {

			if (trialExpired == false) {
				showScreen(1);
			}
			else {
				exitApp();
			}
		}
		else if (c == resetCommand) {
			if (mode == 2) {
				// Reset the settings to the default values.
				this.hourOffset = 0;
				this.minuteOffset = 0;
				saveSettings();
				this.firstField.setString(Integer.toString(to12Hour(currentHour + this.hourOffset)));
				this.secondField.setString(Integer.toString(normalizeMinute(currentMinute + this.minuteOffset)));
			}
			else if (mode == 3) {
				this.secondField.setString("");
			}

		}
		else if (c == applyCommand) {
			if (mode == 2) {
				int newhour = 0;
				int newmins = 0;
				try {
					newhour = Integer.parseInt(firstField.getString());
					newmins = Integer.parseInt(secondField.getString());

				}
				catch (Exception ex) {
					newhour = currentHour;
					newmins = currentMinute;
				}

				// Check validity of date
				if (newhour > 24 || newhour < 0 || newmins > 59 || newmins < 0) {
					hourOffset = 0;
					firstField.setString(Integer.toString(to12Hour(currentHour + hourOffset)));
					minuteOffset = 0;
					secondField.setString(Integer.toString(normalizeMinute(currentMinute + minuteOffset)));
				}
				else {
					this.minuteOffset = newmins - currentMinute;
					this.hourOffset = newhour - currentHour;
					saveSettings();
					showScreen(1);
				}
			}
			else if (mode == 4) {
				// Audio reading mode.
				boolean selectedAutoread;

				// See what option was selected
				selectedAutoread = autoReadGroup.isSelected(0);

				System.out.println("Selected index:" + selectedAutoread);

				// Compute the intervalMinutes. Check for validity.
				try {
					intervalMinutes = Integer.parseInt(intervalField.getString());
				}
				catch (Exception ex) {
					// Bad string, so consider default time interval
					intervalField.setString(5 + "");
					intervalMinutes = 5;
				}

				// Automatically fix any bad intervalMinutes values
				if (intervalMinutes <= 0) {
					intervalMinutes = 5;
					intervalField.setString("5");
				}

				// convert the intervalMinutes to seconds
				secondsRemaining = intervalMinutes * 60;

				// Set autoread
				if (selectedAutoread) {
					autoRead = 1;
				}
				else {
					autoRead = 0;
				}

				// Set interval
				if (intervalMinutes > 0) {
					savedInterval = intervalMinutes;
				}

				saveSettings();
				showScreen(1);
			}
			else {
				checkRegistration();
			}
		}
		else if (c == sayTimeCommand) {
			announceTime();
		}
		else if (c == autoReadCommand) {
			showScreen(4);
		}
		else if (c == startCommand)
		{
			System.out.println("CMD START");
			
			// Start autoreading.
			running=true;
			startSpeaking();

			// Remove/Add command
			form.removeCommand(startCommand);
			form.addCommand(stopCommand);
		}
		else if (c == stopCommand)
		{
			System.out.println("CMD STOP");
			
			// Stop autoreading.
			running=false;

			// Remove/Add command
			form.removeCommand(stopCommand);
			form.addCommand(startCommand);

			// Clear the remaining time
			remainingItem.setText("");
		}
	}

	/**
	 * Displays an alert with specified text.
	 * 
	 * @param txt
	 */
	private void showAlert(String txt) {
		final Alert a = new Alert("IQ Talking Clock", txt, null, AlertType.WARNING);
		a.setTimeout(Alert.FOREVER);
		// Queued behind a screen change still pending, which would hide the alert.
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(a, form);
			}
		});
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {

	}

	public void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Speaks the time, unless it was spoken within the last 5 seconds.
	 */
	private void announceTime() {
		boolean sayTime = false;
		long currentSpeakTime;

		if (lastSpeakTime == -1) {
			// Record start time for speaking 
			sayTime = true;
			lastSpeakTime = System.currentTimeMillis() / 1000;
		}
		if (sayTime == false) {

			currentSpeakTime = System.currentTimeMillis() / 1000;

			if ((currentSpeakTime - lastSpeakTime) > 5) {
				sayTime = true;
			}
		}

		if (sayTime) {
			lastSpeakTime = System.currentTimeMillis() / 1000;
			updateTime();

			// See if we need to delete the AudioPlayer.
			if (audioPlayer != null) {
				// Stop the Players, and set audioPlayer to null
				AudioPlayer t = audioPlayer;

				for (int i = 0; i < t.players.length; i++) {
					try {
						t.players[i].stop();
						t.players[i] = null;
					}
					catch (Exception ex) {
						System.out.println("Error stoping all players:" + ex);
					}
				}
				audioPlayer = null;
			}

			if (announcer != null) {
				// deallocate the Announcer. All of its resources will be deleted.
				announcer = null;
			}

			// Re-create the resources
			audioPlayer = new AudioPlayer();
			announcer = new TimeAnnouncer(to12Hour(currentHour + hourOffset + (currentMinute + minuteOffset + 60) / 60 - 1), normalizeMinute(currentMinute + minuteOffset), "en",
					audioPlayer);
		}
	}

	/**
	 * Start the sequence of time lookup, time creation, and time speaking inside a
	 * single thread.
	 */
	private void startSpeaking() {
		Runnable r = new ClockRunnable(this);
		Thread t=new Thread(r);
		t.start();
	}

	static void resetCountdown(IQTalkingClock c)
	{
		c.intervalMinutes = c.savedInterval;
		c.secondsRemaining = c.intervalMinutes * 60;		
	}
	
	static boolean isRunning(IQTalkingClock c)
	{
		return c.running;
	}
	
	static int isAutoRead(IQTalkingClock c)
	{
		return c.autoRead;
	}
	
	static int decrementCountdown(IQTalkingClock c)
	{
		return c.secondsRemaining--;
	}
	
	static int getCountdown(IQTalkingClock c)
	{
		return c.secondsRemaining;
	}
	
	static void announceTimeFor(IQTalkingClock c)
	{
		c.announceTime();
	}
	
	static int getMode(IQTalkingClock c)
	{
		return c.mode;
	}
	
	static StringItem getRemainingItem(IQTalkingClock c)
	{
		return c.remainingItem;
	}
}
