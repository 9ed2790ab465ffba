/*
 * Row callback that sets flag[0] to true when a row's first column is BUILD_OVERLAYS; other rows
 * leave the flag as it was.
 */
package local;

import android.database.Cursor;
import java.util.function.Consumer;

public class RowHandler implements Consumer<Cursor> {
    final Boolean[] flag;

    public RowHandler(int kind, Object flag) {
        this.flag = (Boolean[]) flag;
    }

    @Override
    public void accept(Cursor row) {
        if ("BUILD_OVERLAYS".equals(row.getString(0))) {
            flag[0] = true;
        }
    }
}
