// Stand-in for the Mixin runtime: a Java agent that applies the mods' @Inject(at = @At("HEAD")) handlers.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinAgent {
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CALLBACK_INFO_RETURNABLE = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

    /** A handler copied into its target and called first in the target methods of that name. */
    private record Injection(List<String> methods, MethodNode handler, boolean cancellable) {
    }

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
        Map<String, List<Injection>> byTarget = new HashMap<>();
        for (URL modJson : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            JsonObject mod = parse(modJson.openStream());
            for (JsonElement config : mod.has("mixins") ? mod.getAsJsonArray("mixins") : List.<JsonElement>of()) {
                readConfig(config.getAsString(), byTarget);
            }
        }
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                List<Injection> injections = byTarget.get(name);
                if (injections == null) {
                    return null;
                }
                try {
                    return apply(bytes, injections);
                } catch (RuntimeException exception) {
                    // The JVM drops a transformer's exception silently, so it is shown here.
                    exception.printStackTrace();
                    throw exception;
                }
            }
        });
    }

    private static void readConfig(String configName, Map<String, List<Injection>> byTarget) throws IOException {
        JsonObject config = parse(ClassLoader.getSystemResourceAsStream(configName));
        List<JsonElement> names = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            if (config.has(side)) {
                config.getAsJsonArray(side).forEach(names::add);
            }
        }
        for (JsonElement name : names) {
            String className = config.get("package").getAsString() + "." + name.getAsString();
            ClassNode mixin = new ClassNode();
            try (InputStream in = ClassLoader.getSystemResourceAsStream(className.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(mixin, ClassReader.SKIP_FRAMES);
            }
            // Only the class literals in @Mixin's value are read here, not the targets strings
            // that Mixin also accepts.
            for (Object target : (List<?>) value(annotation(mixin.invisibleAnnotations, mixin.visibleAnnotations, "Mixin"), "value")) {
                for (MethodNode method : mixin.methods) {
                    // The @At of an @Inject is never read, so every handler runs at the head of
                    // its targets; Mixin injects at whatever point @At names, such as RETURN or
                    // INVOKE.
                    AnnotationNode inject = annotation(method.invisibleAnnotations, method.visibleAnnotations, "Inject");
                    if (inject != null) {
                        @SuppressWarnings("unchecked")
                        List<String> methods = (List<String>) value(inject, "method");
                        byTarget.computeIfAbsent(((Type) target).getInternalName(), ignored -> new ArrayList<>())
                                .add(new Injection(methods, method, Boolean.TRUE.equals(value(inject, "cancellable"))));
                    }
                }
            }
        }
    }

    private static byte[] apply(byte[] bytes, List<Injection> injections) {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, ClassReader.SKIP_FRAMES);
        for (Injection injection : injections) {
            MethodNode handler = injection.handler();
            List<MethodNode> targets = new ArrayList<>();
            for (MethodNode method : target.methods) {
                // Targets match by bare method name only, and the handler must take all of the
                // target's arguments before its CallbackInfo. Mixin also accepts selectors with a
                // descriptor, and handlers that take only the CallbackInfo.
                if (injection.methods().contains(method.name) && handlerFits(handler.desc, method.desc)) {
                    targets.add(method);
                }
            }
            if (targets.isEmpty()) {
                throw new IllegalStateException("No target " + injection.methods() + " in " + target.name + " for " + handler.name);
            }
            MethodNode copy = new MethodNode(handler.access, handler.name, handler.desc, handler.signature, null);
            handler.accept(copy);
            // Only the @Inject handlers are copied into the target; Mixin also merges the mixin's
            // fields and its other methods.
            target.methods.add(copy);
            targets.forEach(method -> callAtHead(target.name, method, handler, injection.cancellable()));
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
            @Override
            protected String getCommonSuperClass(String first, String second) {
                try {
                    return super.getCommonSuperClass(first, second);
                } catch (RuntimeException | LinkageError exception) {
                    return "java/lang/Object";
                }
            }
        };
        target.accept(writer);
        return writer.toByteArray();
    }

    /** The handler takes the target's arguments, then a CallbackInfo (Returnable when the target returns a value). */
    private static boolean handlerFits(String handlerDesc, String targetDesc) {
        Type[] handlerArgs = Type.getArgumentTypes(handlerDesc);
        Type[] targetArgs = Type.getArgumentTypes(targetDesc);
        boolean returns = Type.getReturnType(targetDesc) != Type.VOID_TYPE;
        return handlerArgs.length == targetArgs.length + 1
                && List.of(handlerArgs).subList(0, targetArgs.length).equals(List.of(targetArgs))
                && handlerArgs[targetArgs.length].getInternalName().equals(returns ? CALLBACK_INFO_RETURNABLE : CALLBACK_INFO);
    }

    /** Inserts: ci = new CallbackInfo(name, cancellable); handler(args, ci); if cancelled, return (its value). */
    private static void callAtHead(String owner, MethodNode method, MethodNode handler, boolean cancellable) {
        Type returnType = Type.getReturnType(method.desc);
        String info = returnType == Type.VOID_TYPE ? CALLBACK_INFO : CALLBACK_INFO_RETURNABLE;
        int local = method.maxLocals;
        InsnList code = new InsnList();
        code.add(new TypeInsnNode(Opcodes.NEW, info));
        code.add(new InsnNode(Opcodes.DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
        code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, info, "<init>", "(Ljava/lang/String;Z)V", false));
        code.add(new VarInsnNode(Opcodes.ASTORE, local));
        code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        int slot = 1;
        for (Type argument : Type.getArgumentTypes(method.desc)) {
            code.add(new VarInsnNode(argument.getOpcode(Opcodes.ILOAD), slot));
            slot += argument.getSize();
        }
        code.add(new VarInsnNode(Opcodes.ALOAD, local));
        code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, owner, handler.name, handler.desc, false));
        code.add(new VarInsnNode(Opcodes.ALOAD, local));
        code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CALLBACK_INFO, "isCancelled", "()Z", false));
        LabelNode proceed = new LabelNode();
        code.add(new JumpInsnNode(Opcodes.IFEQ, proceed));
        if (returnType == Type.VOID_TYPE) {
            code.add(new InsnNode(Opcodes.RETURN));
        } else {
            code.add(new VarInsnNode(Opcodes.ALOAD, local));
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, info, "getReturnValue", "()Ljava/lang/Object;", false));
            code.add(new TypeInsnNode(Opcodes.CHECKCAST, returnType.getInternalName()));
            code.add(new InsnNode(Opcodes.ARETURN));
        }
        code.add(proceed);
        method.instructions.insert(code);
        method.maxLocals = local + 1;
    }

    private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, String simpleName) {
        List<AnnotationNode> all = new ArrayList<>();
        if (invisible != null) {
            all.addAll(invisible);
        }
        if (visible != null) {
            all.addAll(visible);
        }
        return all.stream().filter(node -> node.desc.endsWith("/" + simpleName + ";")).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int index = 0; annotation.values != null && index < annotation.values.size(); index += 2) {
            if (annotation.values.get(index).equals(name)) {
                return annotation.values.get(index + 1);
            }
        }
        return null;
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
