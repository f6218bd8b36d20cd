/*
 * Measures download speed by sampling TrafficStats' total received bytes once a second. Each
 * sample is compared with the last one, and the difference is formatted as KB/s or MB/s. subscribe
 * blocks in a loop with Thread.sleep until the emitter is disposed, so it has to run on a
 * background scheduler.
 */
package speed;

import android.net.TrafficStats;

import java.util.Locale;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits the download speed of the device once a second, as "512KB/s" or, from 1 MB/s on,
 * "1.5MB/s", until disposed. Where the device counts no traffic the speed is 0.
 */
public final class NetSpeedSource implements ObservableOnSubscribe<StringBuilder> {
    public static final long INTERVAL_MS = 1000L;

    @Override
    public void subscribe(ObservableEmitter<StringBuilder> emitter) {
        // The first sample is only a baseline, so the first value is emitted one interval after
        // subscribing.
        long last = totalRxBytes();
        while (!emitter.isDisposed()) {
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt, such as the one RxJava sends when it disposes a blocking source,
                // ends the loop without emitting.
                return;
            }
            long now = totalRxBytes();
            // A drop in the counter is clamped to 0. Example: 524288 bytes more after 1000 ms
            // gives 524288 * 1000 / 1000 = 524288 B/s.
            long perSecond = Math.max(0L, now - last) * 1000L / INTERVAL_MS;
            last = now;
            // Disposal can happen during the sleep, so it is checked again before emitting.
            if (!emitter.isDisposed()) {
                emitter.onNext(format(perSecond));
            }
        }
    }

    private static long totalRxBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        // Devices that do not count traffic report UNSUPPORTED; reading it as 0 makes every
        // difference 0.
        return bytes == TrafficStats.UNSUPPORTED ? 0L : bytes;
    }

    public static StringBuilder format(long bytesPerSecond) {
        StringBuilder text = new StringBuilder();
        // Example: 1572864 B/s gives "1.5MB/s", 524288 gives "512KB/s", and 1023 gives "0KB/s"
        // because the KB branch divides as whole numbers.
        if (bytesPerSecond >= 1024L * 1024L) {
            text.append(String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024F * 1024F)));
        } else {
            text.append(bytesPerSecond / 1024L).append("KB/s");
        }
        return text;
    }
}
