package com.Zalrotor.Vault.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dv8tion.jda.api.entities.Member;

/**
 * Stand-in for the Vault plug-in's coin API: each member's balance, kept in memory. A member not
 * seen before starts with 1000 coins, so that a bet can be placed.
 */
public class VaultAPI {

    private static final long START = 1000;
    private static final Map<Member, Long> COINS = new ConcurrentHashMap<>();

    public static long getCoins(Member member) {
        return COINS.getOrDefault(member, START);
    }

    public static void addCoins(Member member, long coins) {
        COINS.merge(member, START + coins, (old, start) -> old + coins);
    }

    public static void removeCoins(Member member, long coins) {
        addCoins(member, -coins);
    }
}
