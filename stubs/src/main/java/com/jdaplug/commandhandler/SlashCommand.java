package com.jdaplug.commandhandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.utils.data.DataObject;

/**
 * Stand-in for the JDAPlug host's sender of a slash command, with the values of its options.
 */
public class SlashCommand extends CommandSender {

    private final Map<String, OptionMapping> options = new HashMap<>();

    /** The values fill the command's options in order. */
    public SlashCommand(Member member, SlashCommandInteraction interaction, List<OptionData> options, String[] values) {
        super(member, interaction, null);
        for (int i = 0; i < Math.min(options.size(), values.length); i++) {
            DataObject data = DataObject.empty().put("name", options.get(i).getName())
                    .put("type", options.get(i).getType().getKey()).put("value", values[i]);
            this.options.put(options.get(i).getName(), new OptionMapping(data, null, null, null));
        }
    }

    public OptionMapping getOption(String name) {
        return options.get(name);
    }
}
