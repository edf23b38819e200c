/**
 * Class used to speak time. Builds the sequence of audio files which
 * make up the spoken time, and starts playing it.
 */
public class TimeAnnouncer 
{
	/**
	 * AudioPlayer object, which contains list of files to play. Will be filled out
	 * via addWord() method.
	 */
	private AudioPlayer player;

	/**
	 * Constructor
	 * 
	 * @param hour Hour to announce.
	 * @param min Minute to announce.
	 * @param lang Language to use.
	 * @param audioplayer The audioplayer object to use for playing the files.
	 */
	public TimeAnnouncer(int hour, int min, String lang, AudioPlayer audioplayer)
	{
		this.player=audioplayer;
		
		if(hour%12==0)
		hour=12;
		else
		hour%=12;

		if(lang.compareTo("en")==0)
		{
			this.sayEnglish(hour,min);
		}
		else
		if(lang.compareTo("fr")==0)
		{
			this.sayFrench(hour,min);
		}
		else if(lang.compareTo("sp")==0)
		{
			this.saySpanish(hour,min);
		}
		else if(lang.compareTo("ge")==0)
		{
			this.sayGerman(hour,min);
		}
		else if(lang.compareTo("it")==0)
		{
			this.sayItalian(hour,min);
		}
		
		// Prepare and start the AudioPlayer
		player.preparePlayer(0, 0);
		player.startPlayer(0);
	}

	/**
	 * Convertor from integer number to its audio file name.
	 * @param number Number to convert.
	 * @return String with word.
	 */
	static String numberWord(int number)
	{				
		return Integer.toString(number);
	}

	/**
	 * Say time in English language.
	 * 
	 * @param hour Hour value. 0..12
	 * @param minutes Minute value. 0..59
	 */
	void sayEnglish(int hour, int minutes)
	{
		this.addWord("its");
		this.addWord(numberWord(hour));

		if(minutes==0)
		{
			// $(hour) o'clock
			this.addWord("oclock");
		}
		else
		if (minutes<21)
		{
			// $(hour) $(minute) minutes
			// Fix 'zero'
			if(minutes<10)
			{
				this.addWord("0");
			}
			this.addWord(numberWord(minutes));
		}
		else
		{
			// Minutes are above 20. Example: 24 (twenty four) minutes
			int dec=minutes/10;
			int unit=minutes%10;

			this.addWord(numberWord(dec*10));
			if(unit!=0)
			{
				this.addWord(numberWord(unit));
			}
		}
	}

	/**
	 * Say time in French
	 * 
	 * @param hour Hour value. 0..12
	 * @param minutes Minute value. 0..59
	 */
	void sayFrench(int hour, int minutes)
	{
		this.addWord("ilest");
		this.addWord(numberWord(hour));
		this.addWord("heure");

		if(minutes==0)
		{
			// Nothing to speak
			return;
		}
		else
		if (minutes<=21 ||
			minutes==31 ||
			minutes==41 ||
			minutes==51)
		{
			// $(hour) $(minute) minutes
			this.addWord( numberWord(minutes));
		}
		else
		{
			// Minutes are above 20. Example: 24 (twenty four) minutes
			int dec=minutes/10;
			int unit=minutes%10;

			this.addWord(numberWord(dec*10));
			if(unit!=0)
			{
				this.addWord(numberWord(unit));
			}
		}
	}

	/**
	 * Say time in Spanish
	 * 
	 * @param hour Hour value. 0..12
	 * @param minutes Minute value. 0..59
	 */
	void saySpanish(int hour, int minutes)
	{
		if(hour ==1)
		this.addWord("eslauna");
		else
		this.addWord("sonlas");

		this.addWord(numberWord(hour));

		if(minutes==0)
		{
			// Nothing to speak
			return;
		}
		else
		{
			this.addWord("y");

			if (minutes<=21 ||
				minutes==31 ||
				minutes==41 ||
				minutes==51 )
			{
				// $(hour) $(minute) minutes
				this.addWord( numberWord(minutes));
			}
			else
			{
				// Minutes are above 20. Example: 24 (twenty four) minutes
				int dec=minutes/10;
				int unit=minutes%10;

				this.addWord(numberWord(dec*10));
				if(unit!=0)
				{
					this.addWord(numberWord(unit));
				}
			}
		}
	}

	/**
	 * Say time in German
	 * 
	 * @param hour Hour value. 0..12
	 * @param minutes Minute value. 0..59
	 */	
	void sayGerman(int hour, int minutes)
	{
		// Es ist ...
		this.addWord("esist");
		this.addWord(numberWord(hour));
		this.addWord("uhr");
		if(minutes==0)
		{
			return;
		}
		else 
		if (minutes<=20)
		{
			// Simple case: 
			// $(hour) $(minute) minutes
			this.addWord(numberWord(minutes));          
		}
		else
		{
			// Harder case: Minutes are above 20. Example: 24 (twenty four) minutes
			// Word: $(4) und $(20) minuten
			int dec=minutes/10;
			int unit=minutes%10;

			// add unit first, then "und", then decimal
			if(unit!=0)
			{
				this.addWord(numberWord(unit));
				this.addWord("und");
			}
			this.addWord(numberWord(dec*10));
		}
	}

	/**
	 * Say time in Italian
	 * 
	 * @param hour Hour value. 0..12
	 * @param minutes Minute value. 0..59
	 */		
	void sayItalian(int hour, int minutes)
	{
		if(hour==1)
		this.addWord("eluna");
		else
		this.addWord("sonole");

		// onepointhour 
		this.addWord(numberWord(hour));

		if(minutes==0)
		{
			// onepointhour inpunto
			this.addWord("inpunto");
			return;
		}
		else
		{
			// onepointhour e 
			this.addWord("e");
			if (minutes<=21||
					minutes==28||
					minutes==31||
					minutes==38||
					minutes==41||
					minutes==48||
					minutes==51||
					minutes==58)
			{
				// $(hour) e $(minute) minutes
				this.addWord(numberWord(minutes));
			}
			else
			{
				// Harder: Minutes are above 20. Example: 24 (twenty four) minutes
				int dec=minutes/10;
				int unit=minutes%10;

				this.addWord(numberWord(dec*10));
				if(unit!=0)
				{
					this.addWord(numberWord(unit));
				}
			}
		}
	}

	/**
	 * Method which fills out AudioPlayer with the audio file names. These
	 * audio files will be played later, one after the other, by an AudioPlayer
	 * object. 
	 * 
	 * @param word Name of audio file. Must be without the WAV extension.
	 */
	void addWord(String word)
	{
		System.out.println("Adding to player:" + word);
		this.player.files.addElement(word+".wav");		
	}
}
