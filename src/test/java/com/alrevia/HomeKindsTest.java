package com.alrevia;

import static com.alrevia.host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrevia.host.Host;
import com.alrevia.manager.AppManager;
import com.android.store.R;

import org.junit.Test;

import java.util.List;

public class HomeKindsTest extends HomeTestBase {

    @Test
    public void kindsHideTheFirstUnlessAllAreShown() throws Exception {
        launchWithCatalog();
        assertEquals(List.of("Games", "Video", "Tools"), shown(kinds(), R.id.kind_v));
        AppManager.getInstance().setShowAllKinds(true);
        AppManager.getInstance().loadKinds();
        assertTrue(Host.await(() -> kinds().getChildCount() == 4, 10000));
        assertEquals(List.of("Recommended", "Games", "Video", "Tools"), shown(kinds(), R.id.kind_v));
    }
}
