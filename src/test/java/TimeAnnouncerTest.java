/*
 * Checks the word files that TimeAnnouncer queues on an AudioPlayer for a given hour, minute and
 * language code, and each of those files must exist as a resource. words joins the file names
 * without .wav, so each case reads as a sentence of word files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The words TimeAnnouncer queues for a time, in each of its languages.
 */
public class TimeAnnouncerTest
{
	static String words(int hour, int min, String lang)
	{
		AudioPlayer player = new AudioPlayer();
		new TimeAnnouncer(hour, min, lang, player);
		String words = "";
		for (int i = 0; i < player.files.size(); i++) {
			String file = (String) player.files.elementAt(i);
			assertNotNull(file, TimeAnnouncerTest.class.getResource(file));
			words += " " + file.substring(0, file.length() - ".wav".length());
		}
		return words.trim();
	}

	@Test
	public void queuesTheWordsOfTheTimeInEachLanguage()
	{
		// Hours go to 12-hour form, with 0 becoming 12 and 15 becoming 3; a minute below ten gets
		// a 0 word first, and 21 and 45 split into tens and units.
		assertEquals("its 12 oclock", words(0, 0, "en"));
		assertEquals("its 3 0 7", words(15, 7, "en"));
		assertEquals("its 4 20", words(4, 20, "en"));
		assertEquals("its 4 20 1", words(4, 21, "en"));
		assertEquals("its 4 40 5", words(4, 45, "en"));

		assertEquals("ilest 1 heure", words(1, 0, "fr"));
		assertEquals("ilest 5 heure 7", words(5, 7, "fr"));
		assertEquals("ilest 5 heure 31", words(5, 31, "fr"));
		assertEquals("ilest 5 heure 40 5", words(5, 45, "fr"));

		// Hour 13 becomes 1, which takes its own opening word.
		assertEquals("eslauna 1", words(13, 0, "sp"));
		assertEquals("sonlas 2 y 21", words(2, 21, "sp"));
		assertEquals("sonlas 2 y 40 5", words(2, 45, "sp"));

		assertEquals("esist 3 uhr", words(3, 0, "ge"));
		assertEquals("esist 3 uhr 20", words(3, 20, "ge"));
		// In this language 21 speaks the units before the tens, joined by und, while 20 and 30 are
		// each one word.
		assertEquals("esist 3 uhr 1 und 20", words(3, 21, "ge"));
		assertEquals("esist 3 uhr 30", words(3, 30, "ge"));

		assertEquals("eluna 1 inpunto", words(1, 0, "it"));
		assertEquals("sonole 2 e 28", words(2, 28, "it"));
		assertEquals("sonole 2 e 40 5", words(2, 45, "it"));
	}
}
