/*
 * Runs one member's horse race as an embed that is edited about once a second until a horse
 * finishes. init builds and sends the starting board, and once the sent message is known,
 * startTask launches a thread that advances the eight entries in racers and then calls update.
 * update redraws every lane through getProgress, which sets winner when a lane's track is used up.
 * Once winner is set, update pays out or reports the loss, removes the member from
 * HorseRaceCmd.games, and the thread's loop ends after that update.
 */
package com.Zalrotor.Casino.HorseRace;

import com.Zalrotor.Casino.Main;
import com.Zalrotor.Casino.Utils.Util;
import com.Zalrotor.Vault.api.VaultAPI;
import com.jdaplug.commandhandler.CommandSender;
import com.jdaplug.commandhandler.SlashCommand;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.requests.RestAction;

public class HorseRace {

    private final Member member;
    private final CommandSender sender;
    private final long bet;
    private final int horse;
    public EmbedBuilder embed = new EmbedBuilder();
    /**
     * Steps taken by horses 1 to 8, held at indexes 0 to 7; a horse with 10 or more steps has an
     * empty track.
     */
    public List<Integer> racers = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0));
    private Message message;
    /**
     * Stays null while the race runs; getProgress sets it to the 1-based number of a finished
     * horse, which ends the race thread's loop.
     */
    private Integer winner = null;

    public HorseRace(Member member, CommandSender sender, long bet, int horse) {
        this.member = member;
        this.sender = sender;
        this.bet = bet;
        this.horse = horse;
        init();
    }

    /**
     * Builds the starting board and sends it. The race thread starts only once the sent message is
     * known, because update edits that message. If it cannot be sent, the race is called off.
     */
    private void init() {
        embed.setTitle(Main.config.getString("Messages.HorseRace.Game.Start.Title"));
        embed.setColor(Color.decode(Main.config.getString("Messages.HorseRace.Game.Start.Color")));
        embed.setThumbnail(member.getUser().getEffectiveAvatarUrl());
        embed.setAuthor(member.getUser().getEffectiveName(), null, member.getUser().getEffectiveAvatarUrl());
        embed.setDescription(Main.config.getString("Messages.HorseRace.Game.Start.Description").replace("%horse%", String.valueOf(horse)).replace("%coins%", Util.convertFormatNumber(bet)) + "\n\n");
        embed.setFooter(Main.config.getString("Messages.HorseRace.Game.Start.FooterText"));
        AtomicInteger c = new AtomicInteger(1);
        // Appends one line per racer, numbered from 1 by the counter, each showing the full
        // ten-dash track.
        racers.forEach(i -> embed.setDescription(embed.getDescriptionBuilder() + String.format("`%s` - \uD83C\uDFC1 ---------- \uD83C\uDFC7", c.getAndIncrement()) + "\n"));
        if (sender instanceof SlashCommand) {
            sender.getAsSlashCommand().replyEmbeds(embed.build()).queue(hook -> hook.retrieveOriginal().queue(original -> {
                message = original;
                startTask();
            }, this::cancel), this::cancel);
        } else {
            sender.getAsTextCommand().getMessage().replyEmbeds(embed.build()).queue(m -> {
                message = m;
                startTask();
            }, this::cancel);
        }
    }

    /**
     * Rebuilds the description from the start text plus one lane per horse, adds the result once
     * there is a winner, then edits the sent message; it runs on the race thread after each tick.
     */
    public void update() {
        embed.setColor(Color.decode(Main.config.getString("Messages.HorseRace.Game.Start.Color")));
        embed.setDescription(Main.config.getString("Messages.HorseRace.Game.Start.Description").replace("%horse%", String.valueOf(horse)).replace("%coins%", Util.convertFormatNumber(bet)) + "\n\n");
        embed.setFooter(Main.config.getString("Messages.HorseRace.Game.Start.FooterText"));
        AtomicInteger c = new AtomicInteger(1);
        // c.get() picks the lane for getProgress before getAndIncrement moves the counter, so lane
        // n shows racers index n-1; getProgress may set winner here, which the check below reads.
        racers.forEach(i -> embed.setDescription(embed.getDescriptionBuilder() + String.format("`%s` - " + getProgress(c.get()) + " \uD83C\uDFC7", c.getAndIncrement()) + "\n"));
        if (winner != null) {
            if (winner == horse) {
                // refund the stake, then pay out the winnings
                VaultAPI.addCoins(member, bet);
                // Example: a bet of 100 with WinMultiplier 2 gives back 100 and adds 200, leaving
                // the member 200 up after the stake taken by HorseRaceCmd.
                VaultAPI.addCoins(member, bet * Main.config.getInt("HorseRace.Settings.WinMultiplier"));
                embed.setColor(Color.decode(Main.config.getString("Messages.HorseRace.Game.Won.Color")));
                embed.setTitle(Main.config.getString("Messages.HorseRace.Game.Won.Title"));
                embed.setDescription(embed.getDescriptionBuilder() + Main.config.getString("Messages.HorseRace.Game.Won.Description").replace("%winner%", String.valueOf(winner)).replace("%coins_earned%", Util.convertFormatNumber(bet * Main.config.getInt("HorseRace.Settings.WinMultiplier"))).replace("%coins%", Util.convertFormatNumber(VaultAPI.getCoins(member))));
                embed.setFooter(Main.config.getString("Messages.HorseRace.Game.Won.FooterText"));
            } else {
                // No coins move on a loss, because the stake was already taken when the race was
                // registered.
                embed.setColor(Color.decode(Main.config.getString("Messages.HorseRace.Game.Lost.Color")));
                embed.setTitle(Main.config.getString("Messages.HorseRace.Game.Lost.Title"));
                embed.setDescription(embed.getDescriptionBuilder() + Main.config.getString("Messages.HorseRace.Game.Lost.Description").replace("%winner%", String.valueOf(winner)).replace("%coins_lost%", Util.convertFormatNumber(bet)).replace("%coins%", Util.convertFormatNumber(VaultAPI.getCoins(member))));
                embed.setFooter(Main.config.getString("Messages.HorseRace.Game.Lost.FooterText"));
            }
            // Freeing the member here lets them start a new race.
            HorseRaceCmd.games.remove(member);
        }
        // The edit is queued on every tick, finished or not, so the last edit shows the result.
        message.editMessageEmbeds(embed.build()).queue();
    }

    /**
     * Calls the race off when its board could not be sent: the stake is given back and the member
     * freed. It takes HorseRaceCmd's lock, so it comes after the race is registered.
     */
    private void cancel(Throwable failure) {
        synchronized (HorseRaceCmd.class) {
            VaultAPI.addCoins(member, bet);
            HorseRaceCmd.games.remove(member);
        }
        RestAction.getDefaultFailure().accept(failure);
    }

    /**
     * Each tick waits a second, then gives every horse two separate chances to step forward, so a
     * horse moves 0, 1 or 2 steps per tick.
     */
    public void startTask() {
        new Thread() {
            @Override
            public void run() {
                do {
                    sleep();
                    for (int i = 0; i < racers.size(); i++) {
                        // Once any horse stands at exactly 10, the remaining horses are not moved
                        // this tick.
                        if (racers.contains(10)) break;
                        if (Util.hasChance(20)) {
                            racers.set(i, racers.get(i) + 1);
                        }
                        if (Util.hasChance(10)) {
                            racers.set(i, racers.get(i) + 1);
                        }
                    }
                    update();
                } while (winner == null);
            }

            public void sleep() {
                try {
                    // Resolves to the inherited Thread.sleep(long), not the no-argument sleep
                    // around it, since only that overload takes an argument.
                    sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on with the next tick.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // Shortens the track by one dash per step taken; an empty track marks the horse as winner.
    public String getProgress(int i) {
        String progress = "----------";
        // Example: 3 steps drop three leading dashes and leave seven behind the flag; 10 or more
        // steps leave the track empty.
        for (int j = 0; j < racers.get(i - 1); j++) {
            // The guard stops steps past 10 from trimming an already empty track.
            if (progress.length() != 0) {
                progress = String.copyValueOf(Arrays.copyOfRange(progress.toCharArray(), 1, progress.length()));
            }
        }
        if (progress.length() == 0) {
            // Lanes are drawn in order 1 to 8, so if several tracks are empty the highest-numbered
            // of them ends as winner.
            winner = i;
        }
        return (progress.length() == 0 ? ":medal: " : "\uD83C\uDFC1 ") + progress;
    }

}
