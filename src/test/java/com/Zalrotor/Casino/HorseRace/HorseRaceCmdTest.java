package com.Zalrotor.Casino.HorseRace;

import com.Zalrotor.Vault.api.VaultAPI;
import com.jdaplug.DiscordServer;
import com.jdaplug.JDAPlug;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.exceptions.PermissionException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The horse race command as the stand-in host runs it: Main enabled, then lines sent by members of
 * the stand-in Discord server, and what they are answered read from the output. Each race is made
 * to end on its first tick, which comes a second after it starts.
 */
@Timeout(30)
class HorseRaceCmdTest {

    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    @BeforeAll
    static void enable() throws ReflectiveOperationException {
        // Redirected before Main is enabled, so anything printed from then on lands in OUT,
        // including answers printed from other threads while a test polls.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        JDAPlug.enable("com.Zalrotor.Casino.Main");
    }

    @BeforeEach
    void clearOutput() {
        OUT.reset();
        // Without this, a test that refuses posting would leave every later test's replies refused
        // too.
        DiscordServer.refused = false;
    }

    private static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /**
     * Polls every 20 ms with no limit of its own; the class-wide 30-second timeout ends a test
     * whose text never appears.
     */
    private static void awaitOutput(String text) throws InterruptedException {
        while (!output().contains(text)) {
            Thread.sleep(20);
        }
    }

    @Test
    void textCommandRaceIsWon() throws InterruptedException {
        Member member = DiscordServer.member("Ann");
        JDAPlug.dispatch("!race 100 3", member);
        // The bet is taken as soon as the race starts: 1000 - 100 = 900.
        assertEquals(900, VaultAPI.getCoins(member));
        // Past ten steps the track is empty and the horse still wins.
        HorseRaceCmd.games.get(member).racers.set(2, 11);
        awaitOutput("You won!");
        // A finished race is no longer kept in games.
        assertFalse(HorseRaceCmd.games.containsKey(member));
        // Winning pays 300 on a bet of 100: 900 + 300 = 1200.
        assertEquals(1200, VaultAPI.getCoins(member));
        assertTrue(output().contains("`3` - :medal:  \uD83C\uDFC7"));
    }

    @Test
    void slashCommandRaceIsLostToTheHighestFinisher() throws InterruptedException {
        Member member = DiscordServer.member("Bob");
        JDAPlug.dispatch("/horserace 100 3", member);
        List<Integer> racers = HorseRaceCmd.games.get(member).racers;
        // Indices are zero-based, so horses 2 and 7 both reach 10, and horse 7 is expected to be
        // named the winner.
        racers.set(1, 10);
        racers.set(6, 10);
        awaitOutput("You lost");
        assertFalse(HorseRaceCmd.games.containsKey(member));
        // Only the bet of 100 was taken, and nothing was paid back.
        assertEquals(900, VaultAPI.getCoins(member));
        assertTrue(output().contains("Horse 7 won."));
    }

    @Test
    void badBetsAreRefusedWithoutTakingCoins() throws InterruptedException {
        Member member = DiscordServer.member("Cid");
        String[][] refusals = {{"!race", "Invalid arguments"}, {"!race abc 3", "Invalid bet"},
            {"!race 20000 3", "Bet too high"}, {"!race 100 x", "Invalid horse"}, {"!race 100 9", "Invalid horse"},
            {"!race 5 3", "Bet too low"}, {"!race 5000 3", "Not enough coins"}};
        for (String[] refusal : refusals) {
            // Cleared for each line so that an earlier refusal's text cannot satisfy a later
            // check; the line itself serves as the failure message.
            OUT.reset();
            JDAPlug.dispatch(refusal[0], member);
            assertTrue(output().contains(refusal[1]), refusal[0]);
        }
        // None of the refused lines took any coins.
        assertEquals(1000, VaultAPI.getCoins(member));
        JDAPlug.dispatch("!race 100 1", member);
        // A second start is refused while the first race runs, so only one bet is taken.
        JDAPlug.dispatch("!race 100 1", member);
        assertTrue(output().contains("Already racing"));
        assertEquals(900, VaultAPI.getCoins(member));
        // Ends the race inside this test, so its later messages don't land in another test's
        // output.
        HorseRaceCmd.games.get(member).racers.set(0, 10);
        awaitOutput("You won!");
    }

    @Test
    void raceIsCalledOffWhenTheBoardCannotBeSent() throws InterruptedException {
        Member member = DiscordServer.member("Eve");
        // With posting refused, the text command's reply throws at once, while the slash command's
        // reply fails later on another thread.
        DiscordServer.refused = true;
        // The exception from the reply leaves no game and no bet behind.
        assertThrows(PermissionException.class, () -> JDAPlug.dispatch("!race 100 3", member));
        assertFalse(HorseRaceCmd.games.containsKey(member));
        assertEquals(1000, VaultAPI.getCoins(member));
        JDAPlug.dispatch("/horserace 100 3", member);
        // Waits for the delayed failure to remove the game before the balance is checked.
        while (HorseRaceCmd.games.containsKey(member)) {
            Thread.sleep(20);
        }
        assertEquals(1000, VaultAPI.getCoins(member));
    }

    @Test
    void consoleIsRefused() {
        // A bare name arrives through the console sender, which the command turns away without
        // starting a game.
        JDAPlug.dispatch("horserace 100 3", DiscordServer.member("Dee"));
        assertTrue(output().contains("This command can only be executed by slash commands or text commands!"));
        assertTrue(HorseRaceCmd.games.isEmpty());
    }
}
