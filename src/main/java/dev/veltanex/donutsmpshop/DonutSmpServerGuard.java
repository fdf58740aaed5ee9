/*
 * Decides whether the client is connected to donutsmp.net or one of its subdomains by reading the
 * current server entry's address and reducing it to a bare lowercase host.
 */
package dev.veltanex.donutsmpshop;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public final class DonutSmpServerGuard {
    private static final String ROOT_DOMAIN = "donutsmp.net";

    private DonutSmpServerGuard() {
    }

    public static boolean isOnDonutSmp() {
        class_310 client = class_310.method_1551();
        class_642 server = client == null ? null : client.method_1558();
        // No server entry, or one with its method_52811 flag set, never counts as DonutSMP.
        if (server == null || server.method_52811()) {
            return false;
        }

        String host = normalizedHost(server.field_3761);
        // The dot before the suffix keeps hosts such as xdonutsmp.net from matching.
        return host.equals(ROOT_DOMAIN) || host.endsWith("." + ROOT_DOMAIN);
    }

    /**
     * Returns an empty string for anything other than host or host:port, such as bracketed or
     * multi-colon IPv6 forms, paths and URLs, so these never match. Example: '
     * Play.DonutSMP.net:25565. ' becomes 'play.donutsmp.net:25565.', its port '25565.' loses the
     * dot and is all digits, leaving 'play.donutsmp.net'.
     */
    static String normalizedHost(String rawAddress) {
        if (rawAddress == null) {
            return "";
        }

        String address = rawAddress.trim().toLowerCase(Locale.ROOT);
        if (address.isEmpty() || address.startsWith("[") || address.contains("/") || address.contains("://")) {
            return "";
        }

        int firstColon = address.indexOf(':');
        if (firstColon >= 0) {
            if (firstColon != address.lastIndexOf(':')) {
                return "";
            }
            // Trailing dots may follow the port too, as in the example above.
            String port = address.substring(firstColon + 1).replaceAll("\\.+$", "");
            if (port.isEmpty() || !port.chars().allMatch(Character::isDigit)) {
                return "";
            }
            address = address.substring(0, firstColon);
        }

        while (address.endsWith(".")) {
            address = address.substring(0, address.length() - 1);
        }
        return address;
    }
}
