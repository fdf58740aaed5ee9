// Stand-in for Minecraft's MinecraftClient (class_310): one client with its player, world, screen and connection.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_636 field_1761;
    public final class_315 field_1690 = new class_315();
    public final class_312 field_1729 = new class_312();
    public final class_327 field_1772 = new class_327();
    public final class_1140 soundSystem = new class_1140();
    /** Client ticks so far; the server stand-in keeps its time by them. */
    public long ticks;
    private final class_1041 window = new class_1041();
    private final List<Runnable> tasks = new ArrayList<>();
    private class_634 connection;
    private class_642 serverEntry;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * The old screen gets no removed() call, and null stays null, where the game would open the
     * title screen when no world is loaded.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(window.method_4486(), window.method_4502());
            // BEFORE_INIT is not fired here, unlike Fabric in the game.
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
        }
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Runs the task on the next tick, as packets and deferred work do. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Joins a server: a new world and connection, and the client commands registered anew. */
    public void connect(String address) {
        method_1507(null);
        serverEntry = new class_642(address);
        field_1687 = new class_638();
        if (field_1724 == null) {
            field_1724 = new class_746(this);
        }
        connection = new class_634(this);
        field_1761 = new class_636(this, connection);
        ClientCommandRegistrationCallback.EVENT.invoker().register(connection.commands, null);
    }

    public void tick() {
        ticks++;
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        soundSystem.tick();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** A left click at scaled coordinates: the screen's allowMouseClick listeners first, then the screen. */
    public void click(double x, double y) {
        field_1729.x = x;
        field_1729.y = y;
        class_437 screen = field_1755;
        class_11909 click = new class_11909(x, y, 0);
        if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) {
            screen.method_25402(click, false);
        }
    }

    /** A key press: the screen's allowKeyPress listeners first, then the screen. */
    public void key(int key) {
        class_437 screen = field_1755;
        class_11908 input = new class_11908(key);
        if (screen != null && ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, input)) {
            screen.method_25404(input);
        }
    }
}
