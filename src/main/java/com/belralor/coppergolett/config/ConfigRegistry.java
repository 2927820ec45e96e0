/*
 * Reloads every config through one list of entries and gathers the outcomes into a Report. Each
 * Entry wraps a reload function in a supplier that yields a Result. reloadAll calls these
 * suppliers in list order and turns a thrown RuntimeException into a failed Result. The collected
 * Results are wrapped in an immutable Report, and all totals and summary strings are derived from
 * it on demand.
 */
package com.belralor.coppergolett.config;

import com.belralor.coppergolett.CopperGolett;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Single list of every config this mod ships.
 *
 * <p>Adding a new config: add another entry to {@link #ENTRIES}. The
 * startup log and {@code /coppergolett reload} summary are built from
 * this list.
 *
 * <p>Flag-style configs return a boolean and appear as bare names in the
 * log/reload summary. Configs created with {@link #counted} report a
 * count instead; a negative count marks a failed reload.
 */
public final class ConfigRegistry {

    private ConfigRegistry() { }

    /**
     * List order is reload order and also the order labels appear in every summary string.
     */
    private static final List<Entry> ENTRIES = List.of(
            flag("golem", GolemConfig::reload)
    );

    // Types

    private record Entry(String label, Supplier<Result> run) { }

    /** One config's reload outcome. {@code count} is null for flag-style configs. */
    public record Result(String label, String unit, boolean ok, Integer count) { }

    /**
     * Holds an immutable snapshot of one reload pass. Every query re-walks the results, so nothing
     * is cached.
     */
    public static final class Report {
        private final List<Result> results;

        private Report(List<Result> results) {
            // List.copyOf makes an unmodifiable copy, so results() can be returned directly
            // without callers changing the report.
            this.results = List.copyOf(results);
        }

        public List<Result> results() { return results; }

        public int total() { return results.size(); }

        public boolean allOk() {
            // An empty result list counts as all OK.
            for (Result r : results) if (!r.ok()) return false;
            return true;
        }

        public List<String> failed() {
            List<String> out = new ArrayList<>();
            // Labels come out in entry order, and a new list is built on each call.
            for (Result r : results) if (!r.ok()) out.add(r.label());
            return out;
        }

        /**
         * Human-readable count breakdown for OK counted configs only.
         * Empty string if none have an explicit count.
         */
        public String counts() {
            StringBuilder sb = new StringBuilder();
            for (Result r : results) {
                // Skips failed results and flag results, whose count is null. A counted entry
                // reloading 5 with unit "rules" contributes "5 rules".
                if (!r.ok() || r.count() == null) continue;
                if (!sb.isEmpty()) sb.append(", ");
                sb.append(r.count()).append(' ').append(r.unit());
            }
            return sb.toString();
        }

        /** Slash-delimited list of OK flag-style configs, e.g. {@code "golem"}. */
        public String okWithoutCounts() {
            StringBuilder sb = new StringBuilder();
            for (Result r : results) {
                // The rule is the reverse of counts(): only OK results without a count are kept,
                // and they are joined with "/" rather than ", ".
                if (!r.ok() || r.count() != null) continue;
                if (!sb.isEmpty()) sb.append('/');
                sb.append(r.label());
            }
            return sb.toString();
        }
    }

    public static Report reloadAll() {
        List<Result> out = new ArrayList<>(ENTRIES.size());
        for (Entry e : ENTRIES) {
            try {
                // Only RuntimeException is caught, so an Error still propagates. A reload can also
                // fail without throwing, by returning false or a negative count.
                out.add(e.run().get());
            } catch (RuntimeException ex) {
                CopperGolett.LOGGER.error("[{}] Config '{}' threw while reloading ({}): {}",
                        CopperGolett.MOD_ID, e.label(), ex.getClass().getSimpleName(), ex.getMessage());
                // Unit and count are left null. A counted config that threw is therefore reported
                // the same way as a failed flag.
                out.add(new Result(e.label(), null, false, null));
            }
        }
        return new Report(out);
    }

    // Factories

    private static Entry counted(String label, String unit, IntSupplier reload) {
        return new Entry(label, () -> {
            int n = reload.getAsInt();
            // With n = -1 the result is ok=false and count=null. With n = 0 it is OK with count 0,
            // so it still shows as "0 <unit>".
            return new Result(label, unit, n >= 0, n >= 0 ? Integer.valueOf(n) : null);
        });
    }

    private static Entry flag(String label, BooleanSupplier reload) {
        // Count is always null here, which is what classifies the result as flag-style in counts()
        // and okWithoutCounts().
        return new Entry(label, () -> new Result(label, null, reload.getAsBoolean(), null));
    }
}
