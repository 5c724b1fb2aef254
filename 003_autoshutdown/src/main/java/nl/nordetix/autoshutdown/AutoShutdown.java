/*
 * Runs a plugin that shuts the server down at configured times and lets operators change those
 * times by command. Enabling writes the default config if none exists and then builds the timer.
 * Each config change goes through reload, which cancels the running CheckAndStop before starting a
 * new one, so at most one checker is scheduled. The command handler reads the first argument as a
 * subcommand and checks the edit permission for the subcommands that change state. It uses the
 * back flag to report any arguments it did not handle as unknown.
 */
package nl.nordetix.autoshutdown;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoShutdown extends JavaPlugin {

    /**
     * The running timer task; null while the config has enabled set to false.
     */
    CheckAndStop checker;

    private void reload(boolean message){
        getConfig();
        // stop the previous timer so only one checker runs
        if(checker != null){
            checker.cancel();
        }
        checker = null;
        // When disabled, nothing is scheduled, so no automatic shutdown happens until a later
        // reload with enabled set to true.
        if(getConfig().getBoolean("enabled")){
            checker = new CheckAndStop(getConfig().getInt("noPlayersHour"),getConfig().getInt("noPlayersMinute"),getConfig().getInt("absoluteHour"),getConfig().getInt("absoluteMinute"),this);           
        }
        if(message){
            this.getLogger().log(Level.INFO, "Reloaded");
        }
    }

    @Override
    public void onEnable() {
        // Writes the bundled default config only if none is on disk yet, before reload reads its
        // values.
        saveDefaultConfig();
        reload(false);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        //if this is AutoShutdown and of someone types ASd it will work the same
        if(cmd.getName().equalsIgnoreCase("AutoShutdown") || cmd.getName().equalsIgnoreCase("ASd")) {
            // Stays false unless some branch handled the arguments; a false value at the end
            // produces the Unknown command reply.
            boolean back = false;

            if(args.length != 0){
                // set, stop and reload need autoshutdown.edit.
                if((args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("reload")) && !sender.hasPermission("autoshutdown.edit")){
                    sender.sendMessage("["+this.getName()+"] You don't have permission to do that!");
                    return true;
                }
                // Needs exactly three arguments, e.g. /asd set absoluteHour 23; other counts fall
                // through to Unknown command. A non-number for an int key makes Integer.parseInt
                // throw before anything is saved.
                if(args[0].equalsIgnoreCase("set") && args.length==3){
                    if(args[1].equalsIgnoreCase("noPlayersHour")){
                        this.getConfig().set("noPlayersHour", Integer.parseInt(args[2]));      
                        back = true;
                    }
                    if(args[1].equalsIgnoreCase("noPlayersMinute")){
                        this.getConfig().set("noPlayersMinute", Integer.parseInt(args[2]));       
                        back = true;
                    }
                    if(args[1].equalsIgnoreCase("absoluteHour")){
                        this.getConfig().set("absoluteHour", Integer.parseInt(args[2]));       
                        back = true;
                    }
                    if(args[1].equalsIgnoreCase("absoluteMinute")){
                        this.getConfig().set("absoluteMinute", Integer.parseInt(args[2]));       
                        back = true;
                    }
                    if(args[1].equalsIgnoreCase("enabled")){
                        this.getConfig().set("enabled", Boolean.parseBoolean(args[2]));       
                        back = true;
                    }
                    // Saves, rereads from disk and restarts the checker so the new value reaches
                    // the timer; this also runs when the key matched nothing, which leaves back
                    // false.
                    saveConfig();
                    reloadConfig();
                    reload(false);
                }
                if(args[0].equalsIgnoreCase("stop")){
                    back = true;
                    if(args.length != 1){
                        String temp = "";
                    
                        // Joins the remaining words with a space after each, so /asd stop Back
                        // soon kicks with "Back soon ".
                        for(int i = 1; i < args.length; i++) {
                            temp += args[i] + " ";
                        }
                        stop(temp); 
                    }    
                    else{
                        stop("This server is done for today");
                    }
                }
                if(args[0].equalsIgnoreCase("reload")){
                    back = true;
                    reloadConfig();
                    reload(true);
                }
                if(args[0].equalsIgnoreCase("show")){
                    back = true;
                    sender.sendMessage("["+this.getName()+"]");
                    sender.sendMessage("Time for no players online "+getConfig().getInt("noPlayersHour")+":"+getConfig().getInt("noPlayersMinute"));
                    sender.sendMessage("Time that the server will be off "+getConfig().getInt("absoluteHour")+":"+getConfig().getInt("absoluteMinute"));
                }
                if(args[0].equalsIgnoreCase("help")){
                    back = true;
                    help(sender);
                }
            } 
            if(args.length == 0){
                back = true;
                usage(sender, "AutoShutdown");
            }
            if(!back){
                sender.sendMessage("["+this.getName()+"] Unknown command");
            }
        }
        // Returns true in every case, so Bukkit never prints the command's usage itself; the
        // no-argument branch sends it instead.
        return true;
    }

    private void help(CommandSender sender){
        sender.sendMessage("["+this.getName()+"] help page");
        String message = "All commands need to start with /asd or /autoshutdown \n";
        message += "set <Time value> <number>, sets value for setting.\n";
        message += "set enabled <true / false>, sets value for enabled.\n";
        message += "show, shows the current shutdown times";
        sender.sendMessage(message);
    }

    private void stop(String message){
        for(Player speler : this.getServer().getOnlinePlayers()){
            speler.kickPlayer(message);
        }        
        this.getServer().shutdown();
    }

    private void usage(CommandSender sender, String name){
        sender.sendMessage("["+this.getName()+"]");
        // Reads the name and usage text registered for the command in the plugin description.
        sender.sendMessage(this.getCommand(name).getName()+"   "+this.getCommand(name).getUsage());
    }
}
