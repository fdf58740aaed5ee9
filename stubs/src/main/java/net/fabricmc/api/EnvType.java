// Stand-in for Fabric Loader's EnvType: client or server.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
