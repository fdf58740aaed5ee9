// Stand-in for Minecraft's HandledScreen (class_465): a container screen laid out like a chest.
package net.minecraft;

/**
 * Places each slot from its id in a 176-wide chest-style grid. Draws the title, the filled slots
 * and the tooltip of the hovered slot, and sends clicks on a slot to the server.
 */
public class class_465<T extends class_1703> extends class_437 {
    private static final int WIDTH = 176;
    private final T handler;

    public class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    public T method_17577() {
        return handler;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_51439(field_22793, field_22785, left() + 8, top() + 6, 0xFF404040, false);
        for (class_1735 slot : handler.field_7761) {
            if (slot.method_7681()) {
                context.method_51427(slot.method_7677(), slotX(slot), slotY(slot));
            }
        }
        class_1735 hovered = slotAt(mouseX, mouseY);
        if (hovered != null && hovered.method_7681()) {
            context.method_51434(field_22793, hovered.method_7677().method_7950(
                    class_1792.class_9635.method_59528(field_22787.field_1687), field_22787.field_1724, class_1836.field_41070), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        class_1735 slot = slotAt(click.comp_4798(), click.comp_4799());
        if (slot != null) {
            // Unlike the game, every click is sent as a pickup. A shift-click never becomes a
            // quick move.
            field_22787.field_1761.method_2906(handler.field_7763, slot.field_7874, click.method_74245(), class_1713.field_7790, field_22787.field_1724);
        }
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (super.method_25404(input)) {
            return true;
        }
        if (field_22787.field_1690.field_1822.method_1417(input)) {
            method_25419();
            return true;
        }
        return false;
    }

    @Override
    public void method_25419() {
        field_22787.field_1724.method_7346();
    }

    private int rows() {
        return (handler.field_7761.size() - 36) / 9;
    }

    private int left() {
        return (field_22789 - WIDTH) / 2;
    }

    private int top() {
        return (field_22790 - 114 - rows() * 18) / 2;
    }

    private int slotX(class_1735 slot) {
        return left() + 8 + slot.field_7874 % 9 * 18;
    }

    /** The container's rows, then the player's three inventory rows, then the hotbar. */
    private int slotY(class_1735 slot) {
        int row = slot.field_7874 / 9;
        int y = top() + 18 + row * 18;
        return row < rows() ? y : row < rows() + 3 ? y + 13 : y + 17;
    }

    private class_1735 slotAt(double x, double y) {
        for (class_1735 slot : handler.field_7761) {
            if (x >= slotX(slot) - 1 && x < slotX(slot) + 17 && y >= slotY(slot) - 1 && y < slotY(slot) + 17) {
                return slot;
            }
        }
        return null;
    }
}
