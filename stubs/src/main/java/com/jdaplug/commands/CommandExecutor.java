package com.jdaplug.commands;

import com.jdaplug.DiscordServer;
import com.jdaplug.commandhandler.CommandSender;
import com.jdaplug.commandhandler.SlashCommand;
import com.jdaplug.consolehandler.Console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;

/**
 * Stand-in for the JDAPlug host's command base class: one command, run as a slash command, as a
 * text command by prefix and name or alias, or from the console by name or alias.
 */
public abstract class CommandExecutor {

    private final SlashCommandData slashCommand;
    private final String prefix;
    private final List<String> names;

    public CommandExecutor(SlashCommandData slashCommand, String prefix, String name, String[] aliases) {
        this.slashCommand = slashCommand;
        this.prefix = prefix;
        this.names = new ArrayList<>(Arrays.asList(aliases));
        this.names.add(name);
    }

    protected abstract void isExecuted(String[] args, CommandSender sender);

    /**
     * Runs the command if the line names it: "/" and the slash command's name, the prefix and a
     * name for a text command from the member, a bare name for the console.
     */
    public boolean run(String line, Member member) {
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        CommandSender sender;
        if (words[0].equals("/" + slashCommand.getName())) {
            sender = new SlashCommand(member, DiscordServer.interaction(), slashCommand.getOptions(), args);
        } else if (words[0].startsWith(prefix) && names.contains(words[0].substring(prefix.length()))) {
            sender = new CommandSender(member, null, new MessageReceivedEvent(null, 0, DiscordServer.message()));
        } else if (names.contains(words[0])) {
            sender = new Console();
        } else {
            return false;
        }
        isExecuted(args, sender);
        return true;
    }
}
