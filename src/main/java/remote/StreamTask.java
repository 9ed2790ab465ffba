/*
 * Moves an Open stream to Healthy when run; any other state is left as it is.
 */
package remote;

public class StreamTask implements Runnable {
    final RemoteStream stream;

    public StreamTask(RemoteStream stream, int kind) {
        this.stream = stream;
    }

    @Override
    public void run() {
        if (stream.state == StreamState.Open) {
            stream.state = StreamState.Healthy;
        }
    }
}
