/*
 * Loops a ringtone on its own thread: each cycle opens the sound resource, polls every 100 ms
 * until the stream is drained, pauses 4 seconds and closes it. stopRinging sets the volatile flag
 * checked before each cycle and stops the current stream; any exception ends the loop.
 */
package dorrara;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

class RingtonePlayer extends Thread
{
	final IncomingCallDialog owner;
	private AudioPlayer player;
	private volatile boolean stopped;
	private AudioStream stream;

	RingtonePlayer( IncomingCallDialog owner)
	{
		super();
		
		this.owner		= owner;
		player			= AudioPlayer.player;
	}

	public void run()
	{
		try
		{
			while(!stopped)
			{
				stream	= new AudioStream( DorraRa.class.getResourceAsStream("sounds/ringin.wav"));
				player.start(stream);

				while(stream.available() > 0)
				{
					sleep(100);
				}

				sleep(4000);
				// played out by now: each cycle's stream is closed before the next opens
				stream.close();
			}
		}
		catch(Exception e)
		{
			player.stop(stream);
		}
	}

	final void stopRinging()
	{
		try
		{
			stopped	= true;
			player.stop(stream);
		}
		catch(Exception e)
		{
			// ignore
		}
	}
}
