/*
 * Turns item stacks into lowercase text for matching. readableText gathers everything available,
 * including tooltip and component values. stableSignatureText keeps only the display name, item
 * id, count and lore lines, so it does not depend on the client's world or on tooltip building.
 * Both pass through normalize, which folds Unicode forms, quotes and the letters mapped in
 * normalizeCharacter before stripping formatting codes and punctuation. looseNormalize then also
 * drops the minecraft namespace, underscores, apostrophes and lone o words.
 */
package dev.veltanex.donutsmpshop;

import java.text.Normalizer;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.class_9336;

@Environment(EnvType.CLIENT)
final class OrderStackText {
    private static final Pattern FORMATTING_CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    /**
     * Matches runs of anything but letters, digits, colon, underscore or apostrophe; normalize
     * turns each run into one space.
     */
    private static final Pattern NON_READABLE_TEXT = Pattern.compile("[^\\p{L}\\p{N}:_']+");
    /**
     * Matches the letter o only as a whole word.
     */
    private static final Pattern STANDALONE_O = Pattern.compile("\\bo\\b");
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    private OrderStackText() {
    }

    static String readableText(class_310 client, class_1799 stack) {
        // Parts are joined with " | ". The first four parts are always present, so even a bare
        // stack yields text holding its id and a "count 1" style part.
        StringJoiner text = new StringJoiner(" | ");
        text.add(stack.method_7964().getString());
        text.add(stack.method_63693().getString());
        text.add(class_7923.field_41178.method_10221(stack.method_7909()).toString());
        text.add("count " + stack.method_7947());

        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) {
            for (class_2561 line : lore.comp_2400()) {
                text.add(line.getString());
            }
        }

        // Tooltip lines are added only when client.field_1687 is set. A RuntimeException while
        // building them is logged at debug level, and the text keeps the parts gathered so far
        // plus the components below.
        if (client.field_1687 != null) {
            try {
                for (class_2561 line : stack.method_7950(
                    class_1792.class_9635.method_59528(client.field_1687),
                    client.field_1724,
                    class_1836.field_41070
                )) {
                    text.add(line.getString());
                }
            } catch (RuntimeException exception) {
                DonutSMPShop.LOGGER.debug("Orders automation: could not build tooltip for {}", stack, exception);
            }
        }

        // Each component value is added through String.valueOf, so a null value appears as "null".
        for (class_9336<?> component : stack.method_57353()) {
            text.add(String.valueOf(component.comp_2444()));
        }
        return text.toString();
    }

    static String normalizedText(class_310 client, class_1799 stack) {
        return normalize(readableText(client, stack));
    }

    /**
     * Leaves out the method_63693 text, tooltip and component values and needs no client, so the
     * result depends only on the stack's name, id, count and lore.
     */
    static String stableSignatureText(class_1799 stack) {
        StringJoiner text = new StringJoiner(" | ");
        text.add(stack.method_7964().getString());
        text.add(class_7923.field_41178.method_10221(stack.method_7909()).toString());
        text.add("count " + stack.method_7947());

        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) {
            for (class_2561 line : lore.comp_2400()) {
                text.add(line.getString());
            }
        }
        return normalize(text.toString());
    }

    static String debugDescription(class_310 client, class_1799 stack) {
        return "id="
            + class_7923.field_41178.method_10221(stack.method_7909())
            + ", count="
            + stack.method_7947()
            + ", display='"
            + stack.method_7964().getString()
            + "', normalized='"
            + normalize(stack.method_7964().getString())
            + "', text='"
            + normalizedText(client, stack)
            + "'";
    }

    static String normalize(String text) {
        // Null input normalizes like an empty string. NFKC folds compatibility forms before the
        // curly quotes and the backtick are mapped to an apostrophe.
        String normalized = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFKC)
            .replace('\u2019', '\'')
            .replace('\u2018', '\'')
            .replace('`', '\'');
        StringBuilder ascii = new StringBuilder(normalized.length());
        for (int index = 0; index < normalized.length(); index++) {
            ascii.append(normalizeCharacter(normalized.charAt(index)));
        }
        return ascii.toString()
            .transform(value -> FORMATTING_CODE.matcher(value).replaceAll(""))
            .toLowerCase(Locale.ROOT)
            .transform(value -> NON_READABLE_TEXT.matcher(value).replaceAll(" "))
            .trim()
            .transform(value -> WHITESPACE.matcher(value).replaceAll(" "));
    }

    /**
     * Example: "minecraft:iron_ingot" survives normalize unchanged, loses "minecraft:" and becomes
     * "iron ingot". Whitespace is collapsed after lone o words are removed, so no double spaces
     * remain, and the result is then trimmed.
     */
    static String looseNormalize(String text) {
        return normalize(text)
            .replace("minecraft:", "")
            .replace("_", " ")
            .replace("'", "")
            .transform(value -> STANDALONE_O.matcher(value).replaceAll(""))
            .transform(value -> WHITESPACE.matcher(value).replaceAll(" "))
            .trim();
    }

    // Maps Cyrillic look-alikes and small-capital letters to plain ASCII.
    private static char normalizeCharacter(char character) {
        return switch (character) {
            case '\u0430', '\u1d00' -> 'a';
            case '\u0432', '\u0299' -> 'b';
            case '\u0441', '\u1d04' -> 'c';
            case '\u1d05' -> 'd';
            case '\u0435', '\u1d07' -> 'e';
            case '\ua730' -> 'f';
            case '\u0262' -> 'g';
            case '\u043d', '\u029c' -> 'h';
            case '\u0456', '\u026a' -> 'i';
            case '\u0458', '\u1d0a' -> 'j';
            case '\u043a', '\u1d0b' -> 'k';
            case '\u029f' -> 'l';
            case '\u043c', '\u1d0d' -> 'm';
            case '\u0274' -> 'n';
            case '\u043e', '\u1d0f' -> 'o';
            case '\u0440', '\u1d18' -> 'p';
            case '\u0280' -> 'r';
            case '\u0455', '\ua731' -> 's';
            case '\u0442', '\u1d1b' -> 't';
            case '\u1d1c' -> 'u';
            case '\u1d20' -> 'v';
            case '\u1d21' -> 'w';
            case '\u0445' -> 'x';
            case '\u0443', '\u028f' -> 'y';
            case '\u1d22' -> 'z';
            default -> character;
        };
    }
}
