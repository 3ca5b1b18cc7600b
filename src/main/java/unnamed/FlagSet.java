/*
 * Holds a boolean array read from a DataInput after skipping one leading byte; clear drops it.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public class FlagSet {
    public boolean[] flags;

    public void clear() {
        flags = null;
    }

    public final void readFrom(DataInput in) throws IOException {
        in.readByte();
        flags = (boolean[]) TextInputField.readArray(in);
    }
}
