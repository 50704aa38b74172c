// The host's ME storage: an amount per key, up to an optional capacity counted over all keys.
package standin;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MeItemStorage implements MEStorage {
    private final Map<AEKey, Long> stored = new LinkedHashMap<>();
    private long capacity = Long.MAX_VALUE;

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long taken = Math.max(0, Math.min(amount, capacity - total()));
        if (taken > 0 && mode == Actionable.MODULATE) stored.merge(what, taken, Long::sum);
        return taken;
    }

    public long total() {
        return stored.values().stream().mapToLong(Long::longValue).sum();
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }
}
