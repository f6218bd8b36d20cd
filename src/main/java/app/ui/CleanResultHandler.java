/*
 * The page constructor leaves next null, and the wrapping constructor leaves host null, so each
 * instance fills one role. A type-1 handler forwards the result unchanged, so results can pass
 * along a chain of wrappers that ends in a type-0 handler holding a page.
 */
package app.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.Toast;

import com.timi.tv.s703.R;

import io.reactivex.functions.Consumer;

/**
 * Result of the personal centre's cache cleaning (the bytes freed). type 0 holds the page and
 * tells the user, in a toast, how much was freed, while the page is still added; type 1 hands the
 * result on to the handler it wraps.
 */
public final class CleanResultHandler implements Consumer<Long> {
    public final PersonalCenterFragment host;
    public final CleanResultHandler next;
    public final int type;

    public CleanResultHandler(PersonalCenterFragment host, int type) {
        this.host = host;
        this.next = null;
        this.type = type;
    }

    public CleanResultHandler(CleanResultHandler next, int type) {
        this.host = null;
        this.next = next;
        this.type = type;
    }

    @Override
    public void accept(Long freed) throws Exception {
        if (type == 1) {
            next.accept(freed);
            return;
        }
        // When there is no page, or it is detached, the result is dropped, because getContext and
        // getString need an attached fragment.
        if (host == null || !host.isAdded()) {
            return;
        }
        Context context = host.getContext();
        // formatFileSize turns the byte count into localized text, so 5,000,000 freed bytes show
        // as about 5 MB.
        String size = Formatter.formatFileSize(context, freed);
        Toast.makeText(context, host.getString(R.string.personal_center_clean_done_fmt, size), Toast.LENGTH_SHORT).show();
    }
}
