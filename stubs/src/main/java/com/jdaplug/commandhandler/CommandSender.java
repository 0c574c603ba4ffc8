/*
 * Answers a command through its slash interaction when one is set, otherwise by replying to the
 * text command's message.
 */
package com.jdaplug.commandhandler;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;

/**
 * Stand-in for the JDAPlug host's command sender: the member who sent a slash or text command,
 * answered through the interaction or the message that carried it.
 */
public class CommandSender {

    private final Member member;
    private final SlashCommandInteraction slashCommand;
    private final MessageReceivedEvent textCommand;

    public CommandSender(Member member, SlashCommandInteraction slashCommand, MessageReceivedEvent textCommand) {
        this.member = member;
        this.slashCommand = slashCommand;
        this.textCommand = textCommand;
    }

    public void replySender(String text) {
        if (slashCommand != null) {
            slashCommand.reply(text).queue();
        } else {
            textCommand.getMessage().reply(text).queue();
        }
    }

    public void replySenderEmbeds(MessageEmbed embed) {
        if (slashCommand != null) {
            slashCommand.replyEmbeds(embed).queue();
        } else {
            textCommand.getMessage().replyEmbeds(embed).queue();
        }
    }

    public Member getMember() {
        return member;
    }

    public SlashCommandInteraction getAsSlashCommand() {
        return slashCommand;
    }

    public MessageReceivedEvent getAsTextCommand() {
        return textCommand;
    }
}
