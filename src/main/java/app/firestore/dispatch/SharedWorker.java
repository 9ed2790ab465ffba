/*
 * Two unrelated jobs share one four-field holder, and the constructor's arguments decide which job
 * applies. Overlay recalculation loads the user's mutation batches once. For each given document
 * it applies, in ascending batch order, every batch that writes the document's key, so the highest
 * batch's value and id win. It then saves that as an overlay and deletes the document's index
 * entries. Sending encodes a list with the codec, posts it on the messenger under the channel
 * name, and decodes the answer before passing it to the reply handler.
 */
package app.firestore.dispatch;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.List;
import java.util.Map;
import local.BackfillWorker;
import local.OverlayStore;
import messaging.Codec;
import messaging.ReplyHandler;
import model.Batch;

/**
 * Kind 1 (document cache, mutation store, overlay store, index manager): recalculates overlays.
 * Kind 24 (messenger, channel name, codec): sends channel messages.
 */
public class SharedWorker {
    final Object cacheOrMessenger;
    final Object mutationsOrChannel;
    final Object overlaysOrCodec;
    final Object indexManager;

    public SharedWorker(Object cacheOrMessenger, Object mutationsOrChannel, Object overlaysOrCodec, Object indexManager, int kind) {
        this.cacheOrMessenger = cacheOrMessenger;
        this.mutationsOrChannel = mutationsOrChannel;
        this.overlaysOrCodec = overlaysOrCodec;
        this.indexManager = indexManager;
    }

    public void recalculateOverlays(Map<Object, Object> docs) {
        List<Batch> batches = ((SharedHolder) mutationsOrChannel).allBatches();
        for (Map.Entry<Object, Object> entry : docs.entrySet()) {
            Object doc = entry.getValue();
            // Stays -1 when no batch writes the key, so no overlay is saved. For example, key a
            // written by batches 1 and 2 ends with batch 2 and its value a2.
            int batchId = -1;
            for (Batch batch : batches) {
                if (batch.writes.containsKey(entry.getKey())) {
                    doc = batch.writes.get(entry.getKey());
                    batchId = batch.id;
                }
            }
            if (batchId >= 0) {
                ((OverlayStore) overlaysOrCodec).save(entry.getKey(), batchId, doc);
                ((BackfillWorker) indexManager).persistence.execute("DELETE FROM index_entries WHERE doc_key = ?", entry.getKey());
            }
        }
    }

    public void send(List<Object> message, ReplyHandler reply) {
        Codec codec = (Codec) overlaysOrCodec;
        ((BinaryMessenger) cacheOrMessenger).send((String) mutationsOrChannel, codec.encode(message), answer -> reply.reply(codec.decode(answer)));
    }
}
