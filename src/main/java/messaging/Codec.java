/*
 * Round-trips values through Android Parcel bytes. encode writes one value and wraps the
 * marshalled array. decode unmarshalls the bytes, rewinds to position 0 and reads one value.
 * decode reads array() from index 0 up to limit, so it expects a heap buffer whose data starts at
 * index 0.
 */
package messaging;

import android.os.Parcel;
import java.nio.ByteBuffer;

public class Codec {
    public ByteBuffer encode(Object message) {
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(message);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return ByteBuffer.wrap(bytes);
    }

    public Object decode(ByteBuffer message) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(message.array(), 0, message.limit());
        parcel.setDataPosition(0);
        Object value = parcel.readValue(null);
        parcel.recycle();
        return value;
    }
}
