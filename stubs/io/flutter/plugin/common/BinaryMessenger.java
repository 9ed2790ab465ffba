// Stand-in for the Flutter engine's message channel and its Dart peer: the peer holds the instances
// by id and answers removeStrongReference by dropping that id, with an empty list for success.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import messaging.Codec;
import webview.InstanceApi;

public class BinaryMessenger {
    public final HashSet<Object> instances = new HashSet<>();

    /**
     * Replies before returning, while in Flutter the reply comes later from Dart on the platform
     * thread.
     */
    public void send(String channel, ByteBuffer message, Consumer<ByteBuffer> reply) {
        Codec codec = InstanceApi.codecProvider.get();
        List<?> args = (List<?>) codec.decode(message);
        ArrayList<Object> answer = new ArrayList<>();
        if (!channel.endsWith(".removeStrongReference") || !instances.remove(args.get(0))) {
            answer.add("unknown-instance");
        }
        reply.accept(codec.encode(answer));
    }
}
