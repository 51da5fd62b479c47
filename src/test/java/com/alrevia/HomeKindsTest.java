/*
 * Checks the kinds list on the home screen. The first kind is hidden unless AppManager is told to
 * show all kinds, and the gap below each row is left off the last row. KindAdapter must also cope
 * with the same list given twice and with being cleared while scrolled.
 */
package com.alrevia;

import static com.alrevia.host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrevia.adapter.KindAdapter;
import com.alrevia.data.serapp.Kind;
import com.alrevia.host.Host;
import com.alrevia.manager.AppManager;
import com.android.store.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeKindsTest extends HomeTestBase {

    @Test
    public void kindsHideTheFirstUnlessAllAreShown() throws Exception {
        launchWithCatalog();
        assertEquals(List.of("Games", "Video", "Tools"), shown(kinds(), R.id.kind_v));
        AppManager.getInstance().setShowAllKinds(true);
        AppManager.getInstance().loadKinds();
        // With all kinds shown there are four, headed by Recommended, which the default view left
        // out.
        assertTrue(Host.await(() -> kinds().getAdapter().getItemCount() == 4 && shown(kinds(), R.id.kind_v).get(0).equals("Recommended"), 10000));
        // every row but the last keeps the gap below it; the rows overflow the list, so the last shows after a scroll
        int gap = (int) act.getResources().getDimension(R.dimen.kind_bottom_offset);
        // Child 1 is a middle row, so it keeps the full kind_bottom_offset gap.
        assertEquals(gap, kinds().getLayoutManager().getBottomDecorationHeight(kinds().getChildAt(1)));
        kinds().scrollToPosition(3);
        // Waits until Tools is the last child on screen, which means the end of the list has been
        // laid out.
        assertTrue(Host.await(() -> shown(kinds(), R.id.kind_v).lastIndexOf("Tools") == kinds().getChildCount() - 1, 10000));
        int last = kinds().getChildCount() - 1;
        assertEquals(gap, kinds().getLayoutManager().getBottomDecorationHeight(kinds().getChildAt(last - 1)));
        assertEquals(0, kinds().getLayoutManager().getBottomDecorationHeight(kinds().getChildAt(last)));

        // the same list given again stays, and a list cleared while it shows scrolls empty
        KindAdapter adapter = (KindAdapter) kinds().getAdapter();
        List<Kind> many = new ArrayList<>();
        // The same list object is given first while empty and again after it is filled; the
        // adapter must then show all 40 kinds.
        adapter.replaceItems(many);
        for (int i = 0; i < 40; i++) {
            many.add(new Kind(i, "Kind " + i));
        }
        adapter.replaceItems(many);
        assertTrue(Host.await(() -> adapter.getItemCount() == 40 && kinds().getChildCount() > 0
                && shown(kinds(), R.id.kind_v).get(0).startsWith("Kind "), 10000));

        adapter.clearItems();
        // Scrolling after the clear must not fail and must leave no rows on screen.
        kinds().scrollBy(0, 2000);
        assertTrue(Host.await(() -> kinds().getChildCount() == 0, 10000));
    }
}
