import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

/**
 * The clock speaking at the start, on SayTime and by auto reading, heard
 * through the stand-in speaker.
 */
public class SpeechTest
{
	@Test
	public void startCountsAUseShowsAndSpeaksTheTimeAndStartsAutoReading() throws Exception
	{
		String before = Phone.deviceTime();
		final Phone phone = new Phone();
		String shown = phone.text(null);

		assertEquals("IQ Talking Clock", phone.screen().getTitle());
		assertNotNull(((ImageItem) phone.item("")).getImage());
		// The minute may change during start-up, so the time read either before or after start is
		// accepted.
		assertTrue(shown.equals("\n" + before) || shown.equals("\n" + Phone.deviceTime()));
		assertTrue(phone.settings(), phone.settings().matches("\\d+;3;-1;0;0;1;5"));
		assertEquals("its.wav", phone.player().files.elementAt(0));
		phone.awaitSpeech();
		assertTrue(Phone.waitFor(new Phone.Check() {
			// The countdown is in seconds; a value below 300, the five-minute default, shows that
			// it has started ticking.
			public boolean ok() { int left = IQTalkingClock.getCountdown(phone.clock()); return left > 0 && left < 300; }
		}));
	}

	@Test
	public void sayTimePlaysTheWordsInOrderButNotAgainWithinFiveSeconds() throws Exception
	{
		Phone phone = new Phone();
		long spoke = System.currentTimeMillis();
		phone.awaitSpeech();
		AudioPlayer first = phone.player();
		Phone.SPOKEN.delete();

		phone.press("SayTime");
		Thread.sleep(1000);
		// A press within five seconds of the last speech plays nothing and keeps the same player.
		assertFalse(Phone.SPOKEN.exists());
		assertEquals(first, phone.player());

		// Waits until eight seconds after start, so that the five-second guard has passed.
		Thread.sleep(Math.max(0, spoke + 8000 - System.currentTimeMillis()));
		phone.press("SayTime");
		assertNotSame(first, phone.player());
		assertEquals("its.wav", phone.player().files.elementAt(0));
		assertTrue(phone.player().files.size() >= 3);
		phone.awaitSpeech();
	}

	@Test
	public void autoReadingCountsDownAndSpeaksWhenTheIntervalEnds() throws Exception
	{
		final Phone phone = new Phone();
		long spoke = System.currentTimeMillis();
		phone.awaitSpeech();
		phone.press("Auto Reading");
		assertTrue(Phone.waitFor(new Phone.Check() { public boolean ok() { return phone.text("Remaining:").matches("4:5[0-8]"); } }));

		Thread.sleep(Math.max(0, spoke + 8000 - System.currentTimeMillis()));
		final AudioPlayer before = phone.player();
		Phone.SPOKEN.delete();
		// Let the interval run out now rather than in five minutes.
		while (IQTalkingClock.getCountdown(phone.clock()) > 1) {
			IQTalkingClock.decrementCountdown(phone.clock());
		}
		// A new AudioPlayer shows that the auto reading has begun to speak.
		assertTrue(Phone.waitFor(new Phone.Check() { public boolean ok() throws Exception { return before != phone.player(); } }));
		phone.awaitSpeech();
		// The countdown starts again from 5:00.
		assertTrue(phone.text("Remaining:").matches("5:00|4:5\\d"));
	}
}
