/*
 * Starts a shutdown timer from the plugin config and runs a command that shows, changes or reloads
 * those settings, or stops the server at once. reload cancels any running CheckAndStop before it
 * builds a new one, so at most one timer runs, and it builds none when "enabled" is false. Changes
 * made by set are saved and read back before the timer is rebuilt, so the new timer gets the new
 * times.
 */
package nl.nordetix.autoshutdown;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoShutdown extends JavaPlugin {
	CheckAndStop checker;
	
	/**
	 * The message flag only controls the "Reloaded" log line; the onEnable call passes false.
	 */
	private void reload(boolean message){
		this.getConfig();
		if(checker!=null)
			checker.cancel();
		// Left null while disabled, so the next reload has nothing to cancel.
		checker=null;
		if(this.getConfig().getBoolean("enabled"))
			this.checker = new CheckAndStop(this.getConfig().getInt("noPlayersHour"),this.getConfig().getInt("noPlayersMinute"),this.getConfig().getInt("absoluteHour"),this.getConfig().getInt("absoluteMinute"),this);
		
		if(message)
			this.getLogger().log(Level.INFO,"Reloaded");
	}
	
	@Override
	public void onEnable(){
		this.saveDefaultConfig();
		reload(false);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("AutoShutdown")||cmd.getName().equalsIgnoreCase("ASd")){
			boolean back=false;
			if(args.length!=0){
				// set, stop and reload need autoshutdown.edit.
				if((args[0].equalsIgnoreCase("set")||args[0].equalsIgnoreCase("stop")||args[0].equalsIgnoreCase("reload"))&&!sender.hasPermission("autoshutdown.edit")){
					sender.sendMessage("["+this.getName()+"] You don't have permission to do that!");
					return true;
				}
				// A set with other than three arguments leaves back false and gets "Unknown
				// command". A value that is not a number makes Integer.parseInt throw.
				if(args[0].equalsIgnoreCase("set") && args.length==3){
					if(args[1].equalsIgnoreCase("noPlayersHour")){
						this.getConfig().set("noPlayersHour", Integer.parseInt(args[2]));
						back=true;
					}
						
					if(args[1].equalsIgnoreCase("noPlayersMinute")){
						this.getConfig().set("noPlayersMinute", Integer.parseInt(args[2]));
						back=true;
					}
						
					if(args[1].equalsIgnoreCase("absoluteHour")){
						this.getConfig().set("absoluteHour", Integer.parseInt(args[2]));
						back=true;
					}
						
					if(args[1].equalsIgnoreCase("absoluteMinute")){
						this.getConfig().set("absoluteMinute", Integer.parseInt(args[2]));
						back=true;
					}
					if(args[1].equalsIgnoreCase("enabled")){
						this.getConfig().set("enabled", Boolean.parseBoolean(args[2]));
						back=true;
					}
						
					// This runs even for an unknown key: the config is saved, read back from disk,
					// and then the timer is rebuilt from it.
					this.saveConfig();
					this.reloadConfig();
					this.reload(false);
				}
				if(args[0].equalsIgnoreCase("stop")){
					back=true;
					if(args.length!=1){
					// Each word gets a trailing space, so "stop see you" kicks with "see you ".
					String temp="";
					for(int i=1;i<args.length;i++)
						temp=temp+args[i]+" ";
					stop(temp);
					}
					else
						stop("This server is done for today");
				}
				if(args[0].equalsIgnoreCase("reload")){
					back=true;
					this.reloadConfig();
					reload(true);
				}
				if(args[0].equalsIgnoreCase("show")){
					back=true;
					sender.sendMessage("["+this.getName()+"]");
					sender.sendMessage("Time for no players online "+this.getConfig().getInt("noPlayersHour")+":"+this.getConfig().getInt("noPlayersMinute"));
					sender.sendMessage("Time that the server will be off "+this.getConfig().getInt("absoluteHour")+":"+this.getConfig().getInt("absoluteMinute"));
				}
			}
			
			if(args.length==0){
				back=true;
				usage(sender,"AutoShutdown");
			}
			// back stays false when no subcommand matched.
			if(!back){
			sender.sendMessage("["+this.getName()+"] Unknown command");
			}
		
		}
		return true;
	}
	
	/**
	 * Kicks every online player with the message before the server shuts down.
	 */
	private void stop(String message){
			for(Player speler:this.getServer().getOnlinePlayers())
				speler.kickPlayer(message);
			this.getServer().shutdown();
	}
	
	
	private void usage(CommandSender sender,String commandName){
		sender.sendMessage("["+this.getName()+"]");
		sender.sendMessage(this.getCommand(commandName).getName()+"   "+this.getCommand(commandName).getUsage());
	}

}
