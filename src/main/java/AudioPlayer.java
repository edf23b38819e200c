import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays a queue of audio files one after the other, alternating between two
 * players.
 */
public final class AudioPlayer implements PlayerListener
{
	/**
	 * String vector holding list of audio files, which represent a "queue".
	 */
	Vector files;

	/**
	 * Index of currently playing file.
	 */
	private int currentIndex=0;
	
	/**
	 * Id of currently active player.
	 */
	private int activeSlot=0;
	
	/**
	 * Two players, which play in an alternate mode.
	 */
	Player players[] = new Player[2];
	
	/**
	 * Constructor
	 */
	public AudioPlayer()
	{
		this.files=new Vector();
	}
	
	/**
	 * Method for starting a player, which has already done prefetching.
	 * 
	 * @param playerIndex index of player to start, which should be ready to play. 
	 */
	public final void startPlayer(int playerIndex)
	{
		try
		{
			this.players[playerIndex].start();
		}
		catch(Exception ex)
		{
			System.out.println("err startplayer: " + ex );
		}
	}
	
	/**
	 * Method for preparing a slot for playing.
	 * 
	 * @param playerIndex Index of player to use
	 * @param fileIndex Index of file to play. MUST be valid.
	 */
	public final void preparePlayer(int playerIndex, int fileIndex)
	{
		String filepath;
		try
		{
			if(fileIndex<=this.files.size())
			{			
				filepath=this.files.elementAt(fileIndex).toString();

				InputStream is = getClass().getResourceAsStream(filepath);

				// Create
				this.players[playerIndex]=Manager.createPlayer(is,"audio/x-wav");
				this.players[playerIndex].realize();
				this.players[playerIndex].prefetch();
				this.players[playerIndex].addPlayerListener(this);
			}
		}
		catch(Exception ex)
		{
			System.out.println("error prepplayer:"+ ex);
		}
	}

	/**
	 * Method that handles Player callbacks
	 */
	public final void playerUpdate(Player player, String event, Object data)
	{
		try
		{
			if (event.compareTo(PlayerListener.STOPPED) == 0|| 
				event.compareTo(PlayerListener.END_OF_MEDIA) == 0)
			{
				// Flush resources
				player.deallocate();
				
				player.removePlayerListener(this);
				player.close();
				
				if(this.currentIndex< this.files.size()-1)
				{				
					// More files remain in the queue.
					// Switch to the other slot
					this.activeSlot= (this.activeSlot==1? 0:1);
					
					// Prepare the new active slot
					this.preparePlayer(this.activeSlot,this.currentIndex+1);
				
					// Start the prepared player for the active slot.
					this.startPlayer(this.activeSlot);	

					this.currentIndex++;
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println("playerUpdt:"+ex);
		}
	}
}
