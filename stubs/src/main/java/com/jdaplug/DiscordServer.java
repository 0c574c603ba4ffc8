package com.jdaplug;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.PrivateChannel;
import net.dv8tion.jda.api.exceptions.PermissionException;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;

/**
 * Stand-in for the Discord server: its members, messages, interactions and requests are proxies
 * of JDA's own interfaces. A request runs at once when queued, and every message replied, sent or
 * edited is printed, an embed as its title, description and footer.
 */
public final class DiscordServer {

    private static final Map<String, Member> MEMBERS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    /**
     * When set, the bot may not post: a reply to a message throws at once, as JDA checks its
     * cached permissions, and a queued request fails later on another thread, as Discord answers.
     */
    public static volatile boolean refused;

    /** The member of that name: the same object each time, so it works as a map key. */
    public static Member member(String name) {
        return MEMBERS.computeIfAbsent(name, n -> {
            PrivateChannel channel = proxy(PrivateChannel.class, DiscordServer::post);
            User user = proxy(User.class, (m, a) -> switch (m.getName()) {
                case "getEffectiveName" -> n;
                case "openPrivateChannel" -> request(m, channel);
                default -> null; // a member of the stand-in has no avatar
            });
            return proxy(Member.class, (m, a) -> m.getName().equals("getUser") ? user : null);
        });
    }

    /** A message in a channel of the server, such as a text command. */
    public static Message message() {
        long id = IDS.incrementAndGet();
        return proxy(Message.class, (m, a) -> switch (m.getName()) {
            case "getIdLong" -> id;
            case "getChannel" -> null;
            case "replyEmbeds" -> {
                if (refused) {
                    throw new PermissionException("Missing permission: MESSAGE_SEND");
                }
                yield post(m, a);
            }
            default -> post(m, a);
        });
    }

    /** A slash command's interaction: its reply gives a hook that fetches the replied message. */
    public static SlashCommandInteraction interaction() {
        return proxy(SlashCommandInteraction.class, (m, a) -> {
            print(m, a);
            Message reply = message();
            return request(m, proxy(InteractionHook.class, (m2, a2) -> request(m2, reply)));
        });
    }

    /** Prints a reply, send or edit, and gives the request for it, whose result is the new message. */
    private static Object post(Method method, Object[] args) {
        print(method, args);
        return request(method, message());
    }

    private static void print(Method method, Object[] args) {
        System.out.println("[" + method.getName() + "]");
        for (Object arg : args) {
            for (Object item : arg instanceof Object[] items ? items : new Object[]{arg}) {
                System.out.println(item instanceof MessageEmbed embed
                        ? embed.getTitle() + "\n" + embed.getDescription() + "\n" + embed.getFooter().getText()
                        : item);
            }
        }
    }

    /**
     * A request of the method's type that hands its result to the callback as soon as it is queued,
     * or, when refused, a failure to the failure callback.
     */
    @SuppressWarnings("unchecked")
    private static Object request(Method method, Object result) {
        return proxy(method.getReturnType(), (m, a) -> {
            if (m.getName().equals("queue") && a != null) {
                if (!refused && a[0] != null) {
                    ((Consumer<Object>) a[0]).accept(result);
                } else if (refused && a.length > 1 && a[1] != null) {
                    new Thread(() -> ((Consumer<Object>) a[1]).accept(new IllegalStateException("Refused by Discord"))).start();
                }
            }
            return null;
        });
    }

    private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, m, a) -> switch (m.getName()) {
                    // Object's methods keep each proxy's own identity, so members work as map keys.
                    case "hashCode" -> System.identityHashCode(self);
                    case "equals" -> self == a[0];
                    case "toString" -> type.getSimpleName();
                    default -> answer.apply(m, a);
                }));
    }
}
