/*
 * Handles the horse race command for slash and text senders: it checks the arguments, the bet
 * limits and the horse number. Then, under the class lock, it makes sure the member has no race
 * running and holds enough coins before starting a HorseRace and taking the stake. The static
 * games map ties each member to their running race, and HorseRace removes the entry when the race
 * ends or is called off. HorseRace's cancel takes the same lock, so a refund after a failed send
 * waits until the race is registered and the stake taken.
 */
package com.Zalrotor.Casino.HorseRace;

import com.Zalrotor.Casino.Main;
import com.Zalrotor.Vault.api.VaultAPI;
import com.jdaplug.commandhandler.CommandSender;
import com.jdaplug.commandhandler.SlashCommand;
import com.jdaplug.commands.CommandExecutor;
import com.jdaplug.consolehandler.Console;

import java.awt.Color;
import java.util.concurrent.ConcurrentHashMap;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.Commands;

public class HorseRaceCmd extends CommandExecutor {

    /**
     * Allows one race per member: an entry exists from registration until HorseRace's update or
     * cancel removes it.
     */
    public static ConcurrentHashMap<Member, HorseRace> games = new ConcurrentHashMap<>();

    public HorseRaceCmd() {
        // Declares the slash form with two required integer options, coins then horse; the text
        // form uses "!", the name horserace and four aliases, the last being the configured slash
        // command name.
        super(Commands.slash(Main.config.getString("SlashCommands.HorseRace.Command"), Main.config.getString("SlashCommands.HorseRace.Description"))
                .addOption(OptionType.INTEGER, Main.config.getString("SlashCommands.HorseRace.Argument.Coins.Name"), Main.config.getString("SlashCommands.HorseRace.Argument.Coins.Description"), true)
                .addOption(OptionType.INTEGER, Main.config.getString("SlashCommands.HorseRace.Argument.Horses.Name"), Main.config.getString("SlashCommands.HorseRace.Argument.Horses.Description"), true), "!", "horserace", new String[]{"race", "horse", "racehorse", Main.config.getString("SlashCommands.HorseRace.Command")});
    }

    @Override
    protected void isExecuted(String[] args, CommandSender sender) {
        // Console senders are turned away before any member is read.
        if (sender instanceof Console) {
            sender.replySender("This command can only be executed by slash commands or text commands!");
            return;
        }
        if (sender instanceof SlashCommand e) {
            // Slash options become the same two strings a text command gives, coins first, so the
            // checks below serve both forms.
            args = new String[]{e.getOption(Main.config.getString("SlashCommands.HorseRace.Argument.Coins.Name")).getAsString(), e.getOption(Main.config.getString("SlashCommands.HorseRace.Argument.Horses.Name")).getAsString()};
        }
        EmbedBuilder embed = new EmbedBuilder();
        embed.setAuthor(sender.getMember().getUser().getEffectiveName(), null, sender.getMember().getUser().getEffectiveAvatarUrl());
        // Fewer than two arguments is an error; any after the second are ignored.
        if (args.length == 0 || args.length == 1) {
            sender.replySenderEmbeds(getEmbedError(sender, "InvalidArguments").build());
            return;
        }
        // A quick check before parsing; it is repeated under the lock below, where the result
        // decides.
        if (games.get(sender.getMember()) != null) {
            sender.replySenderEmbeds(getEmbedError(sender, "AlreadyInGame").build());
            return;
        }
        long bet;
        try {
            // Any parse failure, such as letters or a number beyond the long range, gives
            // InvalidBetNumber.
            bet = Long.parseLong(args[0]);
        } catch (Exception ignored) {
            sender.replySenderEmbeds(getEmbedError(sender, "InvalidBetNumber").build());
            return;
        }
        // Bet checks sit on both sides of the horse check, so errors come in this order: bad bet
        // number, over MaxBet, bad horse, under MinBet. Example: bet 0 on horse 9 gives
        // InvalidHorseNumber, not MinBet.
        if (bet > Main.config.getInt("HorseRace.Settings.MaxBet")) {
            embed.setColor(Color.decode(Main.config.getString("Messages.HorseRace.Error.MaxBetSurpassed.Color")));
            embed.setTitle(Main.config.getString("Messages.HorseRace.Error.MaxBetSurpassed.Title"));
            embed.setFooter(Main.config.getString("Messages.HorseRace.Error.MaxBetSurpassed.FooterText"));
            embed.setDescription(Main.config.getString("Messages.HorseRace.Error.MaxBetSurpassed.Description").replace("%max_bet%", String.valueOf(Main.config.getInt("HorseRace.Settings.MaxBet"))));
            sender.replySenderEmbeds(embed.build());
            return;
        }
        int horse;
        try {
            horse = Integer.parseInt(args[1]);
        } catch (Exception ignored) {
            sender.replySenderEmbeds(getEmbedError(sender, "InvalidHorseNumber").build());
            return;
        }
        // Only horses 1 to 8 exist, matching the eight lanes in HorseRace.
        if (horse < 1 || horse > 8) {
            sender.replySenderEmbeds(getEmbedError(sender, "InvalidHorseNumber").build());
            return;
        }
        if (bet < Main.config.getInt("HorseRace.Settings.MinBet")) {
            embed.setColor(Color.decode(Main.config.getString("Messages.HorseRace.Error.MinBet.Color")));
            embed.setTitle(Main.config.getString("Messages.HorseRace.Error.MinBet.Title"));
            embed.setFooter(Main.config.getString("Messages.HorseRace.Error.MinBet.FooterText"));
            embed.setDescription(Main.config.getString("Messages.HorseRace.Error.MinBet.Description").replace("%min_bet%", String.valueOf(Main.config.getInt("HorseRace.Settings.MinBet"))));
            sender.replySenderEmbeds(embed.build());
            return;
        }
        // The lock makes the in-game check, balance check, race creation and coin removal one
        // step, so two commands from one member cannot both start races or spend the same coins.
        synchronized (HorseRaceCmd.class) {
            if (games.get(sender.getMember()) != null) {
                sender.replySenderEmbeds(getEmbedError(sender, "AlreadyInGame").build());
                return;
            }
            if (VaultAPI.getCoins(sender.getMember()) < bet) {
                sender.replySenderEmbeds(getEmbedError(sender, "NotEnoughCoins").build());
                return;
            }
            // The stake is taken once the race is built, as a board that can't be sent throws.
            // HorseRace gives it back when the chosen horse wins or the race is called off.
            games.put(sender.getMember(), new HorseRace(sender.getMember(), sender, bet, horse));
            VaultAPI.removeCoins(sender.getMember(), bet);
        }
    }

    /**
     * Reads the four message keys for the given error type; for example, NotEnoughCoins reads
     * Messages.HorseRace.Error.NotEnoughCoins.Color, .Title, .Description and .FooterText.
     */
    private EmbedBuilder getEmbedError(CommandSender sender, String type) {
        EmbedBuilder embed = new EmbedBuilder();
        embed.setAuthor(sender.getMember().getUser().getEffectiveName(), null, sender.getMember().getUser().getEffectiveAvatarUrl());
        embed.setColor(Color.decode(Main.config.getString(String.format("Messages.HorseRace.Error.%s.Color", type))));
        embed.setTitle(Main.config.getString(String.format("Messages.HorseRace.Error.%s.Title", type)));
        embed.setDescription(Main.config.getString(String.format("Messages.HorseRace.Error.%s.Description", type)));
        embed.setFooter(Main.config.getString(String.format("Messages.HorseRace.Error.%s.FooterText", type)));
        return embed;
    }
}
