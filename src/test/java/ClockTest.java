/*
 * Drives the clock MIDlet through Phone, a windowless emulator, by pressing its commands, filling
 * its fields and reading its screens and stored settings record. The static helpers wrap recurring
 * sequences: dismiss clears an alert, adjust fills and applies the time form, and autoReading
 * fills and applies the auto-reading form. Each test builds a new Phone, which is a new install.
 * Passing an earlier Phone to the constructor restarts the clock on that phone's record store,
 * which is how the trial count and saved settings are checked across starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The clock's screens and commands, driven through MicroEmulator.
 */
public class ClockTest
{
	/** Waits for the alert, checks its text, presses OK and waits for the form behind it. */
	static void dismiss(final Phone phone, String text) throws Exception
	{
		// Polls because the alert need not be current yet when this is called; the wait for the
		// form at the end is not asserted and only lets the next press find a form.
		assertTrue(Phone.waitFor(new Phone.Check() { public boolean ok() { return phone.screen() instanceof Alert; } }));
		assertTrue(((Alert) phone.screen()).getString().startsWith(text));
		phone.press("OK");
		Phone.waitFor(new Phone.Check() { public boolean ok() { return phone.screen() instanceof Form; } });
	}

	/**
	 * Expects the time form to be current already, and leaves whatever screen Apply leads to.
	 */
	static void adjust(Phone phone, String hour, String minute) throws Exception
	{
		phone.type("Hour:", hour);
		phone.type("Minute:", minute);
		phone.press("Apply");
	}

	/**
	 * Opens the auto-reading form from the current screen, then sets the first choice of the Auto
	 * Reading group to the on/off state before applying.
	 */
	static void autoReading(Phone phone, String interval, boolean enabled) throws Exception
	{
		phone.press("Auto Reading");
		phone.type("Reading interval (minutes)", interval);
		((ChoiceGroup) phone.item("Auto Reading")).setSelectedIndex(0, enabled);
		phone.press("Apply");
	}

	static void assertAutoReadingShowsThreeDisabled(Phone phone) throws Exception
	{
		phone.press("Auto Reading");
		assertEquals("3", phone.text("Reading interval (minutes)"));
		assertFalse(((ChoiceGroup) phone.item("Auto Reading")).isSelected(0));
	}

	@Test
	public void adjustTimeApplyShowsTheNewTime() throws Exception
	{
		Phone phone = new Phone();
		phone.press("Adjust Time");
		adjust(phone, "7", "30");

		// The character class lets the minute tick over between Apply and the read, so both 7:30
		// and 7:31 pass.
		assertTrue(phone.text(null).matches("\n7:3[01]"));

		// As the device clock runs on, the set time runs with it: past the hour, and from an hour in 24-hour form.
		Phone.setDeviceTime(10, 50);
		phone.press("Adjust Time");
		adjust(phone, "11", "5");
		// The offset kept is 11:05 minus 10:50, which is 15 minutes, so with the device at 11:10
		// the form shows 11:25.
		Phone.setDeviceTime(11, 10);
		phone.press("Adjust Time");
		assertEquals("11:25", phone.text("Hour:") + ":" + phone.text("Minute:"));
		phone.press("Exit");
		assertEquals("\n11:25", phone.text(null));

		Phone.setDeviceTime(2, 0);
		phone.press("Adjust Time");
		adjust(phone, "23", "0");
		Phone.setDeviceTime(4, 0);
		phone.press("Adjust Time");
		phone.press("Exit");
		// Setting 23:00 at 2:00 keeps an offset of 21 hours, and at 4:00 that gives 25:00, which
		// wraps to 1 and shows in 12-hour form with the minute unpadded as 0.
		assertEquals("\n1:0", phone.text(null));
	}

	@Test
	public void adjustTimeOutOfRangePutsBackTheDeviceTimeAndResetClearsTheOffset() throws Exception
	{
		Phone phone = new Phone();
		phone.press("Adjust Time");
		String[][] wrong = {{"25", "10"}, {"7", "60"}};
		for (int i = 0; i < wrong.length; i++) {
			adjust(phone, wrong[i][0], wrong[i][1]);
			// Hour 25 and minute 60 are each out of range, and either one makes the form show the
			// device time again instead of the typed values.
			assertEquals(Phone.deviceTime(), phone.text("Hour:") + ":" + phone.text("Minute:"));
		}
		adjust(phone, "7", "30");
		phone.press("Adjust Time");
		phone.press("Reset");
		assertEquals(Phone.deviceTime(), phone.text("Hour:") + ":" + phone.text("Minute:"));
		// After Reset both offsets are 0, while uses left (3), registered (-1), auto read (1) and
		// interval (5) keep their first-start values.
		assertTrue(phone.settings().matches("\\d+;3;-1;0;0;1;5"));
		phone.press("Exit");
		assertEquals("\n" + Phone.deviceTime(), phone.text(null));
	}

	@Test
	public void autoReadingApplyStoresIntervalAndOnOff() throws Exception
	{
		Phone phone = new Phone();
		autoReading(phone, "3", false);

		assertTrue(phone.settings().endsWith(";0;3"));
		assertAutoReadingShowsThreeDisabled(phone);
	}

	@Test
	public void autoReadingIntervalThatIsNotANumberOrZeroBecomesFive() throws Exception
	{
		Phone phone = new Phone();
		String[] wrong = {"", "0"};
		for (int i = 0; i < wrong.length; i++) {
			// Storing 3 first means a final 5 can only come from the bad interval and not from the
			// value stored before.
			autoReading(phone, "3", true);
			autoReading(phone, wrong[i], true);
			assertTrue(phone.settings().endsWith(";1;5"));
		}
	}

	@Test
	public void stopEndsTheCountdownAndStartBeginsItAgain() throws Exception
	{
		final Phone phone = new Phone();
		phone.press("Auto Reading");
		// A new install starts with the countdown running, so the screen offers Stop rather than
		// Start.
		assertEquals("[Apply][Stop]", phone.labels());

		phone.press("Stop");
		assertEquals("[Apply][Start]", phone.labels());
		// Over two seconds, so the countdown's last second lies well behind when Start comes.
		Thread.sleep(2500);
		assertEquals("", phone.text("Remaining:"));

		phone.press("Start");
		assertEquals("[Apply][Stop]", phone.labels());
		// Start counts down again from the full five-minute interval, so 4:58 appears about two
		// seconds later.
		assertTrue(Phone.waitFor(new Phone.Check() { public boolean ok() { return phone.text("Remaining:").equals("4:58"); } }));
	}

	@Test
	public void unlockWithAWrongPersonalCodeStaysUnregistered() throws Exception
	{
		Phone phone = new Phone();
		phone.press("Unlock");
		// The request code shown is the first field of the settings record.
		assertEquals(phone.settings().split(";")[0], phone.text("Request code:"));
		phone.type("Personal code:", "123");
		phone.press("Unlock");

		dismiss(phone, "Incorrect data");
		// A wrong code leaves the record unchanged: it is still unregistered (-1) with three uses
		// left.
		assertTrue(phone.settings().matches("\\d+;3;-1;0;0;1;5"));
		phone.press("Reset");
		assertEquals("", phone.text("Personal code:"));
		phone.press("Exit");
		assertTrue(phone.labels().contains("[SayTime]") && phone.labels().contains("[Unlock]"));
	}

	@Test
	public void fifthStartOfAnUnregisteredInstallEndsTheTrial() throws Exception
	{
		Phone phone = new Phone();
		// The first Phone plus three restarts make four starts, which take uses left from 3 down
		// to 0.
		for (int start = 2; start <= 4; start++) {
			phone = new Phone(phone);
		}
		assertTrue(phone.settings().matches("\\d+;0;-1;0;0;1;5"));
		phone = new Phone(phone);

		dismiss(phone, "Trial period Over!");
		assertEquals("[Exit][Unlock][Reset]", phone.labels());
		// Called only for its check that a Request code item exists, since item throws otherwise.
		phone.text("Request code:");
		phone.press("Exit");
		assertFalse(phone.midlet() instanceof IQTalkingClock);
	}

	@Test
	public void restartBringsBackTheSettings() throws Exception
	{
		Phone first = new Phone();
		first.press("Adjust Time");
		adjust(first, "7", "30");
		autoReading(first, "3", false);
		String[] saved = first.settings().split(";");

		Phone second = new Phone(first);
		assertTrue(second.text(null).matches("\n7:3[01]"));
		String[] read = second.settings().split(";");
		assertEquals(saved[0], read[0]);
		// The restart counted one use, taking 3 to 2, and the clock is still unregistered.
		assertEquals("2;-1", read[1] + ";" + read[2]);
		// Both time offsets come back as saved, with auto read off (0) and interval 3.
		assertTrue(second.settings().endsWith(saved[3] + ";" + saved[4] + ";0;3"));
		assertAutoReadingShowsThreeDisabled(second);
	}

	@Test
	public void exitEndsTheClock() throws Exception
	{
		Phone phone = new Phone();
		phone.press("Exit");

		assertFalse(phone.midlet() instanceof IQTalkingClock);
	}
}
