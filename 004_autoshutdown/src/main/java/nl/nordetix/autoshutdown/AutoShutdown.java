package nl.nordetix.autoshutdown;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoShutdown extends JavaPlugin {
	CheckAndStop checker;
	
	// Maakt de checker opnieuw aan volgens de configuratie.
	private void reload(boolean message){
		getConfig();
		// Stop the old checker first, so only one runs.
		if(checker!=null)checker.cancel();
		// When "enabled" is false, checker stays null.
		checker = null;
		if(getConfig().getBoolean("enabled")){
			checker = new CheckAndStop(getConfig().getInt("noPlayersHour"),
					getConfig().getInt("noPlayersMinute"),getConfig().getInt("absoluteHour"),
					getConfig().getInt("absoluteMinute"),this);
		}
		if(message)getLogger().log(Level.INFO, "Reloaded");
	}
	
	@Override //Wordt gestart als de plugin start.
	public void onEnable() {
		// Only writes the default file when none exists yet.
		saveDefaultConfig();
		reload(false);
	}
	
	@Override //Voor commando's.
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if(cmd.getName().equalsIgnoreCase("AutoShutdown") || cmd.getName().equalsIgnoreCase("ASd")){
			if(args.length!=0){
				// set, stop and reload need autoshutdown.edit.
				if((args[0].equalsIgnoreCase("set")||args[0].equalsIgnoreCase("stop")||args[0].equalsIgnoreCase("reload"))&&!sender.hasPermission("autoshutdown.edit")){
					sender.sendMessage("["+getName()+"] You don't have permission to do that!");
					return true;
				}
				//Stel een waarde in de configuratie in.
				if(args[0].equalsIgnoreCase("set")&&args.length==3){
					if(args[1].equalsIgnoreCase("noPlayersHour")){getConfig().set("noPlayersHour", Integer.parseInt(args[2]));}
					if(args[1].equalsIgnoreCase("noPlayersMinute")){getConfig().set("noPlayersMinute", Integer.parseInt(args[2]));}
					if(args[1].equalsIgnoreCase("absoluteHour")){getConfig().set("absoluteHour", Integer.parseInt(args[2]));}
					if(args[1].equalsIgnoreCase("absoluteMinute")){getConfig().set("absoluteMinute", Integer.parseInt(args[2]));}
					// Any value other than "true" (in any case) sets enabled to false.
					if(args[1].equalsIgnoreCase("enabled")){getConfig().set("enabled", Boolean.parseBoolean(args[2]));}
					// Save, re-read the file, then rebuild the checker in this order, because
					// reload reads the values it passes to CheckAndStop from the loaded config. A
					// non-numeric value throws in parseInt before this, so nothing is saved.
					saveConfig();
					reloadConfig();
					reload(false);
				}
				//Stop de server, met optioneel een eigen bericht.
				if(args[0].equalsIgnoreCase("stop")){
					if(args.length!=1){
						String temp = "";
						// Each word gets a trailing space, so "stop see you" kicks with "see you
						// ".
						for(int i = 1; i<args.length; i++){temp+=args[i]+" ";}
						stop(temp);
					}else{stop("This server is done for today");}
				}
				//Herlaad de configuratie.
				if(args[0].equalsIgnoreCase("reload")){reloadConfig();reload(true);}
				
				//Toon de configuratie.
				if(args[0].equalsIgnoreCase("show")){sender.sendMessage(getConfig().getInt("noPlayersHour")+" "+getConfig().getInt("noPlayersMinute")+" "+getConfig().getInt("absoluteHour")+" "+getConfig().getInt("absoluteMinute"));}
			}
			//Stuur de gebruikte commando's.
			if(args.length==0){usage(sender, "AutoShutdown");}
		}
		// Always true, so Bukkit never prints the usage itself.
		return true;
	}
	
	//Kick alle spelers met het bericht en stop de server.
	private void stop(String message){
		for(Player speler:getServer().getOnlinePlayers()){
			speler.kickPlayer(message);
		}
		getServer().shutdown();
	}
	
	private void usage(CommandSender sender, String commandName){
		sender.sendMessage("["+getName()+"]");
		sender.sendMessage(getCommand(commandName).getName()+"   "+getCommand(commandName).getUsage());
	}
}
