// Stand-in for the DonutSMP game server: the player's orders, /ah, /shardshop and the /order GUI.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2765;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_634;
import net.minecraft.class_6880;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class DonutServer {
    /** A player may use the same command once a second. */
    private static final int COMMAND_COOLDOWN_TICKS = 20;
    private static final int ORDERS_PER_PAGE = 45;

    private final class_310 client;
    private final class_634 connection;
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Long> commandUsedAt = new HashMap<>();
    private int nextSyncId;
    private Menu open;

    private static final class Order {
        final class_1792 item;
        final int amount;
        final int delivered;
        int collected;

        Order(class_1792 item, int amount, int delivered) {
            this.item = item;
            this.amount = amount;
            this.delivered = delivered;
        }
    }

    /** An open container: its slots, its controls, and the order whose items it holds, if any. */
    private record Menu(class_1703 handler, class_1277 slots, Map<Integer, Runnable> controls, Order collecting) {
    }

    public DonutServer(class_310 client, class_634 connection) {
        this.client = client;
        this.connection = connection;
    }

    public void addOrder(class_1792 item, int amount, int delivered) {
        orders.add(new Order(item, amount, delivered));
    }

    public void command(String command) {
        if (client.method_1562() != connection) {
            return;
        }
        String name = command.trim().split("\\s+")[0].toLowerCase();
        Runnable action = switch (name) {
            case "ah" -> () -> open("Auction House", 6, null);
            case "shardshop" -> () -> open("Shard Shop", 3, null);
            case "order" -> this::openOrders;
            default -> null;
        };
        if (action == null) {
            message("Unknown command");
            return;
        }
        Long usedAt = commandUsedAt.get(name);
        if (usedAt != null && client.ticks - usedAt < COMMAND_COOLDOWN_TICKS) {
            long seconds = (COMMAND_COOLDOWN_TICKS - (client.ticks - usedAt) + 19) / 20;
            message("Please wait another " + seconds + "s before using this command again.");
            return;
        }
        commandUsedAt.put(name, client.ticks);
        action.run();
    }

    /** A control runs its action; in Collect Items a shift-click takes a stack to the inventory, a click to the cursor. */
    public void click(int syncId, int slotId, class_1713 action) {
        if (client.method_1562() != connection || open == null || open.handler().field_7763 != syncId) {
            return;
        }
        Runnable control = open.controls().get(slotId);
        if (control != null) {
            sound(new class_2765(sound("ui.button.click"), class_3419.field_15250, 0.5F, 1.0F));
            control.run();
            return;
        }
        Order order = open.collecting();
        if (order == null || slotId >= open.handler().field_7761.size() - 36) {
            return;
        }
        class_1799 stack = open.slots().method_5438(slotId);
        int before = stack.method_7947();
        if (action == class_1713.field_7794) {
            client.field_1724.method_31548().method_7394(stack);
        } else if (open.handler().method_34255().method_7960()) {
            open.handler().method_34254(stack);
            open.slots().method_5447(slotId, class_1799.field_8037);
            order.collected += before;
            return;
        }
        order.collected += before - stack.method_7947();
    }

    /** The player closed the container: the cursor stack goes back to the inventory. */
    public void closed(int syncId) {
        if (client.method_1562() != connection || open == null || open.handler().field_7763 != syncId) {
            return;
        }
        client.field_1724.method_31548().method_7394(open.handler().method_34255());
        open = null;
        sound(new class_2767(sound("block.chest.close"), class_3419.field_15245, 0.5F, 1.0F));
    }

    private void openOrders() {
        Menu menu = open("Orders", 3, null);
        button(menu, 13, class_1802.field_8106, "Your Orders", () -> openYourOrders(0));
    }

    private void openYourOrders(int page) {
        Menu menu = open("Your Orders", 6, null);
        for (int index = page * ORDERS_PER_PAGE; index < Math.min(orders.size(), (page + 1) * ORDERS_PER_PAGE); index++) {
            Order order = orders.get(index);
            menu.slots().method_5447(index % ORDERS_PER_PAGE, orderStack(order));
            menu.controls().put(index % ORDERS_PER_PAGE, () -> openEditOrder(order, page));
        }
        button(menu, 45, class_1802.field_8107, "Back", this::openOrders);
        if (orders.size() > (page + 1) * ORDERS_PER_PAGE) {
            button(menu, 53, class_1802.field_8107, "Next Page", () -> openYourOrders(page + 1));
        }
    }

    private void openEditOrder(Order order, int page) {
        Menu menu = open("Edit Order", 3, null);
        menu.slots().method_5447(13, orderStack(order));
        button(menu, 15, class_1802.field_8106, "Collect Items", () -> {
            if (order.delivered - order.collected <= 0) {
                message("You have no items to collect.");
            } else {
                openCollectItems(order);
            }
        });
        button(menu, 18, class_1802.field_8107, "Back", () -> openYourOrders(page));
    }

    private void openCollectItems(Order order) {
        Menu menu = open("Collect Items", 6, order);
        int left = order.delivered - order.collected;
        int maxCount = new class_1799(order.item).method_7914();
        for (int slot = 0; left > 0 && slot < 54; slot++) {
            menu.slots().method_5447(slot, new class_1799(order.item, Math.min(left, maxCount)));
            left -= maxCount;
        }
    }

    private static class_1799 orderStack(Order order) {
        class_1799 stack = new class_1799(order.item);
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Delivered: " + order.delivered + "/" + order.amount))));
        return stack;
    }

    /** Opens a chest-like container: its rows, then the player's 36 inventory slots. */
    private Menu open(String title, int rows, Order collecting) {
        class_1277 slots = new class_1277(rows * 9);
        class_1703 handler = new class_1703(++nextSyncId);
        for (int slot = 0; slot < rows * 9; slot++) {
            handler.field_7761.add(new class_1735(slots, slot, slot));
        }
        class_1661 inventory = client.field_1724.method_31548();
        for (int slot = 0; slot < 36; slot++) {
            handler.field_7761.add(new class_1735(inventory, slot < 27 ? slot + 9 : slot - 27, rows * 9 + slot));
        }
        open = new Menu(handler, slots, new HashMap<>(), collecting);
        connection.openScreen(handler, class_2561.method_43470(title));
        sound(new class_2767(sound("block.chest.open"), class_3419.field_15245, 0.5F, 1.0F));
        return open;
    }

    private static void button(Menu menu, int slot, class_1792 icon, String name, Runnable action) {
        class_1799 stack = new class_1799(icon);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        menu.slots().method_5447(slot, stack);
        menu.controls().put(slot, action);
    }

    private void message(String text) {
        connection.gameMessage(class_2561.method_43470(text));
    }

    private static class_6880<class_3414> sound(String path) {
        return new class_6880<>(class_3414.method_47908(class_2960.method_60655("minecraft", path)));
    }

    private void sound(class_2767 packet) {
        connection.method_11146(packet);
    }

    private void sound(class_2765 packet) {
        connection.method_11125(packet);
    }
}
