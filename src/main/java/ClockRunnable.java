/**
 * Countdown loop which speaks the time at the configured interval.
 */
final class ClockRunnable implements Runnable 
{
	/**
	 * Owning MIDlet.
	 */
	private final IQTalkingClock clock;

	/**
	 * Constructor
	 * @param clock
	 */
	ClockRunnable(IQTalkingClock clock) 
	{
		this.clock = clock;
	}

	/**
	 * Main method.
	 */
	public final void run() 
	{
		int seconds;
		
		// Init intervalMinutes from savedInterval
		IQTalkingClock.resetCountdown(this.clock);
		
		// While running AND autoread enabled.
		while(IQTalkingClock.isRunning(this.clock)&&IQTalkingClock.isAutoRead(this.clock)==1)
		{
			clock.currentSecond=System.currentTimeMillis()/1000;
			
			if( (clock.currentSecond-clock.lastSecond)>=1)
			{
				// Decrement secondsRemaining every second
				IQTalkingClock.decrementCountdown(this.clock);		
				
				clock.lastSecond=clock.currentSecond;
			}
			
			if(IQTalkingClock.getCountdown(this.clock)<=0)
			{						
				// Say next time
				IQTalkingClock.announceTimeFor(this.clock);
				
				// Reset the variables for countdown
				IQTalkingClock.resetCountdown(this.clock);
			}
			if(IQTalkingClock.getMode(this.clock)==4)
			{
				// Computed seconds
				seconds=IQTalkingClock.getCountdown(this.clock)%60;
				
				try
				{
					IQTalkingClock.getRemainingItem(this.clock).setText(IQTalkingClock.getCountdown(this.clock)/60 + ":" + (seconds<10 ? "0":"")+ seconds);
				}
				catch(Exception ex)
				{
					System.out.println("No remaining time");
				}
			}
			
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				System.out.println("Error");
			}

		}
	}
}
