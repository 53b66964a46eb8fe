/*
 * Plays sounds through the MIDP media API, addressed by an index into a table. Each table row
 * gives the index of the resource name, the index of the MIME type in mimeTypes, and a flag; a
 * flag of 1 makes createPlayer, PlaySound and StopSound skip that row. In multi mode there is a
 * prefetched Player per row; in single mode one Player is created for the sound being played and
 * closed when it stops or changes. PlaySound records m_cursoundID and m_curLoop, which
 * StopCurrentSound, SwitchControl and Resume reuse. SOUND_ON and volume are static, so every
 * instance shares them.
 */
package Default;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class LQSound {
	public static boolean SOUND_ON = true; // 控制音效开关
	private String[] soundNames = null;
	private int[][] soundTable = null;
	private boolean[] resumeFlags=null;
	
	public static final int TYPE_MIDI = 0;
	public static final int TYPE_AMR = 1;
	public static final int TYPE_MMF = 2;
	public static final int TYPE_WAV = 3;
	
	private static final String[] mimeTypes=
	{
		"audio/midi",
		"audio/amr",
		"audio/mmf",
		"audio/x-wav"
	};

	public Player[] m_multisound=null;
	public Player m_singlesound=null;
	private boolean singleMode=false;
	public int m_cursoundID=-1;
	public int m_curLoop=-1;
	public static int	volume = 100;
	
	public LQSound(String[] soundNames, int[][] soundTable,boolean[] resumeFlags,boolean singleMode) {
		
		this.soundNames = soundNames;
		this.soundTable = soundTable;
		this.resumeFlags = resumeFlags;
		this.singleMode=singleMode;
		this.singleMode=true;
		this.singleMode=true;
		if(!this.singleMode)
		{
			createAllPlayers();
		}
	}
	/**
	 * In multi mode with no current sound this reports STARTED. In single mode a stopped sound has
	 * no player, which reports CLOSED.
	 */
	public int getCurrentPlayState() {
		if(singleMode)
		{
			return m_singlesound==null?Player.CLOSED:m_singlesound.getState();
		}
		else
		{
			if(m_cursoundID==-1)
			{
				return Player.STARTED;
			}
			return m_multisound[m_cursoundID].getState();
		}
	}

	private final void createAllPlayers() {
		try {
			m_multisound=new Player[soundTable.length];
			for (int i = 0; i < soundTable.length; i++) {
				createPlayer(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns quietly without creating a player when the row is flagged 1 or the resource is
	 * missing. The player is realized and then prefetched, which is the MIDP lifecycle order, and
	 * is given the shared volume. The stream is closed on both success and failure.
	 */
	private final void createPlayer(int num)
	{
		InputStream is=null;
		try {
			
			if(soundTable[num][2]==1)
			{
				return;
			}
	
			is = getClass().getResourceAsStream(soundNames[soundTable[num][0]]);
			
			if(is==null)
			{
				return;
			}
			if(!singleMode)
			{
				m_multisound[num] = Manager.createPlayer(is, mimeTypes[soundTable[num][1]]);
				m_multisound[num].realize();
				m_multisound[num].prefetch();
				VolumeControl vc = null;
				vc = (VolumeControl)m_multisound[num].getControl("VolumeControl");
				vc.setLevel(volume);
				
			}
			else
			{
				m_singlesound = Manager.createPlayer(is, mimeTypes[soundTable[num][1]]);
				m_singlesound.realize();
				m_singlesound.prefetch();
				
 				VolumeControl vc=(VolumeControl)m_singlesound.getControl("VolumeControl");
				vc.setLevel(volume);
				
			}

			is.close();
			is=null;
			
			// 放在最后
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
			if(is!=null)
			{
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
		//增减音量，每次20%，最大为100%
		//3 减音，其他值加音
	 public void setVolume(byte num)
	{
		VolumeControl vc = null;
		// Volume moves between 20 and 100: from 100, three decreases give 80, 60 and 40. A
		// decrease at 20 or an increase at 100 leaves it unchanged. The new level reaches only the
		// player that exists or is current.
		if(num == 3)
		{
			if(volume > 20)
				volume-=20;
		}
		else
		{
			if(volume < 100)
				volume+=20;
		}
		if(singleMode)
		{
			if(m_singlesound!=null)
				vc = (VolumeControl)m_singlesound.getControl("VolumeControl");
		}
		else if(m_cursoundID!=-1)
		{
			vc = (VolumeControl)m_multisound[m_cursoundID].getControl("VolumeControl");
			vc.setLevel(volume);
		}
		if(vc!=null)
			vc.setLevel(volume);

	}
	
	/**
	 * Does nothing when sound is off, the index is -1 or the row is flagged. In multi mode, a
	 * different running sound is stopped first, and the chosen player is rewound before it starts.
	 * In single mode, the player is created on first use, or rebuilt through ChangePlayer when the
	 * index differs. A sound already in the STARTED state is not restarted. The index and loop
	 * count are recorded only when the call gets past the early returns without an exception.
	 */
	public void PlaySound(int soundnum,int LoopCount)
	{
	
		try
		{
			if (!SOUND_ON)
			{
				return;
			}
			if(soundnum==-1)
			{
				return;
			}
			if(soundTable[soundnum][2]==1)
			{
				return;
			}
			if(!singleMode)
			{
				
				if(m_multisound[soundnum]==null)
				{
					return;
				}
				if(soundnum!=m_cursoundID&&m_cursoundID!=-1)
				{
					StopSound(m_cursoundID);
				}
	
				if(m_multisound[soundnum].getState()!=Player.STARTED)
				{
					m_multisound[soundnum].prefetch();
					if(m_multisound[soundnum].getMediaTime()!=0)
					{
						m_multisound[soundnum].setMediaTime(0);
					}
					m_multisound[soundnum].setLoopCount(LoopCount);
					m_multisound[soundnum].start();
				}
	
			}
			else
			{
				if(m_singlesound==null)
				{
					createPlayer(soundnum);
				}
				else
				{
					if(soundnum!=m_cursoundID&&m_cursoundID!=-1)
					{
						ChangePlayer(soundnum);
					}
				}
				
				if(m_singlesound.getState()!=Player.STARTED)
				{
					m_singlesound.prefetch();
					m_singlesound.setLoopCount(LoopCount);
					m_singlesound.start();
				}
			}
			m_cursoundID=soundnum;
			m_curLoop=LoopCount;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	public void StopCurrentSound()
	{
	
		StopSound(m_cursoundID);
	
	}
	
	public void StopSound(int soundnum)
	{
		try
		{
			if(soundnum==-1)
			{
				return;
			}
			if(soundTable[soundnum][2]==1)
			{
				return;
			}
			if(singleMode)
			{
				if(m_singlesound==null)
				{
					return;
				}
				// Single mode closes and drops the player after stopping it, so the next PlaySound
				// has to create it again. A player that is not started is left open.
				if(m_singlesound.getState()==Player.STARTED)
				{
					m_singlesound.stop();
					m_singlesound.setMediaTime(0);
					m_singlesound.close();
					m_singlesound=null;
				}	
			}
			else
			{
				if(m_multisound==null)
				{
					return;
				}
	
				if(m_multisound[soundnum]!=null)
				{
					if(m_multisound[soundnum].getState()==Player.STARTED)
					{
						m_multisound[soundnum].stop();
						m_multisound[soundnum].setMediaTime(0);
					}
				}
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void ChangePlayer(int soundnum)
	{
		try
		{
			releasePlayer(soundnum);
			createPlayer(soundnum);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Turning sound back on replays the last recorded sound with its loop count. If nothing was
	 * played yet, PlaySound returns at its -1 check.
	 */
	public void SwitchControl()
	{
		SetSwitchStatus(!SOUND_ON);
		if(!SOUND_ON)
		{
			StopCurrentSound();
		}
		else
		{
			PlaySound(m_cursoundID,m_curLoop);
		}
		
	}
	
	public void SetSwitchStatus(boolean status)
	{
		SOUND_ON=status;
	}
	public boolean GetSwitchStatus()
	{
		return SOUND_ON;
	}
	
	private final void releasePlayer(int num) {
		try {
			StopSound(num);
			if(singleMode)
			{
				if(m_singlesound!=null)
				{
					m_singlesound.deallocate();
					m_singlesound.close();
					m_singlesound = null; 
				}
			}
			else
			{
				if (m_multisound[num] != null) 
				{
					m_multisound[num].deallocate();
					m_multisound[num].close();
					m_multisound[num] = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final void releaseAllPlayers() {
		if(singleMode)
		{
			return;
		}

		for (int i = 0; i < soundTable.length; i++) {
			releasePlayer(i);
		}
	}

	public void Close() {
		// Single mode has at most one player, so releasing index 0 closes it whichever sound it
		// holds.
		if(singleMode)
		{
			releasePlayer(0);
		}
		else
		{
			releaseAllPlayers();
		}
		System.gc();
	}
	
	public void Suspend()
	{
		StopCurrentSound();
	}

	public void Resume()
	{ 
		try
		{
			// The one-second pause runs before any replay. The current sound resumes only when its
			// resumeFlags entry is true.
			Thread.sleep(1000);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if(m_cursoundID!=-1&&resumeFlags[m_cursoundID])
		{
			PlaySound(m_cursoundID,m_curLoop);
		}
	}

}
