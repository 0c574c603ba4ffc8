package com.jdaplug.consolehandler;

import com.jdaplug.commandhandler.CommandSender;

/**
 * Stand-in for the JDAPlug host's console sender: a command typed at the console, answered by
 * printing.
 */
public class Console extends CommandSender {

    public Console() {
        super(null, null, null);
    }

    @Override
    public void replySender(String text) {
        System.out.println(text);
    }
}
