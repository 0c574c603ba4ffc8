package com.jdaplug;

import com.jdaplug.commands.CommandExecutor;
import com.jdaplug.plugins.JavaPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dv8tion.jda.api.entities.Member;

/**
 * Stand-in for the JDAPlug host program. Its main enables the plug-in class named by its argument,
 * then reads commands from standard input: "!race 100 3" is a text command and "/horserace 100 3"
 * a slash command from a member of the stand-in Discord server, "horserace 100 3" a console
 * command.
 */
public class JDAPlug {

    private static final List<CommandExecutor> COMMANDS = new CopyOnWriteArrayList<>();

    public static void registerEvents(CommandExecutor... commands) {
        COMMANDS.addAll(Arrays.asList(commands));
    }

    /** Creates the plug-in of that class and enables it. */
    public static void enable(String pluginClass) throws ReflectiveOperationException {
        ((JavaPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance()).enable();
    }

    /** Runs the line, as sent by the member, through the first command that it names. */
    public static void dispatch(String line, Member member) {
        for (CommandExecutor command : COMMANDS) {
            if (command.run(line, member)) {
                return;
            }
        }
    }

    public static void main(String[] args) throws ReflectiveOperationException, IOException {
        enable(args[0]);
        Member member = DiscordServer.member("Player");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            dispatch(line, member);
        }
        // Races still running go on in their own threads, and the program ends when they do.
    }
}
