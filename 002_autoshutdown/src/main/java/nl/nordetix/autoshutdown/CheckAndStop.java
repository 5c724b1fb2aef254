package nl.nordetix.autoshutdown;

import java.util.Calendar;
import java.util.Date;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CheckAndStop extends BukkitRunnable{
	
	Plugin plugin;
	
	int noPlayersHour;
	int noPlayersMinute;
	int absoluteHour;
	int absoluteMinute;
	// The minutes left at the previous check, 0 before the first.
	int lastNormal;
	Date noPlayer;
	Date absolute;
	
	public CheckAndStop(int noPlayersHour, int noPlayersMinute, int absoluteHour, int absoluteMinute, Plugin plugin){
		this.noPlayersHour=noPlayersHour;
		this.noPlayersMinute=noPlayersMinute;
		this.absoluteHour=absoluteHour;
		this.absoluteMinute=absoluteMinute;
		
		this.plugin=plugin;
		// The first check runs after 20 ticks, about one second.
		this.runTaskTimer(plugin, 20, 1200);		//1200 is a minute
	}
	
	@Override
	public void run() {
		Calendar now = Calendar.getInstance();
		boolean uurabsolute=now.get(Calendar.HOUR_OF_DAY) == absoluteHour;
		boolean minuutabsolute=now.get(Calendar.MINUTE) == absoluteMinute;
		boolean uurnoPlayers = (now.get(Calendar.HOUR_OF_DAY) >= noPlayersHour)&&(now.get(Calendar.HOUR_OF_DAY) <= absoluteHour);
		boolean minuutnoPlayers=(now.get(Calendar.MINUTE) >= noPlayersMinute)&&(now.get(Calendar.MINUTE) <= absoluteMinute);
		
		// Minutes in the empty-server window, e.g. 22:30 to 23:00 gives 30.
		int absoluteNoPlayers=(absoluteHour-noPlayersHour)*60+absoluteMinute-noPlayersMinute;
		// Minutes left until the absolute time. At 22:45 this gives 15, and after 23:00 on the
		// same day it goes negative.
		int absoluteNormal=(absoluteHour-now.get(Calendar.HOUR_OF_DAY))*60+absoluteMinute-now.get(Calendar.MINUTE);
		// True when fewer minutes remain than the window length and nobody is online, including
		// any negative value.
		boolean noPlayerNormal= (absoluteNormal<absoluteNoPlayers)&&(plugin.getServer().getOnlinePlayers().length==0);
		
		//if the current time in minutes from now to land on absolute time is less than the time in mins to land on absolute time when there are no players online while the current time is within the no players timeframe
		// A lagging timer can skip that minute, so the check after it shuts down too.
		if((uurabsolute && minuutabsolute)||(lastNormal>0 && absoluteNormal<=0)){//if the time is absolute time
			plugin.getServer().shutdown();
		}
		lastNormal=absoluteNormal;
		
		
		// Fires once an hour, at the minute matching absoluteMinute. At 21:00 with a 23:00
		// shutdown it reports 2 hours and 0 minutes.
		if(minuutabsolute){
		int tillHour = Math.floorMod(absoluteNormal, 24*60)/60;
		int tillMinute =Math.floorMod(absoluteNormal, 24*60)-(tillHour*60);
		int noHour=(absoluteNormal-absoluteNoPlayers)/60;
		int noMinute = (absoluteNormal-absoluteNoPlayers) - (noHour*60);
		
		plugin.getServer().broadcastMessage("Server shutdown in "+tillHour+" hour and "+tillMinute+" minutes.");
		if(!noPlayerNormal)
			plugin.getServer().broadcastMessage("Nobody online? Shutdown in "+noHour+" hour and "+noMinute+" minutes.");
		}
		
		if( noPlayerNormal){
			plugin.getServer().shutdown();
		}
	}
	

}
